/*
 * Turns a tree of ComposeNodes into KotlinPoet CodeBlocks of Compose code. generate puts an if
 * around a conditionally visible node and calls traitCode. That picks the Compose call for the
 * node's trait, builds its named arguments as CodeBlocks, drops the unset ones and recurses into
 * children through container, lazyItems or the per-trait loops; call then lays out each call. The
 * GenerationContext is state shared by all nodes of one run: it hands out state variable names and
 * holds imports, the coroutine-scope flag and screen routes. With dryRun no imports or flags are
 * written to it, though uniqueName is still asked for names. toIdentifier turns screen names into
 * route names.
 */
package io.zaltabex.domain.codegen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import com.squareup.kotlinpoet.ClassName
import com.squareup.kotlinpoet.CodeBlock
import io.zaltabex.domain.codegen.kotlinpoet.ComposeNames
import io.zaltabex.domain.codegen.kotlinpoet.GenerationContext
import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.action.FirestoreAction
import io.zaltabex.domain.model.action.Navigation
import io.zaltabex.domain.model.action.ShowMessaging
import io.zaltabex.domain.model.enumwrapper.NodeVisibility
import io.zaltabex.domain.model.modifier.ParentScope
import io.zaltabex.domain.model.modifier.toCodeChain
import io.zaltabex.domain.model.parameter.BottomAppBarTrait
import io.zaltabex.domain.model.parameter.BoxTrait
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.CircularProgressTrait
import io.zaltabex.domain.model.parameter.CircularProgressType
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.EmptyTrait
import io.zaltabex.domain.model.parameter.IconAssetType
import io.zaltabex.domain.model.parameter.IconButtonTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.ImageTrait
import io.zaltabex.domain.model.parameter.LazyColumnTrait
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.parameter.LottieAnimationTrait
import io.zaltabex.domain.model.parameter.MapTrait
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.SliderTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.parameter.TextFieldTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyGridCells
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.parameter.wrapper.ArrangementHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.ArrangementVerticalWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder
import java.lang.reflect.Proxy

/**
 * The Compose code of [node] and the nodes inside it, as the generated app writes it. With
 * [dryRun] the code is only shown (the code inspector): [context] records no imports or needs.
 */
fun generateComposeNodeCode(node: ComposeNode, project: Project, context: GenerationContext, dryRun: Boolean): CodeBlock =
    ComposeNodeCodeGenerator(project, context, dryRun).generate(node)

