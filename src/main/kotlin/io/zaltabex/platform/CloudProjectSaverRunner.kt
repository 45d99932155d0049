/*
 * Runs one background loop on an IO scope that wakes every 30 seconds and reads the cached project
 * JSON for the ids given through setProjectId and setUserId. When that file is newer than the last
 * save, the loop uploads it through ProjectRepositoryImpl. The ids can be set before or after
 * starting, and a round is skipped while either is missing.
 */
package io.zaltabex.platform

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.json.jsonSerializer
import io.zaltabex.logger.DBLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Saves the open project's local copy (`<cache>/projects/<projectId>.json`) to the project store
 * every [PERIOD_MS] while it has changed. Starting it again while it runs does nothing.
 */
object CloudProjectSaverRunner {
    private const val PERIOD_MS = 30_000L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    private var projectId: String? = null
    private var userId: String? = null
    private var savedAt = 0L

    fun setProjectId(id: String) {
        projectId = id
    }

    fun setUserId(id: String) {
        userId = id
    }

    @Synchronized
    fun startSavingProjectPeriodically() {
        // The check and the launch both run under the object's lock, so two callers can never
        // start two loops.
        if (job?.isActive == true) return
        job = scope.launch {
            while (isActive) {
                delay(PERIOD_MS)
                // A failed round is only logged and the loop keeps going; savedAt is left
                // unchanged, so the next round tries the same file again.
                runCatching { saveIfChanged() }.onFailure { DBLogger.e("Periodic project save failed", it) }
            }
        }
    }

    private suspend fun saveIfChanged() {
        val user = userId ?: return
        val file = cacheDir.resolve("projects/${projectId ?: return}.json")
        // Because savedAt starts at 0, the first round after start saves any existing file, and
        // later rounds save only when the file's timestamp has moved past the last save.
        if (!file.exists() || file.lastModified() <= savedAt) return
        val project = jsonSerializer.decodeFromString(Project.serializer(), file.readText())
        ProjectRepositoryImpl(KMAuthUser(id = user)).updateProject(project)
        savedAt = file.lastModified()
    }
}
