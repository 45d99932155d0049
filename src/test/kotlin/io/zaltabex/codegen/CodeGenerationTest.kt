/*
 * Builds projects in memory and checks the Kotlin that code generation produces for them at three
 * levels. The first is a single node's code block run through FormatterWrapper, the second is the
 * whole project's generated files keyed by path, and the third is compiling those files.
 * designedProject gives each test the same start screen, which the tests extend with nodes,
 * modifiers, actions, screens, resources, data types, enums and app states. They then look for
 * expected snippets in the output. The last test writes every generated source to a temporary
 * directory and passes it to compileKotlin, so generated code that does not compile makes it fail.
 */
package io.zaltabex.codegen

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.codegen.formatter.FormatterWrapper
import io.zaltabex.domain.codegen.kotlinpoet.GenerationContext
import io.zaltabex.domain.model.action.Navigation
import io.zaltabex.domain.model.action.ShowMessaging
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.BottomAppBarTrait
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.parameter.paletteTraits
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.custom_enum.CustomEnum
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.property.ColorProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.state.AppState
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class CodeGenerationTest {

    /**
     * Text and Button nodes whose text is a literal string value.
     */
    private fun text(value: String) = ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue(value)))
    private fun button(label: String) = ComposeNode.of(ButtonTrait(StringProperty.StringIntrinsicValue(label)))

    /** A project whose start screen "Home" is a Column holding a Text and a Button with padding. */
    private fun designedProject(): Project = Project(name = "Tienda", packageName = "com.example.tienda").also { project ->
        val root = project.screenHolder.screens.first().rootNode.value
        root.addChild(text("Hola"))
        // The padding is on the Button node, so it appears in the Button call rather than in the
        // Text nested inside it.
        root.addChild(button("Enviar").apply { modifierList.add(ModifierWrapper.Padding(8.dp)) })
    }

    /**
     * Generates a node's code with a fresh GenerationContext and formats it, so the result can be
     * compared line by line with the expected text.
     */
    private fun formatted(node: ComposeNode, project: Project) =
        FormatterWrapper.formatCodeBlock(node.generateCode(project, GenerationContext(), true), false, true)

    @Test
    fun aColumnWithATextAndAPaddedButtonGivesTheirComposeCalls() {
        val project = designedProject()
        // Starting from the root Column gives the whole tree, including the Button's label as a
        // nested Text call.
        val code = formatted(project.screenHolder.screens.first().rootNode.value, project)

        assertEquals(
            """
            Column {
                Text(text = "Hola")
                Button(onClick = {}, modifier = Modifier.padding(8.0.dp)) {
                    Text(text = "Enviar")
                }
            }
            """.trimIndent(),
            code,
        )
    }

    @Test
    fun scopeModifiersThemeColoursAndActionsBecomeTheirCode() {
        val project = designedProject()
        // A second screen whose name has a space and an accent, so the route and file names below
        // show how it becomes DetalleProducto.
        val detail = Screen(name = "Detalle producto")
        project.screenHolder.screens.add(detail)
        val root = project.screenHolder.screens.first().rootNode.value
        // A Text with the theme's Primary colour and a font size of 20.
        val title = ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue("Título"), ColorProperty.ColorIntrinsicValue(ColorWrapper(colorProvider = Material3ColorWrapper.Primary)), 20f))
        title.modifierList.add(ModifierWrapper.AlignHorizontal(io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper.CenterHorizontally))
        // A padding marked not visible, which the generated code leaves out.
        title.modifierList.add(ModifierWrapper.Padding(4.dp).apply { visible.value = false })
        root.addChild(title)
        // A Snackbar action and a navigation to the detail screen, both of which need support from
        // the screen function, as checked further down.
        val buy = button("Comprar").apply {
            actions.add(ShowMessaging.Snackbar(StringProperty.StringIntrinsicValue("Añadido")))
            actions.add(Navigation.NavigateTo(detail.id))
        }
        root.addChild(buy)

        // Inside the Column the align modifier applies; the hidden padding is left out.
        assertEquals(
            """
            Text(
                text = "Título",
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 20.0.sp,
            )
            """.trimIndent(),
            formatted(title, project),
        )
        // A long modifier chain goes one call a line.
        buy.modifierList.addAll(listOf(ModifierWrapper.FillMaxWidth(0.5f), ModifierWrapper.Height(48.dp), ModifierWrapper.Padding(4.dp)))
        val buyCode = formatted(buy, project)
        // With three modifiers the chain is split one call per line, and the expected text
        // includes the exact indentation.
        assertTrue("    modifier = Modifier\n        .fillMaxWidth(0.5f)\n        .height(48.0.dp)\n        .padding(4.0.dp),\n" in buyCode, buyCode)
        // The snackbar action becomes a launch on a coroutine scope, and the navigation calls
        // navigate with the detail screen's route.
        assertTrue("scope.launch { snackbarHostState.showSnackbar(\"Añadido\") }" in buyCode, buyCode)
        assertTrue("navigate(Routes.DetalleProducto)" in buyCode, buyCode)

        // The screen file provides what the actions use.
        val files = project.generateCode()
        // Files are keyed by a path under the package's directories, and the start screen Home
        // becomes HomeScreen.kt.
        val home = files.getValue("src/main/kotlin/com/example/tienda/screens/HomeScreen.kt")
        // Because its actions use a snackbar and navigation, HomeScreen takes a SnackbarHostState
        // and a navigate callback and creates a coroutine scope.
        assertTrue("fun HomeScreen(snackbarHostState: SnackbarHostState, navigate: (String) -> Unit)" in home, home)
        assertTrue("val scope = rememberCoroutineScope()" in home, home)
        assertTrue("import com.example.tienda.Routes" in home, home)
        assertTrue("src/main/kotlin/com/example/tienda/screens/DetalleProductoScreen.kt" in files.keys, files.keys.toString())
        // The route constant is the screen name without the space, and its value is the same name
        // in lower case.
        assertTrue("const val DetalleProducto: String = \"detalleproducto\"" in files.getValue("src/main/kotlin/com/example/tienda/Routes.kt"))
    }

    @Test
    fun theGeneratedAppCompilesWithEveryComponentModifierStateTypeAndTheme() {
        val project = designedProject()
        // One screen holding every component of the palette, and every modifier inside a Column and a Row;
        // two empty ones whose names both read BackScreen as a route.
        val catalogue = Screen(name = "Catálogo")
        // With both screens present, compilation fails if their generated names clash.
        project.screenHolder.screens.addAll(listOf(catalogue, Screen(name = "Back"), Screen(name = "Back Screen")))
        val root = catalogue.rootNode.value
        // Every palette trait becomes a child of the catalogue's root: a TabRow gets two tabs, a
        // BottomAppBar gets an Icon that navigates back, and any other container gets one Text, so
        // no container is generated empty.
        paletteTraits().forEach { trait ->
            val node = ComposeNode.of(trait)
            when (trait) {
                is TabRowTrait -> { node.addTab(); node.addTab() }
                is BottomAppBarTrait -> node.addChild(ComposeNode.of(IconTrait()).apply { actions.add(Navigation.NavigateBack) })
                else -> if (trait.isContainer()) node.addChild(text("Elemento"))
            }
            root.addChild(node)
        }
        // The full modifier list goes on a Text inside a Column and on another inside a Row, so
        // each modifier is generated in both scopes.
        listOf(ColumnTrait(), RowTrait()).forEach { trait ->
            val container = ComposeNode.of(trait)
            container.addChild(text("Modificado").apply { modifierList.addAll(ModifierWrapper.values()) })
            root.addChild(container)
        }
        // A text with a line break, which the generated string literal has to carry in a form that
        // compiles.
        root.addChild(text("Dos\nlíneas"))
        project.themeHolder.setColor(Material3ColorWrapper.Primary, Color(0xFF112233))
        // Adding ES makes the generator write a second strings file under values-es.
        project.stringResourceHolder.supportedLocales.add(ResourceLocale.ES)
        // The English value contains an ampersand and angle brackets, which the XML output
        // escapes.
        project.stringResourceHolder.stringResources.add(StringResource(key = "saludo", values = mapOf(ResourceLocale.EN to "Hello & <bye>", ResourceLocale.ES to "Hola")))
        // nombre keeps DataField's default field type, while precio is a Float, so its default of
        // 1.5 is written as 1.5f.
        val name = DataField(variableName = "nombre")
        val price = DataField(variableName = "precio", fieldType = FieldType.Float())
        val product = DataType(className = "Producto", fields = mutableListOf(name, price, DataField(variableName = "etiquetas", fieldType = FieldType.String(isList = true))))
        project.dataTypeHolder.dataTypes.add(product)
        project.customEnumHolder.enumList.add(CustomEnum(name = "Talla", values = mutableListOf("pequeña", "grande")))
        project.appStateHolder.appStates.add(AppState.IntAppState(name = "contador", defaultValue = 3))
        // A list app state of the custom data type with one default element, which gives the
        // Producto constructor call checked in AppState.kt.
        project.appStateHolder.appStates.add(
            AppState.CustomDataTypeListAppState(
                name = "productos", dataTypeId = product.id,
                defaultValue = listOf(DataTypeDefaultValue(fieldValues = mapOf(name.id to "Pan", price.id to "1.5"))),
            )
        )

        // code holds the Kotlin sources by path, and the write instructions hold the strings.xml
        // files and build.gradle.kts checked below.
        val code = project.generateCode()
        val written = project.generateWriteFileInstructions()

        assertTrue("primary = Color(0xFF112233)" in code.getValue("src/main/kotlin/com/example/tienda/Theme.kt"))
        assertTrue("Producto(nombre = \"Pan\", precio = 1.5f)" in code.getValue("src/main/kotlin/com/example/tienda/AppState.kt"))
        assertTrue("<string name=\"saludo\">Hello &amp; &lt;bye&gt;</string>" in written.getValue("src/main/composeResources/values/strings.xml"))
        assertTrue("<string name=\"saludo\">Hola</string>" in written.getValue("src/main/composeResources/values-es/strings.xml"))
        // The main class is the package name followed by MainKt.
        assertTrue("mainClass = \"com.example.tienda.MainKt\"" in written.getValue("build.gradle.kts"))

        val dir = Files.createTempDirectory("generated-app").toFile()
        // Each entry of code is written under its relative path inside the temporary directory,
        // with parent directories created first.
        val files = code.map { (path, text) -> File(dir, path).apply { parentFile.mkdirs(); writeText(text) } }
        compileKotlin(files)
    }
}