/** Writes the Compose call of each trait, its modifiers as a `Modifier` chain and its click actions. */
internal class ComposeNodeCodeGenerator(
    private val project: Project,
    private val context: GenerationContext,
    private val dryRun: Boolean,
) {

    // Only NodeVisibility.Conditional adds the surrounding if; for every other visibility value
    // the trait code is emitted as it is.
    fun generate(node: ComposeNode): CodeBlock {
        val visibility = node.visibilityParams.value
        val conditional = visibility.nodeVisibilityValue() == NodeVisibility.Conditional
        return CodeBlock.builder().apply {
            // The condition's code passes through raw, so the imports it needs are recorded.
            if (conditional) beginControlFlow("if (%L)", raw(visibility.visibilityCondition.asCodeExpression()))
            add(traitCode(node))
            if (conditional) endControlFlow()
        }.build()
    }

    // The modifier argument is built once here and shared by every branch. When it is null,
    // listOfNotNull drops it like any unset optional argument, so a call only names what the node
    // sets.
    private fun traitCode(node: ComposeNode): CodeBlock {
        val modifier = modifierArg(node)
        return when (val trait = node.trait.value) {
            // A node with EmptyTrait is written as a Box, with its children as content.
            EmptyTrait -> container(ComposeNames.Box, listOfNotNull(modifier), node)

            is BoxTrait -> container(
                ComposeNames.Box,
                listOfNotNull(
                    modifier,
                    trait.contentAlignment?.let { arg("contentAlignment", "Alignment.${it.codeName}") },
                    trait.propagateMinConstraints?.let { arg("propagateMinConstraints", it.toString()) },
                ),
                node,
            )

            is ColumnTrait -> container(
                ComposeNames.Column,
                listOfNotNull(
                    modifier,
                    verticalArrangement(trait.verticalArrangementWrapper, trait.verticalSpacedByDp)?.let { arg("verticalArrangement", it) },
                    trait.horizontalAlignmentWrapper?.let { arg("horizontalAlignment", "Alignment.${it.codeName}") },
                ),
                node,
            )

            is RowTrait -> container(
                ComposeNames.Row,
                listOfNotNull(
                    modifier,
                    horizontalArrangement(trait.horizontalArrangementWrapper, trait.horizontalSpacedByDp)?.let { arg("horizontalArrangement", it) },
                    trait.verticalAlignmentWrapper?.let { arg("verticalAlignment", "Alignment.${it.codeName}") },
                ),
                node,
            )

            is LazyColumnTrait -> call(
                ComposeNames.LazyColumn,
                listOfNotNull(
                    modifier,
                    trait.contentPadding?.let { arg("contentPadding", "PaddingValues(${it.value}.dp)") },
                    verticalArrangement(trait.verticalArrangement, trait.verticalSpacedByDp)?.let { arg("verticalArrangement", it) },
                    trait.horizontalAlignment?.let { arg("horizontalAlignment", "Alignment.${it.codeName}") },
                    trait.reverseLayout?.let { arg("reverseLayout", it.toString()) },
                    trait.userScrollEnabled?.let { arg("userScrollEnabled", it.toString()) },
                ),
                lazyItems(node, trait.defaultChildNumOfItems),
            )

            is LazyRowTrait -> call(
                ComposeNames.LazyRow,
                listOfNotNull(
                    modifier,
                    trait.contentPadding?.let { arg("contentPadding", "PaddingValues(${it.value}.dp)") },
                    horizontalArrangement(trait.horizontalArrangement, trait.horizontalSpacedByDp)?.let { arg("horizontalArrangement", it) },
                    trait.verticalAlignment?.let { arg("verticalAlignment", "Alignment.${it.codeName}") },
                    trait.reverseLayout?.let { arg("reverseLayout", it.toString()) },
                    trait.userScrollEnabled?.let { arg("userScrollEnabled", it.toString()) },
                ),
                lazyItems(node, trait.defaultChildNumOfItems),
            )

            is LazyHorizontalGridTrait -> call(
                ComposeNames.LazyHorizontalGrid,
                listOfNotNull(
                    when (val cells = trait.cells) {
                        is LazyGridCells.Fixed -> CodeBlock.of("rows = %T.Fixed(%L)", ComposeNames.GridCells, cells.count)
                        is LazyGridCells.Adaptive -> CodeBlock.of("rows = %T.Adaptive(%L)", ComposeNames.GridCells, raw("${cells.minSize}.dp"))
                    },
                    modifier,
                    trait.contentPadding?.let { arg("contentPadding", "PaddingValues(${it.value}.dp)") },
                    trait.horizontalArrangement?.let { arg("horizontalArrangement", "Arrangement.${it.codeName}") },
                    trait.verticalArrangement?.let { arg("verticalArrangement", "Arrangement.${it.codeName}") },
                    trait.reverseLayout?.let { arg("reverseLayout", it.toString()) },
                    trait.userScrollEnabled?.let { arg("userScrollEnabled", it.toString()) },
                ),
                lazyItems(node, trait.defaultChildNumOfItems),
            )

            is TextTrait -> call(
                ComposeNames.Text,
                listOfNotNull(
                    arg("text", stringExpression(trait.text)),
                    modifier,
                    trait.colorWrapper?.let { arg("color", it.asCodeExpression()) },
                    trait.fontSize?.let { arg("fontSize", "$it.sp") },
                ),
            )

            is ButtonTrait -> call(
                ComposeNames.Button,
                listOfNotNull(CodeBlock.of("onClick = %L", onClick(node.actions)), modifier),
                CodeBlock.of("%M(text = %L)\n", ComposeNames.Text, raw(stringExpression(trait.text))),
            )

            is TextFieldTrait -> {
                // The name comes from the shared context; the remember line, the value argument
                // and onValueChange below all use it.
                val name = context.uniqueName("textField")
                // The state line goes before the OutlinedTextField, so the field starts empty and
                // keeps what is typed.
                CodeBlock.builder()
                    .add(stateVariable(name, CodeBlock.of("%M(%S)", ComposeNames.mutableStateOf, "")))
                    .add(
                        call(
                            ComposeNames.OutlinedTextField,
                            listOfNotNull(
                                CodeBlock.of("value = %L", name),
                                CodeBlock.of("onValueChange = { %L = it }", name),
                                modifier,
                                CodeBlock.of("label = { %M(%L) }", ComposeNames.Text, raw(stringExpression(trait.label))),
                                trait.placeholder?.let { CodeBlock.of("placeholder = { %M(%L) }", ComposeNames.Text, raw(stringExpression(it))) },
                            ),
                        )
                    ).build()
            }

            is ImageTrait -> {
                // The uploaded file's name in quotes wins over the url property's expression. This
                // text is used both in the comment and as contentDescription.
                val source = trait.blobInfoWrapper?.let { "\"${it.fileName}\"" } ?: stringExpression(trait.url)
                // Newlines become spaces because a line comment ends at the first newline, and the
                // rest of a multi-line expression would be emitted as code.
                CodeBlock.builder()
                    .add("// Image from %L: shown as a placeholder icon until an image loader is added.\n", source.replace("\n", " "))
                    .add(
                        call(
                            ComposeNames.Image,
                            listOfNotNull(
                                CodeBlock.of("imageVector = %L", iconExpression("Outlined", PLACEHOLDER_IMAGE)),
                                arg("contentDescription", source),
                                modifier,
                            ),
                        )
                    ).build()
            }

            is IconTrait -> iconCall(trait.imageVectorHolder, trait.tint, modifier)

            is IconButtonTrait -> call(
                ComposeNames.IconButton,
                listOfNotNull(CodeBlock.of("onClick = %L", onClick(node.actions)), modifier),
                when (trait.assetType) {
                    // No modifier on the Icon here: the node's modifier already went to the
                    // IconButton.
                    IconAssetType.Material -> iconCall(trait.imageVectorHolder, trait.tint, null)
                    // A custom asset is drawn with the Outlined Photo placeholder and its file
                    // name as description, an empty string when no file is set.
                    IconAssetType.CustomAsset -> call(
                        ComposeNames.Icon,
                        listOfNotNull(
                            CodeBlock.of("imageVector = %L", iconExpression("Outlined", PLACEHOLDER_IMAGE)),
                            arg("contentDescription", "\"${trait.blobInfoWrapper?.fileName.orEmpty()}\""),
                            trait.tint?.let { arg("tint", it.asCodeExpression()) },
                        ),
                    )
                },
            )

            is SliderTrait -> {
                val name = context.uniqueName("slider")
                // mutableFloatStateOf starts from the trait's value expression, and the Slider
                // reads and writes that variable.
                CodeBlock.builder()
                    .add(stateVariable(name, CodeBlock.of("%M(%L)", ComposeNames.mutableFloatStateOf, raw(trait.value.asCodeExpression()))))
                    .add(
                        call(
                            ComposeNames.Slider,
                            listOfNotNull(
                                CodeBlock.of("value = %L", name),
                                CodeBlock.of("onValueChange = { %L = it }", name),
                                modifier,
                                arg("steps", trait.steps.asCodeExpression()),
                                arg("enabled", trait.enabled.asCodeExpression()),
                            ),
                        )
                    ).build()
            }

            is CircularProgressTrait -> call(
                ComposeNames.CircularProgressIndicator,
                listOfNotNull(
                    if (trait.circularProgressType == CircularProgressType.Determinate) {
                        // Only a determinate indicator gets progress, as a fixed lambda: 0.4
                        // becomes progress = { 0.4f }, and an unset value gives 0f. Other types
                        // emit no progress argument.
                        CodeBlock.of("progress = { %Lf }", trait.progress ?: 0f)
                    } else null,
                    modifier,
                ),
            )

            is TabRowTrait -> {
                // One state variable holds the selected tab; each Tab compares itself with it and
                // sets it on click.
                val name = context.uniqueName("selectedTab")
                val tabs = CodeBlock.builder()
                // The index is the child's position among all children, not among tabs only: with
                // children Tab, Text, Tab the tabs get 0 and 2.
                node.children.forEachIndexed { index, child ->
                    val tab = child.trait.value
                    if (tab is TabTrait) {
                        // A Tab child is built here instead of through generate, so its
                        // conditional visibility is handled here; other children go through
                        // generate, which handles theirs.
                        val visibility = child.visibilityParams.value
                        val conditional = visibility.nodeVisibilityValue() == NodeVisibility.Conditional
                        if (conditional) tabs.beginControlFlow("if (%L)", raw(visibility.visibilityCondition.asCodeExpression()))
                        tabs.add(
                            call(
                                ComposeNames.Tab,
                                listOfNotNull(
                                    CodeBlock.of("selected = %L == %L", name, index),
                                    CodeBlock.of("onClick = { %L = %L }", name, index),
                                    modifierArg(child),
                                    tab.text?.let { CodeBlock.of("text = { %M(%L) }", ComposeNames.Text, raw(stringExpression(it))) },
                                ),
                            )
                        )
                        if (conditional) tabs.endControlFlow()
                    } else tabs.add(generate(child))
                }
                // The start index is clamped to the children's range: 5 with three children gives
                // 2, and no children gives 0.
                CodeBlock.builder()
                    .add(stateVariable(name, CodeBlock.of("%M(%L)", ComposeNames.mutableIntStateOf, trait.selectedTabIndex.coerceIn(0, (node.children.size - 1).coerceAtLeast(0)))))
                    .add(call(ComposeNames.PrimaryTabRow, listOfNotNull(CodeBlock.of("selectedTabIndex = %L", name), modifier), tabs.build()))
                    .build()
            }

            is TabTrait -> call(
                ComposeNames.Tab,
                listOfNotNull(
                    arg("selected", "false"),
                    CodeBlock.of("onClick = {}"),
                    modifier,
                    trait.text?.let { CodeBlock.of("text = { %M(%L) }", ComposeNames.Text, raw(stringExpression(it))) },
                ),
            )

            is BottomAppBarTrait -> {
                // The children become the actions lambda of the BottomAppBar.
                val actions = CodeBlock.builder()
                node.children.forEach { child ->
                    val icon = child.trait.value
                    // An Icon child becomes an IconButton that runs the child's actions, with the
                    // child's modifier on the Icon inside; any other child is generated as usual.
                    if (icon is IconTrait) {
                        actions.add(
                            call(
                                ComposeNames.IconButton,
                                listOf(CodeBlock.of("onClick = %L", onClick(child.actions))),
                                iconCall(icon.imageVectorHolder, icon.tint, modifierArg(child)),
                            )
                        )
                    } else actions.add(generate(child))
                }
                call(
                    ComposeNames.BottomAppBar,
                    listOfNotNull(
                        CodeBlock.of("actions = %L", lambda(actions.build())),
                        modifier,
                        if (trait.showFab) {
                            // The floating action button has an empty onClick and shows FAB_ICON;
                            // with showFab false the argument is left out.
                            CodeBlock.of(
                                "floatingActionButton = %L",
                                lambda(
                                    call(
                                        ComposeNames.FloatingActionButton,
                                        listOf(CodeBlock.of("onClick = {}")),
                                        CodeBlock.of("%M(%L, contentDescription = null)\n", ComposeNames.Icon, iconExpression(FAB_ICON)),
                                    )
                                ),
                            )
                        } else null,
                    ),
                )
            }

            is MapTrait -> CodeBlock.builder()
                .add(
                    "// Map at %L, %L (zoom %L, %L, %L markers): needs a maps library; shown as a box.\n",
                    trait.latitude, trait.longitude, trait.zoom, trait.mapType, trait.numMarkers,
                )
                .add(
                    call(
                        ComposeNames.Box,
                        listOf(modifier ?: arg("modifier", "Modifier"), arg("contentAlignment", "Alignment.Center")),
                        CodeBlock.of("%M(text = %S)\n", ComposeNames.Text, "Map ${trait.latitude}, ${trait.longitude}"),
                    )
                ).build()

            is LottieAnimationTrait -> CodeBlock.builder()
                .add(
                    "// Lottie animation %L (loop %L, speed %L): needs a Lottie library; shown as an empty box.\n",
                    trait.blobInfoWrapper?.fileName ?: trait.url.asCodeExpression().replace("\n", " "), trait.loop, trait.speed,
                )
                .add(call(ComposeNames.Box, listOf(modifier ?: arg("modifier", "Modifier"))))
                .build()

            else -> CodeBlock.of("// %L: no code for this component yet\n", trait.iconText())
        }
    }

    /** A container call: its children as content, or just the call for a Box with none (a Column or Row needs its content). */
    private fun container(member: com.squareup.kotlinpoet.MemberName, args: List<CodeBlock>, node: ComposeNode): CodeBlock =
        if (node.children.isEmpty() && member == ComposeNames.Box) {
            // With no other argument, modifier = Modifier is passed, so the call is Box(modifier =
            // Modifier) rather than Box().
            call(member, args.ifEmpty { listOf(arg("modifier", "Modifier")) })
        } else {
            // Each child goes through generate, so its visibility and its own children are handled
            // the same way.
            call(member, args, CodeBlock.builder().apply { node.children.forEach { add(generate(it)) } }.build())
        }

    /** The `items(n) { … }` of each child of a lazy list: a fixed number of copies, as the canvas shows. */
    private fun lazyItems(node: ComposeNode, count: Int): CodeBlock = CodeBlock.builder().apply {
        // Every child, whatever its source, becomes its own items(count) block: two children with
        // count 3 give two blocks of three copies each.
        node.children.forEach { child ->
            val source = child.lazyListChildParams.value
            if (source is LazyListChildParams.DynamicItemsSource) {
                // Dynamic children are noted with the id of their source node; the generated code
                // still repeats the fixed count.
                add("// Items of %L: the designed number of copies until a data source is bound.\n", source.composeNodeId)
            }
            beginControlFlow("items(%L)", count)
            add(generate(child))
            endControlFlow()
        }
    }.build()

    /** `member(args)` or `member(args) { content }`, on one line when short, else one argument a line. */
    private fun call(member: com.squareup.kotlinpoet.MemberName, args: List<CodeBlock>, content: CodeBlock? = null): CodeBlock {
        val builder = CodeBlock.builder()
        val oneLine = args.joinToString(", ")
        // Three layouts. Content but no arguments gives Member { … } with no parentheses.
        // Arguments that fit in MAX_LINE together with the member's name, and hold no newline,
        // stay on one line. Otherwise each argument goes on its own indented line with a trailing
        // comma; ⇥ and ⇤ are KotlinPoet's indent and unindent.
        when {
            args.isEmpty() && content != null -> builder.add("%M", member)
            // The length is measured on the rendered text of the arguments. A multi-line argument,
            // such as a long modifier chain, always forces the one-per-line layout.
            oneLine.length + member.simpleName.length <= MAX_LINE && '\n' !in oneLine -> builder.add("%M(%L)", member, args.joinToCode())
            else -> {
                builder.add("%M(\n⇥", member)
                args.forEach { builder.add("%L,\n", it) }
                builder.add("⇤)")
            }
        }
        // Content goes inside braces, one level deeper.
        if (content != null) builder.add(" {\n⇥").add(content).add("⇤}")
        // Every call ends with a newline, so calls added one after another land on separate lines.
        return builder.add("\n").build()
    }

    // The arguments stay CodeBlocks instead of joined strings, so members written with %M and %T
    // inside them are still emitted as members, with their imports.
    private fun List<CodeBlock>.joinToCode(): CodeBlock = CodeBlock.builder().apply {
        this@joinToCode.forEachIndexed { i, block -> if (i > 0) add(", "); add(block) }
    }.build()

    // An empty body gives {} rather than braces around an empty indented block.
    private fun lambda(body: CodeBlock): CodeBlock =
        if (body.isEmpty()) CodeBlock.of("{}") else CodeBlock.builder().add("{\n⇥").add(body).add("⇤}").build()

    // The value passes through raw, so every argument built here records the imports its text
    // needs.
    private fun arg(name: String, rawCode: String): CodeBlock = CodeBlock.of("%L = %L", name, raw(rawCode))

    /** `modifier = Modifier.a().b()`, one call a line when long; null when no modifier applies here. */
    private fun modifierArg(node: ComposeNode): CodeBlock? {
        // The parent's scope lets the modifiers write code that depends on sitting inside a Column
        // or Row.
        val parent = parentScopeOf(node)
        // A chain that is just Modifier applies nothing, so no modifier argument is written at
        // all.
        val chain = node.modifierList.toCodeChain(parent).takeIf { it != "Modifier" } ?: return null
        // Chains up to 45 characters, half of MAX_LINE, stay on one line.
        if (chain.length <= MAX_LINE / 2) return arg("modifier", chain)
        // Called only to record the imports of the whole chain; the long form below is built from
        // the single calls.
        raw(chain)
        // Only visible modifiers with non-empty code are written, each on its own indented line
        // after Modifier.
        val calls = node.modifierList.filter { it.visible.value }.map { it.toCode(parent) }.filter { it.isNotEmpty() }
        return CodeBlock.builder().add("modifier = Modifier⇥").apply { calls.forEach { add("\n%L", it) } }.add("⇤").build()
    }

    /** `var name by remember { initial }`. */
    private fun stateVariable(name: String, initial: CodeBlock): CodeBlock {
        // A var … by delegate over a State needs the getValue and setValue imports.
        record("androidx.compose.runtime" to "getValue", "androidx.compose.runtime" to "setValue")
        return CodeBlock.of("var %L by %M { %L }\n", name, ComposeNames.remember, initial)
    }

    // Without a holder the Icon shows the Outlined Photo placeholder with a null
    // contentDescription; a set holder's name becomes the description. tint is written only when
    // set.
    private fun iconCall(holder: ImageVectorHolder?, tint: AssignableProperty?, modifier: CodeBlock?): CodeBlock =
        call(
            ComposeNames.Icon,
            listOfNotNull(
                CodeBlock.of("imageVector = %L", holder?.let { iconExpression(it) } ?: iconExpression("Outlined", PLACEHOLDER_IMAGE)),
                arg("contentDescription", holder?.let { "\"${it.name}\"" } ?: "null"),
                modifier,
                tint?.let { arg("tint", it.asCodeExpression()) },
            ),
        )

    /** `Icons.Style.Name` of [holder] with the icon's extension imported. */
    private fun iconExpression(holder: ImageVectorHolder): CodeBlock =
        iconExpression((holder as? Enum<*>)?.let { it::class.simpleName } ?: "Outlined", holder.name)

    // The icon goes through ComposeNames.icon as a member, so its import is recorded: style
    // "Filled" and name "Add" write Icons.Filled.Add.
    private fun iconExpression(style: String, name: String): CodeBlock =
        CodeBlock.of("%T.%L.%M", ComposeNames.Icons, style, ComposeNames.icon(style, name))

    /** The click lambda of [actions]: `{}` with none, one line for a single call. */
    private fun onClick(actions: List<Action>): CodeBlock {
        val statements = actions.map { actionCode(it) }
        return when {
            statements.isEmpty() -> CodeBlock.of("{}")
            // A single statement that is a comment is kept out of the one-line form, since { // …
            // } would comment out the closing brace; it gets the multi-line lambda like two or
            // more statements do.
            statements.size == 1 && !statements[0].toString().startsWith("//") -> CodeBlock.of("{ %L }", statements[0])
            else -> lambda(CodeBlock.builder().apply { statements.forEach { add("%L\n", it) } }.build())
        }
    }

    // A NavigateTo first looks for a route the context already has for the screen id. Failing
    // that, it looks for a project screen with that id, named through routeName ("Home screen"
    // gives Routes.HomeScreen), and otherwise writes a comment. Firestore and other actions also
    // become comments.
    private fun actionCode(action: Action): CodeBlock = when (action) {
        is ShowMessaging.Snackbar -> {
            // The launched call uses scope and snackbarHostState, which this class does not
            // declare; the flag tells the context that a coroutine scope is needed. A dry run
            // leaves the flag alone.
            if (!dryRun) context.usesCoroutineScope = true
            CodeBlock.of("scope.%M { snackbarHostState.showSnackbar(%L) }", ComposeNames.launch, raw(stringExpression(action.message)))
        }
        is Navigation.NavigateTo -> context.screenRoutes[action.screenId]
            ?.let { CodeBlock.of("navigate(%T.%L)", ClassName(context.packageName, "Routes"), it) }
            ?: project.screenHolder.screens.firstOrNull { it.id == action.screenId }
                ?.let { CodeBlock.of("navigate(%T.%L)", ClassName(context.packageName, "Routes"), routeName(it.name)) }
            ?: CodeBlock.of("// Navigate to: no screen chosen")
        // Back is a member of the same Routes class in the generated package.
        Navigation.NavigateBack -> CodeBlock.of("navigate(%T.Back)", ClassName(context.packageName, "Routes"))
        is FirestoreAction -> CodeBlock.of("// %L (%L): Firestore is not part of the generated app", action.name, action.collectionId ?: "no collection")
        else -> CodeBlock.of("// %L: not part of the generated app", action.name)
    }

    /** A String expression of [property]: its literal, or its value as text. */
    private fun stringExpression(property: AssignableProperty): String =
        if (property is StringProperty) property.asCodeExpression() else "${property.asCodeExpression()}.toString()"

    // A chosen arrangement wins over spacedBy. With none and a spacing of 8 the text is
    // Arrangement.spacedBy(8.0.dp), since a Float prints with its decimal. Both null gives null,
    // and the argument is left out.
    private fun verticalArrangement(wrapper: ArrangementVerticalWrapper?, spacedByDp: Float?): String? =
        wrapper?.let { "Arrangement.${it.codeName}" } ?: spacedByDp?.let { "Arrangement.spacedBy($it.dp)" }

    private fun horizontalArrangement(wrapper: ArrangementHorizontalWrapper?, spacedByDp: Float?): String? =
        wrapper?.let { "Arrangement.${it.codeName}" } ?: spacedByDp?.let { "Arrangement.spacedBy($it.dp)" }

    /** [code] as it is, after recording the imports it needs. */
    private fun raw(code: String): String {
        // The code comes back unchanged, so raw can wrap any expression inline; only outside a dry
        // run does the context look for imports in it.
        if (!dryRun) context.requireImportsFor(code)
        return code
    }

    private fun record(vararg imports: Pair<String, String>) {
        // Imports are given as (package, name) pairs; a dry run records none.
        if (!dryRun) context.imports += imports
    }

    // Column and Row parents give the marker scopes; a root node or any other parent gives
    // ParentScope.Other.
    private fun parentScopeOf(node: ComposeNode): ParentScope = when (node.parentNode?.trait?.value) {
        is ColumnTrait -> ParentScope.InColumn(CODE_COLUMN_SCOPE)
        is RowTrait -> ParentScope.InRow(CODE_ROW_SCOPE)
        else -> ParentScope.Other
    }

    companion object {
        /**
         * call compares the joined arguments plus the member's name with this limit; modifierArg
         * keeps chains on one line up to half of it.
         */
        private const val MAX_LINE = 90

        /** The Outlined icon shown where an image or custom asset would be. */
        private const val PLACEHOLDER_IMAGE = "Photo"
        /**
         * The icon of the BottomAppBar's floating action button.
         */
        private val FAB_ICON: ImageVectorHolder = io.zaltabex.presentation.view.icons.materialicons.Filled.Add

        /**
         * Scopes that only say "inside a Column/Row" to [io.zaltabex.domain.model.modifier.ModifierWrapper.toCode],
         * which never calls them; code generation has no composition to take real ones from.
         */
        private val CODE_COLUMN_SCOPE: ColumnScope = markerScope()
        private val CODE_ROW_SCOPE: RowScope = markerScope()

        /**
         * A java.lang.reflect.Proxy can only implement interfaces, which ColumnScope and RowScope
         * are. It answers toString with the type's name and equals by identity. Any other call
         * throws UnsupportedOperationException, so a modifier that used the scope itself would
         * fail during generation.
         */
        private inline fun <reified T> markerScope(): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
                when (method.name) {
                    "toString" -> T::class.simpleName
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args?.firstOrNull()
                    else -> throw UnsupportedOperationException("${T::class.simpleName} of generated code")
                }
            } as T
    }
}

