package io.zaltabex.ai

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.ai.LlmRepository
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.usecases.AiAssistantUseCases
import io.zaltabex.domain.ai.usecases.AiChatDialogUseCases
import io.zaltabex.domain.ai.usecases.CreateAiScreenUseCase
import io.zaltabex.domain.ai.usecases.CreateScreenPromptsUseCase
import io.zaltabex.domain.ai.usecases.HandleAiToolRequestUseCase
import io.zaltabex.domain.ai.usecases.PrepareArchitectureUseCase
import io.zaltabex.domain.ai.usecases.ToolDispatcher
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.uibuilder.usecases.UiBuilderOperator
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * The AI tests' setting: TestEnv's Koin (plus the AI definitions of UiBuilderModule while that
 * module is not among appModules), and the stand-in LLM service started in-process.
 */
object AiTestKit {
    val user = KMAuthUser(id = "google:ada@example.com", accessToken = "token-ada", name = "Ada", email = "ada@example.com")
    val userWithoutToken = KMAuthUser(id = "google:bob@example.com", name = "Bob", email = "bob@example.com")

    fun start() {
        TestEnv.start()
        synchronized(this) {
            if (GlobalContext.get().getOrNull<ILlmRepository>() == null) {
                loadKoinModules(
                    module {
                        single<ILlmRepository> { LlmRepository() }
                        single { UiBuilderOperator() }
                        single { ToolDispatcher(get<UiBuilderOperator>()) }
                        factory { (kmAuthUser: KMAuthUser) ->
                            AiChatDialogUseCases(
                                UpdateProjectUseCase(ProjectRepositoryImpl(kmAuthUser)),
                                HandleAiToolRequestUseCase(get<ILlmRepository>())
                            )
                        }
                        single {
                            AiAssistantUseCases(
                                PrepareArchitectureUseCase(get<ILlmRepository>()),
                                CreateAiScreenUseCase(get<ILlmRepository>()),
                                CreateScreenPromptsUseCase(get<ILlmRepository>())
                            )
                        }
                    }
                )
            }
        }
    }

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
