package io.zaltabex.platform.datastore

import io.zaltabex.platform.cacheDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The local copies of projects that the editor works on before they reach the project store. */
interface ProjectSaver {
    suspend fun deleteCacheProjects()
}

/** Keeps project copies in the local cache folder (`<cache>/projects/<projectId>.json`). */
class LocalFirstProjectSaver : ProjectSaver {
    override suspend fun deleteCacheProjects() {
        withContext(Dispatchers.IO) { cacheDir.resolve("projects").deleteRecursively() }
    }
}
