package io.zaltabex.settings

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.withTimeout
import kotlin.test.fail

/** Shared set-up of the settings tests: one signed-in user, projects in the test data folder, the stand-in server. */
object SettingsTestKit {
    val user = KMAuthUser(id = "google:settings@example.com", name = "Sam", email = "settings@example.com")

    /** The stand-in server, started once; every Google API call of the tests goes to it. */
    val stubServer: HttpServer by lazy {
        startStubServer().also { System.setProperty("zaltabex.google.apis.url", "http://127.0.0.1:${it.address.port}/google") }
    }

    fun start() {
        TestEnv.start()
        stubServer
    }

    fun repository() = ProjectRepositoryImpl(user)

    fun newProject(name: String = "Demo", packageName: String = "com.example.demo"): Project =
        runBlocking { repository().createProject(name, packageName) }

    fun saved(project: Project): Project = runBlocking { repository().loadProject(project.id) }

    fun <T> next(flow: Flow<T>): T = runBlocking { withTimeout(20_000) { flow.first() } }

    /**
     * Waits until [condition] holds, running the coroutines queued on [scheduler] (delays skipped)
     * while waiting for calls made on other threads.
     */
    fun waitFor(scheduler: TestCoroutineScheduler? = null, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Condition not reached in $timeoutMs ms")
            scheduler?.advanceUntilIdle()
            Thread.sleep(10)
        }
    }
}
