package io.zaltabex.ai

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/** The AI tests' setting: TestEnv's Koin (with UiBuilderModule's AI definitions), and the stand-in LLM service started in-process. */
object AiTestKit {
    val user = KMAuthUser(id = "google:ada@example.com", accessToken = "token-ada", name = "Ada", email = "ada@example.com")
    val userWithoutToken = KMAuthUser(id = "google:bob@example.com", name = "Bob", email = "bob@example.com")

    fun start() = TestEnv.start()

    /** Starts the stand-in and points the LLM setting at it; the caller stops it. */
    fun startLlmService(): HttpServer = startStubServer().also {
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:${it.address.port}")
    }

    fun stop(server: HttpServer?) {
        server?.stop(0)
        System.clearProperty("zaltabex.llm.url")
    }

    fun await(check: () -> Boolean) = runBlocking {
        withTimeout(15_000) { while (!check()) delay(20) }
    }

    /** The texts of the screen's Text nodes. */
    fun Screen.texts(): List<String> = rootNode.value.allChildren().mapNotNull {
        ((it.trait.value as? TextTrait)?.text as? StringProperty.StringIntrinsicValue)?.value
    }
}
