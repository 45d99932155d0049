package io.zaltabex.uibuilder

import androidx.lifecycle.ViewModelStore
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.repository.PresenceRepositoryImpl
import io.zaltabex.di.CollaborationModule
import io.zaltabex.di.buildRealtimeSupabaseClient
import io.zaltabex.di.toHex
import io.zaltabex.domain.contentsync.usecases.BroadcastContentChangeUseCase
import io.zaltabex.domain.contentsync.usecases.ObserveContentChangesUseCase
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.presence.usecases.BroadcastCursorPositionUseCase
import io.zaltabex.domain.presence.usecases.LeavePresenceChannelUseCase
import io.zaltabex.domain.presence.usecases.ObserveRemoteCursorsUseCase
import io.zaltabex.domain.presence.usecases.PresenceUseCases
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Event
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderViewModel
import io.zaltabex.stubserver.startStubServer
import io.zaltabex.ui.color.avatarColorFor
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.dsl.module
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Two users' UI builders on the same project, live through the stand-in Realtime relay. */
class UiBuilderLiveTest {
    private val server = startStubServer()
    private val store = ViewModelStore()

    /**
     * What CollaborationModule binds when the Supabase settings are given, except that every
     * resolution gets its own Realtime client: each view model here stands for another program.
     */
    private val livePresence = module {
        factory<PresenceUseCases> { (user: KMAuthUser?) ->
            val repo = PresenceRepositoryImpl(buildRealtimeSupabaseClient()!!, user, avatarColorFor(user?.id ?: "anonymous").toHex())
            PresenceUseCases(
                observeRemoteCursors = ObserveRemoteCursorsUseCase(repo),
                broadcastCursorPosition = BroadcastCursorPositionUseCase(repo),
                leavePresenceChannel = LeavePresenceChannelUseCase(repo),
                observeContentChanges = ObserveContentChangesUseCase(repo),
                broadcastContentChange = BroadcastContentChangeUseCase(repo),
            )
        }
    }

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        System.setProperty("zaltabex.supabase.url", "http://127.0.0.1:${server.address.port}")
        System.setProperty("zaltabex.supabase.key", "stand-in-key")
        loadKoinModules(livePresence)
    }

    @AfterTest
    fun tearDown() {
        // Clearing the view models leaves their channels.
        store.clear()
        // Other tests of this JVM expect live collaboration off.
        unloadKoinModules(livePresence)
        loadKoinModules(CollaborationModule.modules)
        System.clearProperty("zaltabex.supabase.url")
        System.clearProperty("zaltabex.supabase.key")
        server.stop(0)
    }

    private fun newUser(name: String): KMAuthUser {
        val email = "$name-${UUID.randomUUID()}@example.com"
        return KMAuthUser(id = "google:$email", name = name, email = email)
    }

    /** Ana's and Beto's UI builders, each on its own copy of one project of Ana's. */
    private fun twoBuilders(ana: KMAuthUser, beto: KMAuthUser): Pair<UiBuilderViewModel, UiBuilderViewModel> {
        val created = runBlocking { ProjectRepositoryImpl(ana).createProject("Tienda", "com.example.shop") }
        val anaProject = runBlocking { ProjectRepositoryImpl(ana).loadProject(created.id) }
        val betoProject = runBlocking { ProjectRepositoryImpl(ana).loadProject(created.id) }
        val anaVm = UiBuilderViewModel(ana, anaProject).also { store.put("ana", it) }
        val betoVm = UiBuilderViewModel(beto, betoProject).also { store.put("beto", it) }
        return anaVm to betoVm
    }

    /** Ana's pointer moves until Beto sees it (his channel may still be joining), for at most 15 s. */
    private fun anaMovesUntilBetoSees(anaVm: UiBuilderViewModel, betoVm: UiBuilderViewModel, x: Float, y: Float) = runBlocking {
        withTimeout(15_000) {
            var tries = 0
            while (betoVm.currentState.remoteCursors.none { it.x == x && it.y == y }) {
                if (tries++ % 10 == 0) anaVm.onCanvasPointerMoved(x, y)
                delay(50)
            }
        }
    }

    @Test
    fun cursorOverOneCanvasIsSeenInTheOther() {
        val ana = newUser("ana")
        val beto = newUser("beto")
        val (anaVm, betoVm) = twoBuilders(ana, beto)

        anaMovesUntilBetoSees(anaVm, betoVm, 120f, 48f)
        val cursor = betoVm.currentState.remoteCursors.single()
        assertEquals(ana.id, cursor.userId)
        assertEquals("ana", cursor.displayName)
        // Ana's own pointer isn't among her remote cursors.
        assertTrue(anaVm.currentState.remoteCursors.none { it.userId == ana.id })
    }

    @Test
    fun nodeAddedInOneBuilderAppearsInTheOther() {
        val ana = newUser("ana")
        val beto = newUser("beto")
        val (anaVm, betoVm) = twoBuilders(ana, beto)
        // Both have joined once Ana's cursor reaches Beto.
        anaMovesUntilBetoSees(anaVm, betoVm, 1f, 2f)
        val versionBefore = betoVm.currentState.projectVersion

        anaVm.setEvent(Event.OnAddNode(TextTrait(text = StringProperty.StringIntrinsicValue("Hola"))))
        val added = anaVm.focusedNodes().single()
        // Beto's state moves on (his canvas redraws) once the node is in his copy.
        runBlocking { withTimeout(15_000) { while (betoVm.currentState.projectVersion == versionBefore) delay(50) } }
        val betoText = betoVm.currentScreen().rootNode.value.findNodeById(added.id)!!
        assertEquals(TextTrait(text = StringProperty.StringIntrinsicValue("Hola")), betoText.trait.value)
        assertEquals(betoVm.currentScreen().rootNode.value, betoText.parentNode)
        // The change isn't Beto's to undo.
        assertEquals(false, betoVm.currentState.canUndo)

        // Ana edits the text's trait; Beto's copy follows.
        anaVm.onTraitUpdated(added, TextTrait(text = StringProperty.StringIntrinsicValue("Adiós")))
        runBlocking {
            withTimeout(15_000) {
                while (betoText.trait.value != TextTrait(text = StringProperty.StringIntrinsicValue("Adiós"))) delay(50)
            }
        }
    }
}
