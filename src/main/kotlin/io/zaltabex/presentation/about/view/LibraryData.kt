/*
 * Holds a fixed list of open-source library names paired with their licences. The list is written
 * out by hand rather than read from the build, so adding or dropping a dependency needs a matching
 * edit here.
 */
package io.zaltabex.presentation.about.view

/** One open-source library the program ships, with its licence. */
data class OpenSourceLibrary(val name: String, val licence: String)

/** The open-source libraries this program uses, shown by the About screen's licence dialog. */
object LibraryData {
    /**
     * listOf keeps this order. Licence values are free text, not checked identifiers, and one
     * entry may name two licences, as the last one does.
     */
    val libraries: List<OpenSourceLibrary> = listOf(
        OpenSourceLibrary("Kotlin standard library and kotlin-reflect", "Apache-2.0"),
        OpenSourceLibrary("Compose Multiplatform (UI, Foundation, Material 3, Material Icons Extended, Resources)", "Apache-2.0"),
        OpenSourceLibrary("Skiko", "Apache-2.0"),
        OpenSourceLibrary("Navigation Compose (JetBrains)", "Apache-2.0"),
        OpenSourceLibrary("Lifecycle ViewModel Compose (JetBrains)", "Apache-2.0"),
        OpenSourceLibrary("kotlinx.coroutines", "Apache-2.0"),
        OpenSourceLibrary("kotlinx.serialization", "Apache-2.0"),
        OpenSourceLibrary("Koin", "Apache-2.0"),
        OpenSourceLibrary("Ktor client", "Apache-2.0"),
        OpenSourceLibrary("Ktorfit", "Apache-2.0"),
        OpenSourceLibrary("kotlin-result", "ISC"),
        OpenSourceLibrary("supabase-kt", "MIT"),
        OpenSourceLibrary("FileKit", "MIT"),
        OpenSourceLibrary("Reorderable", "Apache-2.0"),
        OpenSourceLibrary("Eclipse JGit", "BSD-3-Clause (EDL-1.0)"),
    )
}
