package io.zaltabex.domain.model.project

import io.zaltabex.domain.model.project.appscreen.screen.Screen

/** The screen of [project] with id [screenId], or null when it has none. */
fun findScreenOrNull(project: Project, screenId: String): Screen? =
    project.screenHolder.screens.firstOrNull { it.id == screenId }

/** The Firestore collection of [project]'s Firebase app with id [collectionId], or null. */
fun Project.findFirestoreCollectionOrNull(collectionId: String) =
    firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.firstOrNull { it.id == collectionId }

/** The data type with id [dataTypeId], or null. */
fun Project.findDataTypeOrNull(dataTypeId: String) = dataTypeHolder.dataTypes.firstOrNull { it.id == dataTypeId }
