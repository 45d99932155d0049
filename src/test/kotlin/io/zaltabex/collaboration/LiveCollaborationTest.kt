/*
 * Runs presence and content sync between two simulated users against a local stub server, and
 * applies remote content changes to a project tree directly. presenceOf builds a realtime Supabase
 * client from system properties, clears them right away, and wraps a PresenceRepositoryImpl in the
 * five presence use cases. Flows are collected on a shared scope that tearDown cancels before
 * stopping the server. repeatUntil resends a broadcast while polling for its effect, because
 * joining a channel takes time. The two applier tests feed ContentChangeEvents to
 * RemoteContentApplier and check the resulting tree, including events that must be ignored.
 */
package io.zaltabex.collaboration

import androidx.compose.ui.unit.dp
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.data.repository.PresenceRepositoryImpl
import io.zaltabex.di.buildRealtimeSupabaseClient
import io.zaltabex.di.toHex
import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.contentsync.usecases.BroadcastContentChangeUseCase
import io.zaltabex.domain.contentsync.usecases.ObserveContentChangesUseCase
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.model.RemoteCursor
import io.zaltabex.domain.presence.usecases.BroadcastCursorPositionUseCase
import io.zaltabex.domain.presence.usecases.LeavePresenceChannelUseCase
import io.zaltabex.domain.presence.usecases.ObserveRemoteCursorsUseCase
import io.zaltabex.domain.presence.usecases.PresenceUseCases
import io.zaltabex.domain.uibuilder.usecases.RemoteContentApplier
import io.zaltabex.stubserver.startStubServer
import io.zaltabex.ui.color.avatarColorFor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

/** Two users' presence and content sync through the stand-in Realtime relay. */
class LiveCollaborationTest {
    /**
     * Each test instance starts its own server, and tearDown stops it.
     */
    private val server = startStubServer()
    private val scope = CoroutineScope(Dispatchers.Default)

    @BeforeTest
    fun setUp() = TestEnv.start()

    @AfterTest
    fun tearDown() {
        // Cancelling the scope first ends the collectors before the server they are connected to
        // goes away.
        scope.cancel()
        server.stop(0)
    }

    private fun newUser(name: String): KMAuthUser {
        val email = "$name-${UUID.randomUUID()}@example.com"
        return KMAuthUser(id = "google:$email", name = name, email = email)
    }

    /** The presence use cases of one running program signed in as [user], pointed at the stand-in. */
    private fun presenceOf(user: KMAuthUser): PresenceUseCases {
        // The client takes its address from this property, using the port the stub server bound.
        System.setProperty("zaltabex.supabase.url", "http://127.0.0.1:${server.address.port}")
        System.setProperty("zaltabex.supabase.key", "stand-in-key")
        val client = try {
            // The builder's result is nullable. With both properties set, null fails the test here
            // instead of later.
            buildRealtimeSupabaseClient()!!
        } finally {
            // Other tests of this JVM expect live collaboration off.
            System.clearProperty("zaltabex.supabase.url")
            System.clearProperty("zaltabex.supabase.key")
        }
        // The broadcast cursor color comes from the user id, and the receiving side checks it
        // against the same function.
        val repo = PresenceRepositoryImpl(client, user, avatarColorFor(user.id).toHex())
        return PresenceUseCases(
            observeRemoteCursors = ObserveRemoteCursorsUseCase(repo),
            broadcastCursorPosition = BroadcastCursorPositionUseCase(repo),
            leavePresenceChannel = LeavePresenceChannelUseCase(repo),
            observeContentChanges = ObserveContentChangesUseCase(repo),
            broadcastContentChange = BroadcastContentChangeUseCase(repo),
        )
    }

    /** Repeats [send] every half second until [done] gives a value (the other side may still be joining), for at most 15 s. */
    private fun <T : Any> repeatUntil(send: suspend () -> Unit, done: suspend () -> T?): T = runBlocking {
        withTimeout(15_000) {
            var result: T? = null
            var tries = 0
            while (result == null) {
                // Sends on the first try and every tenth after it. With 50 ms pauses, tries 0, 10,
                // 20 resend about every half second.
                if (tries++ % 10 == 0) send()
                result = done()
                // The pause is skipped once done returns a value, so the loop ends right away.
                if (result == null) delay(50)
            }
            result
        }
    }

