package io.zaltabex.domain.model.project

import io.zaltabex.domain.model.project.appscreen.screen.Screen

/** The screen of [project] with id [screenId], or null when it has none. */
fun findScreenOrNull(project: Project, screenId: String): Screen? =
    project.screenHolder.screens.firstOrNull { it.id == screenId }
