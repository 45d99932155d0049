/*
 * Exercises the string editor view model end to end against the project store and, for
 * translation, a local stub HTTP server. setUp creates a fresh project and a view model on that
 * same object for each test, so events change project in place and assertions can read it
 * directly. awaitSaved reloads the stored copy until a save has landed. Translation tests start
 * the stub server and point the "zaltabex.llm.url" system property at it, and tearDown stops the
 * server and clears the property. The expected translations are the source text with the locale
 * tag in brackets in front.
 */
package io.zaltabex.presentation.stringeditor

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorContract.Event
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The string editor's jobs through its view model, the operator and the project store. */
class StringResourceEditorViewModelTest {
    /**
     * Carries an access token, which the token test shows translation needs.
     */
    private val user = KMAuthUser(id = "google:lena@example.com", accessToken = "token-lena", name = "Lena", email = "lena@example.com")
    /**
     * Lazy, so the repository is built on first use in setUp, after TestEnv.start has run.
     */
    private val repository by lazy { ProjectRepositoryImpl(user) }
    private lateinit var project: Project
    private lateinit var vm: StringResourceEditorViewModel
    /**
     * Null unless a test starts the translation service, and only then does tearDown stop it.
     */
    private var server: HttpServer? = null

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        project = runBlocking { repository.createProject("Strings", "com.example.strings") }
        vm = StringResourceEditorViewModel(user, project)
    }

    @AfterTest
    fun tearDown() {
        server?.stop(0)
        // The property is JVM-wide, so clearing it keeps the stub's URL from reaching any later
        // test.
        System.clearProperty("zaltabex.llm.url")
    }

    /**
     * A getter, so every read sees the live list of the project that the view model edits.
     */
    private val resources get() = project.stringResourceHolder.stringResources
    /**
     * first throws if no resource has the key, which fails the test at that point.
     */
    private fun resource(key: String) = resources.first { it.key == key }

    /** Waits until the saved copy of the project (as a restart would load it) satisfies [check]. */
    private fun awaitSaved(check: (Project) -> Boolean): Project = runBlocking {
        withTimeout(5_000) {
            var saved = repository.loadProject(project.id)
            while (!check(saved)) {
                delay(20)
                saved = repository.loadProject(project.id)
            }
            saved
        }
    }

    /**
     * Polls check every 20 ms for up to ten seconds; used for the translation job, which finishes
     * after setEvent returns.
     */
    private fun awaitState(check: () -> Boolean) = runBlocking {
        withTimeout(10_000) { while (!check()) delay(20) }
    }

    /**
     * Adds each key with an empty description and its value under the current default locale.
     */
    private fun addStrings(vararg keyAndValue: Pair<String, String>) =
        keyAndValue.forEach { (key, value) -> vm.setEvent(Event.OnAddStringResource(key, "", value)) }

    private fun startTranslationService() {
        server = startStubServer()
        // The stub listens on loopback, and the URL takes whatever port it was bound to.
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:${server!!.address.port}")
    }

    @Test
    fun addedStringIsStoredUnderTheDefaultLocaleAndSaved() {
        // A description of only spaces is stored as null, and an empty value stores no entry at
        // all, leaving an empty map.
        vm.setEvent(Event.OnAddStringResource("welcome_title", "  ", "Welcome"))
        vm.setEvent(Event.OnAddStringResource("empty_value", "Shown when empty", ""))

        val welcome = resource("welcome_title")
        assertNull(welcome.description)
        assertEquals(mapOf(ResourceLocale.EN to "Welcome"), welcome.values)
        assertEquals(emptyMap(), resource("empty_value").values)
        assertEquals("Shown when empty", resource("empty_value").description)
        // Waits until both additions are saved before comparing the stored copy.
        val saved = awaitSaved { it.stringResourceHolder.stringResources.size == 2 }
        // The saved resource equals the in-memory one, including its id and values.
        assertEquals(welcome, saved.stringResourceHolder.stringResources.first { it.key == "welcome_title" })
    }

    @Test
    fun inlineEditsOfKeyDescriptionAndValueAreSaved() {
        addStrings("title" to "Title")
        // Each later edit looks the resource up by its current key, since the rename changes the
        // same object.
        vm.setEvent(Event.OnUpdateStringResourceKey(resource("title"), "screen_title"))
        vm.setEvent(Event.OnUpdateStringResourceDescription(resource("screen_title"), "Top bar title"))
        vm.setEvent(Event.OnUpdateStringResourceValue(resource("screen_title"), ResourceLocale.EN, "Home"))

        // Waits for the last of the three edits; the checks that follow show that the rename and
        // the description were saved too and that the id was kept.
        val saved = awaitSaved { p -> p.stringResourceHolder.stringResources.any { it.values[ResourceLocale.EN] == "Home" } }
        val edited = saved.stringResourceHolder.stringResources.single()
        assertEquals("screen_title", edited.key)
        assertEquals("Top bar title", edited.description)
        assertEquals(resource("screen_title").id, edited.id)
        assertNull(vm.state.value.exception)
    }

    @Test
    fun selectionFollowsRowChecksSelectAllAndClear() {
        addStrings("a" to "A", "b" to "B", "c" to "C")
        // Checking a, then b, then unchecking a leaves only b selected.
        vm.setEvent(Event.OnUpdateResourceSelection(resource("a").id, true))
        vm.setEvent(Event.OnUpdateResourceSelection(resource("b").id, true))
        vm.setEvent(Event.OnUpdateResourceSelection(resource("a").id, false))
        assertEquals(setOf(resource("b").id), vm.state.value.selectedResourceIds)

        // Select all covers every row's id, and clear empties the set.
        vm.setEvent(Event.OnSelectAllResources)
        assertEquals(resources.map { it.id }.toSet(), vm.state.value.selectedResourceIds)
        vm.setEvent(Event.OnClearResourceSelection)
        assertTrue(vm.state.value.selectedResourceIds.isEmpty())
    }

    @Test
    fun deletingSelectedStringsRemovesThemAndTheirSelection() {
        addStrings("keep" to "Keep", "drop" to "Drop")
        vm.setEvent(Event.OnSelectAllResources)
        // Both rows are selected; deleting drop removes its row and its id, and keep stays
        // selected.
        vm.setEvent(Event.OnDeleteStringResources(listOf(resource("drop"))))

        assertEquals(listOf("keep"), resources.map { it.key })
        assertEquals(setOf(resource("keep").id), vm.state.value.selectedResourceIds)
        awaitSaved { p -> p.stringResourceHolder.stringResources.map { it.key } == listOf("keep") }
    }

    @Test
    fun supportedLocalesChangeAndTheDefaultLocaleAlwaysStays() {
        // EN is left out of the list but, as the default, is kept and stays first, giving EN, ES,
        // JA.
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.ES, ResourceLocale.JA)))

        assertEquals(listOf(ResourceLocale.EN, ResourceLocale.ES, ResourceLocale.JA), project.stringResourceHolder.supportedLocales.toList())
        val saved = awaitSaved { it.stringResourceHolder.supportedLocales.size == 3 }
        assertEquals(ResourceLocale.EN, saved.stringResourceHolder.defaultLocale.value)
    }

    @Test
    fun defaultLocaleCanBeSetToASupportedLocaleOnly() {
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.EN, ResourceLocale.ES)))
        // FR is not supported, so the state gets an exception and the default stays EN.
        vm.setEvent(Event.OnUpdateDefaultLocale(ResourceLocale.FR))
        assertNotNull(vm.state.value.exception)
        assertEquals(ResourceLocale.EN, project.stringResourceHolder.defaultLocale.value)

        vm.setEvent(Event.OnUpdateDefaultLocale(ResourceLocale.ES))
        assertEquals(ResourceLocale.ES, project.stringResourceHolder.defaultLocale.value)
        awaitSaved { it.stringResourceHolder.defaultLocale.value == ResourceLocale.ES }
        // New strings now take their value in Spanish.
        addStrings("hola" to "Hola")
        assertEquals(mapOf(ResourceLocale.ES to "Hola"), resource("hola").values)
    }

    @Test
    fun translatingTheSelectionFillsTheOtherLocalesFromTheService() {
        startTranslationService()
        // EN stays the default, so ES and PT_BR are the locales to translate into.
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.EN, ResourceLocale.ES, ResourceLocale.PT_BR)))
        // Only greeting and farewell get selected, so untouched must keep its single EN value.
        addStrings("greeting" to "Hello", "farewell" to "Bye", "untouched" to "Stay")
        vm.setEvent(Event.OnUpdateResourceSelection(resource("greeting").id, true))
        vm.setEvent(Event.OnUpdateResourceSelection(resource("farewell").id, true))

        // The job runs in the background, and isTranslating is read until it turns false.
        vm.setEvent(Event.OnTranslateStrings)

        // Waits for the job to end and for greeting to hold all three locale values.
        awaitState { !vm.state.value.isTranslating && resource("greeting").values.size == 3 }
        assertEquals(
            mapOf(ResourceLocale.EN to "Hello", ResourceLocale.ES to "[es] Hello", ResourceLocale.PT_BR to "[pt-BR] Hello"),
            resource("greeting").values,
        )
        assertEquals("[es] Bye", resource("farewell").values[ResourceLocale.ES])
        assertEquals(mapOf(ResourceLocale.EN to "Stay"), resource("untouched").values)
        // A successful translation clears the selection, unlike the failed one at the end of this
        // class, which keeps it.
        assertTrue(vm.state.value.selectedResourceIds.isEmpty())
        // The save runs after the translations are applied, so the stored project holds them.
        val saved = awaitSaved { p -> p.stringResourceHolder.stringResources.any { it.values[ResourceLocale.ES] == "[es] Hello" } }
        assertEquals("[pt-BR] Bye", saved.stringResourceHolder.stringResources.first { it.key == "farewell" }.values[ResourceLocale.PT_BR])
    }

    @Test
    fun changedDefaultTextMarksTranslationsOutOfDateAndRefreshUpdatesThem() {
        startTranslationService()
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.EN, ResourceLocale.ES)))
        addStrings("save" to "Save", "cancel" to "Cancel")
        vm.setEvent(Event.OnSelectAllResources)
        vm.setEvent(Event.OnTranslateStrings)
        awaitState { !vm.state.value.isTranslating && resource("cancel").values.size == 2 }

        // Changing the default-locale text marks only that string as out of date.
        vm.setEvent(Event.OnUpdateStringResourceValue(resource("save"), ResourceLocale.EN, "Save changes"))
        assertTrue(resource("save").needsTranslationUpdate)
        assertFalse(resource("cancel").needsTranslationUpdate)
        // Editing a translation itself does not mark it.
        vm.setEvent(Event.OnUpdateStringResourceValue(resource("cancel"), ResourceLocale.ES, "Anular"))
        assertFalse(resource("cancel").needsTranslationUpdate)

        // Retranslates only the marked strings, so cancel's hand-edited "Anular" survives.
        vm.setEvent(Event.OnTranslateNeedsUpdateStrings)

        awaitState { !vm.state.value.isTranslating && !resource("save").needsTranslationUpdate }
        assertEquals("[es] Save changes", resource("save").values[ResourceLocale.ES])
        assertEquals("Anular", resource("cancel").values[ResourceLocale.ES])
        // The stored copy holds both the new translation and the cleared flag.
        awaitSaved { p -> p.stringResourceHolder.stringResources.any { it.values[ResourceLocale.ES] == "[es] Save changes" && !it.needsTranslationUpdate } }
    }

    @Test
    fun duplicateAndMalformedKeysAreRejected() {
        addStrings("title" to "Title")
        // A second "title" is refused with an exception naming the key, and only one resource
        // remains.
        vm.setEvent(Event.OnAddStringResource("title", "", "Again"))
        assertEquals(1, resources.size)
        assertTrue(vm.state.value.exception!!.message!!.contains("title"))

        addStrings("other" to "Other")
        // Renaming to an existing key, a key that starts with a digit and a key with a space are
        // all refused, leaving the keys unchanged.
        vm.setEvent(Event.OnUpdateStringResourceKey(resource("other"), "title"))
        vm.setEvent(Event.OnAddStringResource("2fast", "", "x"))
        vm.setEvent(Event.OnAddStringResource("has space", "", "x"))
        assertEquals(listOf("title", "other"), resources.map { it.key })
    }

    @Test
    fun translationNeedsASignedInUserWithAToken() {
        startTranslationService()
        // Same id as user but with a null access token.
        val anonymous = KMAuthUser(id = "google:lena@example.com", accessToken = null)
        // Shares the project object with vm, so locales set and strings added through vm are
        // visible to it as well.
        val vmWithoutToken = StringResourceEditorViewModel(anonymous, project)
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.EN, ResourceLocale.DE)))
        addStrings("hello" to "Hello")
        vmWithoutToken.setEvent(Event.OnSelectAllResources)
        vmWithoutToken.setEvent(Event.OnTranslateStrings)

        // Without a token no job starts: isTranslating is false right away and the values are
        // unchanged.
        assertFalse(vmWithoutToken.state.value.isTranslating)
        assertEquals(mapOf(ResourceLocale.EN to "Hello"), resource("hello").values)
    }

    @Test
    fun aServiceErrorLeavesTheStringsAsTheyWere() {
        // Nothing listens on this port's path: the service answers 404.
        startTranslationService()
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:${server!!.address.port}/nowhere")
        vm.setEvent(Event.OnUpdateSupportedLocales(listOf(ResourceLocale.EN, ResourceLocale.DE)))
        addStrings("hello" to "Hello")
        vm.setEvent(Event.OnSelectAllResources)
        vm.setEvent(Event.OnTranslateStrings)

        // After the failed job ends, the values are untouched and the selection is kept.
        awaitState { !vm.state.value.isTranslating }
        assertEquals(mapOf(ResourceLocale.EN to "Hello"), resource("hello").values)
        assertEquals(setOf(resource("hello").id), vm.state.value.selectedResourceIds)
    }
}