    @Test
    fun cursorOfOneUserIsSeenByTheOther() {
        val ana = newUser("ana")
        val beto = newUser("beto")
        val anaPresence = presenceOf(ana)
        val betoPresence = presenceOf(beto)
        val betoSees = MutableStateFlow<List<RemoteCursor>>(emptyList())
        // The collector runs on the shared scope, so it keeps receiving while the test thread
        // blocks in repeatUntil.
        scope.launch { betoPresence.observeRemoteCursors("p1", "screen1").collect { betoSees.value = it } }
        // Beto's content flow shares the channel with his cursor flow.
        scope.launch { betoPresence.observeContentChanges("p1", "screen1").collect {} }

        // Early broadcasts may go out before the receiver's subscription has joined, so they are
        // resent until its list holds a cursor.
        val cursor = repeatUntil(
            send = { anaPresence.broadcastCursorPosition(CursorBroadcastRequest("p1", "screen1", 120f, 48f)).first() },
            done = { betoSees.value.firstOrNull() },
        )
        assertEquals(ana.id, cursor.userId)
        assertEquals("ana", cursor.displayName)
        assertEquals(avatarColorFor(ana.id).toHex(), cursor.colorHex)
        // The position arrives exactly as sent: 120 by 48.
        assertEquals(120f to 48f, cursor.x to cursor.y)
        // Only the sender's cursor is listed; the receiver's own presence doesn't appear in its
        // list.
        assertEquals(1, betoSees.value.size)

        // Another screen of the project is another topic: Beto's cursor list there stays empty.
        val otherScreen = MutableStateFlow<List<RemoteCursor>?>(null)
        // A second client for the same user subscribes to screen2 of the same project.
        val other = presenceOf(beto)
        scope.launch { other.observeRemoteCursors("p1", "screen2").collect { otherScreen.value = it } }
        runBlocking {
            // Five broadcasts 100 ms apart give both subscriptions about half a second to deliver.
            repeat(5) { anaPresence.broadcastCursorPosition(CursorBroadcastRequest("p1", "screen1", 1f, 2f)).first(); delay(100) }
        }
        assertEquals(1f to 2f, betoSees.value.single().let { it.x to it.y })
        // otherScreen may still be null if no list has arrived yet, so either null or an empty
        // list passes.
        assertEquals(null, otherScreen.value?.firstOrNull())
    }

    /**
     * Both nodes start as direct children of the root, column first, so tests can move text into
     * column.
     */
    private fun projectWithColumnAndText(): Triple<Project, ComposeNode, ComposeNode> {
        val project = Project(name = "Tienda")
        val root = project.screenHolder.screens.first().rootNode.value
        val column = ComposeNode.of(ColumnTrait())
        val text = ComposeNode.of(TextTrait())
        root.addChild(column)
        root.addChild(text)
        return Triple(project, column, text)
    }

