package io.zaltabex.domain.codegen.kotlinpoet

import com.squareup.kotlinpoet.FileSpec

/**
 * What the code of one generated file has needed so far: the names its raw code pieces (modifier
 * chains, property expressions) use, the state variable names taken, and whether the screen must
 * provide a coroutine scope for its snackbars. [packageName] is the generated app's package, where
 * `Routes` lives; [screenRoutes] names the route constant of each screen id.
 */
class GenerationContext(
    val packageName: String = DEFAULT_PACKAGE,
    val screenRoutes: Map<String, String> = emptyMap(),
) {
    /** Imports (package to name) that raw code pieces need; kotlinpoet adds those of `%M` and `%T` itself. */
    val imports: MutableSet<Pair<String, String>> = linkedSetOf()

    /** Set when an action shows a snackbar: the screen then declares `scope`. */
    var usesCoroutineScope: Boolean = false

    private val takenNames = mutableMapOf<String, Int>()

    /** [base] followed by a number that no earlier call for [base] got: `text1`, `text2`... */
    fun uniqueName(base: String): String {
        val n = (takenNames[base] ?: 0) + 1
        takenNames[base] = n
        return "$base$n"
    }

    /** Records the imports that the raw Kotlin [code] needs, found by the names it uses. */
    fun requireImportsFor(code: String) {
        RAW_NAME_IMPORTS.forEach { (pattern, import) -> if (pattern.containsMatchIn(code)) imports += import }
    }

    /** Adds the recorded imports to [builder]. */
    fun addImportsTo(builder: FileSpec.Builder) {
        imports.groupBy({ it.first }, { it.second }).forEach { (pkg, names) -> builder.addImport(pkg, names) }
    }

    companion object {
        /** The package of a generated app whose project has none (or one that isn't valid). */
        const val DEFAULT_PACKAGE = "com.example.app"

        private const val LAYOUT = "androidx.compose.foundation.layout"

        /** A name as raw code uses it, and the import it needs. */
        private val RAW_NAME_IMPORTS: List<Pair<Regex, Pair<String, String>>> = listOf(
            "\\bModifier\\b" to ("androidx.compose.ui" to "Modifier"),
            "\\.padding\\(" to (LAYOUT to "padding"),
            "\\.fillMaxWidth\\(" to (LAYOUT to "fillMaxWidth"),
            "\\.fillMaxHeight\\(" to (LAYOUT to "fillMaxHeight"),
            "\\.fillMaxSize\\(" to (LAYOUT to "fillMaxSize"),
            "\\.width\\(" to (LAYOUT to "width"),
            "\\.height\\(" to (LAYOUT to "height"),
            "\\.size\\(" to (LAYOUT to "size"),
            "\\.wrapContentSize\\(" to (LAYOUT to "wrapContentSize"),
            "\\bPaddingValues\\(" to (LAYOUT to "PaddingValues"),
            "\\bArrangement\\." to (LAYOUT to "Arrangement"),
            "\\bAlignment\\." to ("androidx.compose.ui" to "Alignment"),
            "\\.clip\\(" to ("androidx.compose.ui.draw" to "clip"),
            "\\.shadow\\(" to ("androidx.compose.ui.draw" to "shadow"),
            "\\.horizontalScroll\\(" to ("androidx.compose.foundation" to "horizontalScroll"),
            "\\.verticalScroll\\(" to ("androidx.compose.foundation" to "verticalScroll"),
            "\\brememberScrollState\\(" to ("androidx.compose.foundation" to "rememberScrollState"),
            "\\bRectangleShape\\b" to ("androidx.compose.ui.graphics" to "RectangleShape"),
            "\\bCircleShape\\b" to ("androidx.compose.foundation.shape" to "CircleShape"),
            "\\bRoundedCornerShape\\(" to ("androidx.compose.foundation.shape" to "RoundedCornerShape"),
            "\\bCutCornerShape\\(" to ("androidx.compose.foundation.shape" to "CutCornerShape"),
            "\\bMaterialTheme\\." to ("androidx.compose.material3" to "MaterialTheme"),
            "\\bColor[.(]" to ("androidx.compose.ui.graphics" to "Color"),
            "[0-9)]\\.dp\\b" to ("androidx.compose.ui.unit" to "dp"),
            "[0-9)]\\.sp\\b" to ("androidx.compose.ui.unit" to "sp"),
            "\\bby remember\\b" to ("androidx.compose.runtime" to "getValue"),
            "\\bvar \\w+ by remember\\b" to ("androidx.compose.runtime" to "setValue"),
        ).map { (pattern, import) -> Regex(pattern) to import }
    }
}