/** The `Routes` constant name of a screen named [screenName]. */
internal fun routeName(screenName: String): String = screenName.toIdentifier(upperFirst = true)

/** [this] as a Kotlin identifier: its words without accents joined in camel case, never empty nor starting with a digit. */
internal fun String.toIdentifier(upperFirst: Boolean): String {
    // NFD splits accented letters into a base letter and combining marks, which are then removed:
    // "Menú" becomes "Menu".
    val plain = java.text.Normalizer.normalize(this, java.text.Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
    // Any run of characters other than ASCII letters and digits separates words: "mis pedidos-2"
    // gives mis, pedidos and 2.
    val words = plain.split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
    // Only each word's first letter changes case: "HTTP client" with upperFirst false gives
    // hTTPClient.
    val joined = words.mapIndexed { i, word ->
        if (i == 0 && !upperFirst) word.replaceFirstChar { it.lowercaseChar() } else word.replaceFirstChar { it.uppercaseChar() }
    }.joinToString("")
    // A name with no letters or digits left, or an empty one, becomes Item or item.
    val name = joined.ifEmpty { if (upperFirst) "Item" else "item" }
    // A leading digit gets an underscore ("2 step" gives _2Step); an exact keyword gets Value
    // appended ("class" gives classValue).
    return if (name.first().isDigit()) "_$name" else if (name in KOTLIN_KEYWORDS) "${name}Value" else name
}

/**
 * All lowercase, so only lower-first names can match: upperFirst output such as Class is never
 * changed.
 */
private val KOTLIN_KEYWORDS = setOf(
    "as", "break", "class", "continue", "do", "else", "false", "for", "fun", "if", "in", "interface", "is", "null",
    "object", "package", "return", "super", "this", "throw", "true", "try", "typealias", "typeof", "val", "var", "when", "while",
)