    @Test
    fun nodeMovesDeletesAndModifierChangesApply() {
        val (project, column, text) = projectWithColumnAndText()
        val screenId = project.screenHolder.screens.first().id
        val root = project.screenHolder.screens.first().rootNode.value
        // Events are applied synchronously to the project's tree. Each starts with sender id,
        // screen id and timestamp.
        fun apply(event: ContentChangeEvent) = RemoteContentApplier.applyRemoteContentChange(project, event)

        // Moving text into column at index 0 leaves only column at the root.
        apply(ContentChangeEvent.NodeMoved("u2", screenId, 1L, nodeId = text.id, targetContainerNodeId = column.id, targetIndex = 0))
        assertEquals(listOf(column.id), root.children.map { it.id })
        assertEquals(column, text.parentNode)

        apply(ContentChangeEvent.ModifierAdded("u2", screenId, 2L, text.id, RemoteContentApplier.encodeModifier(ModifierWrapper.Width(40.dp))))
        apply(ContentChangeEvent.ModifierAdded("u2", screenId, 3L, text.id, RemoteContentApplier.encodeModifier(ModifierWrapper.Height(8.dp))))
        // Width(40) then Height(8), once swapped, gives Height(8), Width(40). Updating index 1
        // then replaces Width(40) with Width(64).
        apply(ContentChangeEvent.ModifierSwapped("u2", screenId, 4L, text.id, from = 0, to = 1))
        apply(ContentChangeEvent.ModifierUpdated("u2", screenId, 5L, text.id, index = 1, RemoteContentApplier.encodeModifier(ModifierWrapper.Width(64.dp))))
        assertEquals(listOf(ModifierWrapper.Height(8.dp), ModifierWrapper.Width(64.dp)), text.modifierList.toList())
        // Deleting index 0 removes Height(8).
        apply(ContentChangeEvent.ModifierDeleted("u2", screenId, 6L, text.id, index = 0))
        assertEquals(listOf<ModifierWrapper>(ModifierWrapper.Width(64.dp)), text.modifierList.toList())

        // The trait is replaced even though its type differs, so the Column node now holds a
        // TextTrait.
        apply(ContentChangeEvent.PropertyChanged("u2", screenId, 7L, column.id, RemoteContentApplier.encodeTrait(TextTrait(fontSize = 20f))))
        assertEquals(TextTrait(fontSize = 20f), column.trait.value)

        // Deleting column also removes text, which is now inside it.
        apply(ContentChangeEvent.NodeDeleted("u2", screenId, 8L, column.id))
        assertEquals(emptyList(), root.children.toList())
        assertNull(root.findNodeById(text.id))
    }

    @Test
    fun changesThatNoLongerFitTheTreeAreSkipped() {
        val (project, column, text) = projectWithColumnAndText()
        val screenId = project.screenHolder.screens.first().id
        val root = project.screenHolder.screens.first().rootNode.value
        fun apply(event: ContentChangeEvent) = RemoteContentApplier.applyRemoteContentChange(project, event)

        // Into its own subtree, the root itself, a node or index that isn't there, another screen's id.
        apply(ContentChangeEvent.NodeMoved("u2", screenId, 1L, nodeId = root.id, targetContainerNodeId = column.id, targetIndex = 0))
        // Moving column into itself.
        apply(ContentChangeEvent.NodeMoved("u2", screenId, 1L, nodeId = column.id, targetContainerNodeId = column.id, targetIndex = 0))
        apply(ContentChangeEvent.NodeDeleted("u2", screenId, 2L, root.id))
        // The event's screen id doesn't match this project's screen, so it is ignored even though
        // text exists.
        apply(ContentChangeEvent.NodeDeleted("u2", "other-screen", 2L, text.id))
        // text has no modifiers yet, so index 0 is out of range.
        apply(ContentChangeEvent.ModifierDeleted("u2", screenId, 3L, text.id, index = 0))
        // The target container id names no node in the tree.
        apply(ContentChangeEvent.NodeAdded("u2", screenId, 4L, RemoteContentApplier.encodeNode(ComposeNode.of(TextTrait())), "missing", 0))
        // A node already in the tree isn't added twice.
        apply(ContentChangeEvent.NodeAdded("u2", screenId, 5L, RemoteContentApplier.encodeNode(text), root.id, 0))
        // Order and parents are as built: nothing was moved, deleted or added.
        assertEquals(listOf(column.id, text.id), root.children.map { it.id })
        assertEquals(root, column.parentNode)

        // A payload that can't be read is skipped and later changes still apply.
        apply(ContentChangeEvent.PropertyChanged("u2", screenId, 6L, text.id, "{ not: [valid"))
        // The node keeps its original TextTrait after the unreadable payload.
        assertIs<TextTrait>(text.trait.value)
        // This later delete must still apply after the bad payload.
        apply(ContentChangeEvent.NodeDeleted("u2", screenId, 7L, text.id))
        assertEquals(listOf(column.id), root.children.map { it.id })
    }
}
