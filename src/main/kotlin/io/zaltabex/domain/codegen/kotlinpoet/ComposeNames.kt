/*
 * Holds kotlinpoet names for the Compose classes, composables and runtime functions that generated
 * code calls. Emitting one through `%T` (a ClassName) or `%M` (a MemberName) makes kotlinpoet
 * write the matching import and print the short name. Types such as Composable, Modifier and
 * GridCells are ClassNames; callable functions are MemberNames. `launch` and the names made by
 * `icon` are marked as extensions, so kotlinpoet imports them as extension members.
 */
package io.zaltabex.domain.codegen.kotlinpoet

import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.MemberName

/** The Compose classes and functions the generated code calls, so that kotlinpoet imports them. */
object ComposeNames {
    /**
     * These package prefixes are shared by several names below, so a wrong prefix breaks the
     * import of every name that uses it.
     */
    private const val LAYOUT = "androidx.compose.foundation.layout"
    private const val LAZY = "androidx.compose.foundation.lazy"
    private const val MATERIAL3 = "androidx.compose.material3"
    private const val RUNTIME = "androidx.compose.runtime"

    val Composable = ClassName(RUNTIME, "Composable")
    val Modifier = ClassName("androidx.compose.ui", "Modifier")
    val Icons = ClassName("androidx.compose.material.icons", "Icons")
    val SnackbarHostState = ClassName(MATERIAL3, "SnackbarHostState")

    val Box = MemberName(LAYOUT, "Box")
    val Column = MemberName(LAYOUT, "Column")
    val Row = MemberName(LAYOUT, "Row")
    val LazyColumn = MemberName(LAZY, "LazyColumn")
    val LazyRow = MemberName(LAZY, "LazyRow")
    /**
     * The grid names use the `grid` subpackage of LAZY, which gives
     * `androidx.compose.foundation.lazy.grid`.
     */
    val LazyHorizontalGrid = MemberName("$LAZY.grid", "LazyHorizontalGrid")
    val GridCells = ClassName("$LAZY.grid", "GridCells")
    /**
     * This is the lazy package's `items` function; the property is called lazyItems, but the name
     * imported and printed stays `items`.
     */
    val lazyItems = MemberName(LAZY, "items")
    val Image = MemberName("androidx.compose.foundation", "Image")

    val Text = MemberName(MATERIAL3, "Text")
    val Button = MemberName(MATERIAL3, "Button")
    val OutlinedTextField = MemberName(MATERIAL3, "OutlinedTextField")
    val Icon = MemberName(MATERIAL3, "Icon")
    val IconButton = MemberName(MATERIAL3, "IconButton")
    val Slider = MemberName(MATERIAL3, "Slider")
    val CircularProgressIndicator = MemberName(MATERIAL3, "CircularProgressIndicator")
    val PrimaryTabRow = MemberName(MATERIAL3, "PrimaryTabRow")
    val Tab = MemberName(MATERIAL3, "Tab")
    val BottomAppBar = MemberName(MATERIAL3, "BottomAppBar")
    val FloatingActionButton = MemberName(MATERIAL3, "FloatingActionButton")
    val Surface = MemberName(MATERIAL3, "Surface")

    val remember = MemberName(RUNTIME, "remember")
    val mutableStateOf = MemberName(RUNTIME, "mutableStateOf")
    val mutableFloatStateOf = MemberName(RUNTIME, "mutableFloatStateOf")
    val mutableIntStateOf = MemberName(RUNTIME, "mutableIntStateOf")
    val rememberCoroutineScope = MemberName(RUNTIME, "rememberCoroutineScope")
    /**
     * Because this is marked as an extension, kotlinpoet imports `launch` by name, and the
     * generated code calls it on a scope receiver.
     */
    val launch = MemberName("kotlinx.coroutines", "launch", isExtension = true)

    /** The Material icon [name] of [style] (`Outlined`, `Filled`, `Rounded`, `Sharp`, `TwoTone`). */
    fun icon(style: String, name: String) =
        MemberName("androidx.compose.material.icons.${style.lowercase()}", name, isExtension = true)
}
