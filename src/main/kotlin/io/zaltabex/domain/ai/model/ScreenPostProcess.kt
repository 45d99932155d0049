package io.zaltabex.domain.ai.model

import androidx.compose.runtime.mutableStateOf
import io.zaltabex.domain.model.project.appscreen.screen.Screen

/**
 * The screen as the project keeps it after the LLM made it: its id is [id] (the prompt's, so the
 * ids the model was told stay true) and every node gets a new id, so nodes never share an id with
 * those of other screens.
 */
fun Screen.postProcessAfterAiGeneration(id: String): Screen =
    copy(id = id, rootNode = mutableStateOf(rootNode.value.copyWithNewIds()))
