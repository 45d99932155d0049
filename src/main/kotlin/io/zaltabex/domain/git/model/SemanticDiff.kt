/*
 * Compares two project snapshots for a merge, then applies a chosen side per item. compareProjects
 * matches screens and components by id across both snapshots. Screens found on both sides are
 * compared through their compose-node trees, while components found on both sides are compared
 * only by name. buildNodeDiffs lists a whole tree that exists on one side, and diffNodes walks two
 * matched trees child by child. buildResolvedProject reads each diff's resolution and edits the
 * "ours" project's screen and component lists in place to adopt the "theirs" state where that side
 * was chosen.
 */
package io.zaltabex.domain.git.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.component.Component

/**
 * Compare two project snapshots from different branches and produce a semantic diff
 * at screen / component / node level.
 *
 * [ours]  is the current working tree (our branch).
 * [theirs] is the incoming branch being merged.
 */
fun compareProjects(
    ours: Project,
    theirs: Project,
): SemanticProjectDiff {
    // The two passes share no state, and each returns only the items that differ.
    val screenDiffs = compareScreens(ours, theirs)
    val componentDiffs = compareComponents(ours, theirs)
    return SemanticProjectDiff(screenDiffs, componentDiffs)
}

// ── Screen comparison ─────────────────────────────────────────────────────────

private fun compareScreens(
    ours: Project,
    theirs: Project,
): List<ScreenDiff> {
    // associateBy keeps the last screen when ids repeat, so a duplicated id is compared as a
    // single screen.
    val ourScreens = ours.screenHolder.screens.associateBy { it.id }
    val theirScreens = theirs.screenHolder.screens.associateBy { it.id }
    // Adding one Set to another keeps insertion order, so ids from ours come first and ids seen
    // only in theirs follow; this fixes the order of the returned diffs.
    val allIds = (ourScreens.keys + theirScreens.keys).toSet()

    return allIds.mapNotNull { id ->
        val ourScreen = ourScreens[id]
        val theirScreen = theirScreens[id]
        when {
            // A screen present only in ours is ADDED, and its whole node tree is listed as added,
            // starting with the root at depth 0.
            ourScreen != null && theirScreen == null -> ScreenDiff(
                id,
                ourScreen.name,
                ChangeKind.ADDED,
                ourScreen,
                null,
                buildNodeDiffs(ourNode = ourScreen.rootNode.value, theirNode = null),
            )
            // A screen present only in theirs is DELETED, relative to the branch being merged in.
            ourScreen == null && theirScreen != null -> ScreenDiff(
                id,
                theirScreen.name,
                ChangeKind.DELETED,
                null,
                theirScreen,
                buildNodeDiffs(ourNode = null, theirNode = theirScreen.rootNode.value),
            )
            ourScreen != null && theirScreen != null -> {
                // Only the children of the two root nodes are compared; the roots' own trait and
                // label are not checked.
                val nodeDiffs = diffNodes(ourScreen.rootNode.value, theirScreen.rootNode.value)
                // A screen on both sides with no node differences yields null and is dropped by
                // mapNotNull, and screen names are not compared, so a rename alone produces no
                // entry.
                if (nodeDiffs.isNotEmpty()) ScreenDiff(
                    id,
                    ourScreen.name,
                    ChangeKind.MODIFIED,
                    ourScreen,
                    theirScreen,
                    nodeDiffs,
                ) else null
            }
            else -> null
        }
    }
}

// ── Component comparison ──────────────────────────────────────────────────────

private fun compareComponents(
    ours: Project,
    theirs: Project,
): List<ComponentDiff> {
    val ourComps = ours.componentHolder.components.associateBy { it.id }
    val theirComps = theirs.componentHolder.components.associateBy { it.id }
    // Ordering matches the screen pass: ids from ours come first.
    val allIds = (ourComps.keys + theirComps.keys).toSet()

    return allIds.mapNotNull { id ->
        val ours_ = ourComps[id]
        val theirs_ = theirComps[id]
        when {
            ours_ != null && theirs_ == null -> ComponentDiff(id, ours_.name, ChangeKind.ADDED, ours_, null)
            ours_ == null && theirs_ != null -> ComponentDiff(id, theirs_.name, ChangeKind.DELETED, null, theirs_)
            ours_ != null && theirs_ != null -> {
                // A component on both sides is MODIFIED only when the names differ, and the entry
                // keeps ours' name; any other difference yields null and is dropped.
                if (ours_.name != theirs_.name) ComponentDiff(
                    id,
                    ours_.name,
                    ChangeKind.MODIFIED,
                    ours_,
                    theirs_,
                ) else null
            }
            else -> null
        }
    }
}

// ── Node-level tree comparison ────────────────────────────────────────────────

/**
 * Build the node diffs for a snapshot that is unique to "ours" or "theirs".
 * When only [ourNode] is given, all of ours are ADDED.
 * Otherwise the nodes are reported as DELETED.
 */
private fun buildNodeDiffs(
    ourNode: ComposeNode?,
    theirNode: ComposeNode?,
    depth: Int = 0,
): List<NodeDiff> {
    if (ourNode == null && theirNode == null) return emptyList()

    val diffs = mutableListOf<NodeDiff>()

    // The node exists only on one side
    val side = if (ourNode != null && theirNode == null) ChangeKind.ADDED else ChangeKind.DELETED
    // The side is ADDED when only ourNode is set and DELETED otherwise; the callers always pass
    // exactly one non-null node, so the !! holds.
    val node = ourNode ?: theirNode!!

    // componentType is the trait's class simple name minus a trailing "Trait", e.g. a class named
    // ButtonTrait gives "Button"; a class without a simple name gives "".
    diffs += NodeDiff(
        label = node.labelExposed,
        componentType = node.trait.value::class.simpleName?.removeSuffix("Trait") ?: "",
        kind = side,
        depth = depth,
    )

    // Recurse into children
    node.children.forEach { child ->
        val childOurs = ourNode?.let { child }
        // let yields the child only when that parent side is set, so every descendant keeps its
        // parent's side and the kind stays the same down the tree.
        val childTheirs = theirNode?.let { child }
        // Depth grows by one per level: the root is 0, its children 1 and its grandchildren 2.
        diffs += buildNodeDiffs(childOurs, childTheirs, depth + 1)
    }

    return diffs
}

/**
 * Diff the subtrees below two corresponding nodes.
 * Children are matched by their [ComposeNode.id].
 */
private fun diffNodes(
    ours: ComposeNode,
    theirs: ComposeNode,
    depth: Int = 0,
): List<NodeDiff> {
    // Entries are appended in pre-order, so a child's own entry comes before the entries of its
    // descendants.
    val diffs = mutableListOf<NodeDiff>()

    // ── Match children of both sides by id ───────────────────────────
    val ourChildren = ours.children
    val theirChildren = theirs.children
    val ourChildById = ourChildren.associateBy { it.id }
    val theirChildById = theirChildren.associateBy { it.id }
    // Children are matched by id, and duplicate ids within one child list collapse to the last
    // child.
    val allChildIds = (ourChildById.keys + theirChildById.keys).toSet()

    for (childId in allChildIds) {
        val ourChild = ourChildById[childId]
        val theirChild = theirChildById[childId]
        when {
            // A child present only in ours gives a single ADDED entry; unlike buildNodeDiffs, its
            // descendants are not listed.
            ourChild != null && theirChild == null -> {
                diffs += NodeDiff(
                    label = ourChild.labelExposed,
                    componentType = ourChild.trait.value::class.simpleName?.removeSuffix("Trait") ?: "",
                    kind = ChangeKind.ADDED,
                    depth = depth,
                )
            }
            // Likewise, a child present only in theirs gives one DELETED entry at this depth.
            ourChild == null && theirChild != null -> {
                diffs += NodeDiff(
                    label = theirChild.labelExposed,
                    componentType = theirChild.trait.value::class.simpleName?.removeSuffix("Trait") ?: "",
                    kind = ChangeKind.DELETED,
                    depth = depth,
                )
            }
            // Matched children are always recursed into, and their entries sit at depth+1.
            // Example: ours has children A(id 1) and B(id 2), theirs has A(id 1, other label) and
            // C(id 3); the result is A MODIFIED at 0, then A's subtree diffs at 1, then B ADDED at
            // 0, then C DELETED at 0.
            ourChild != null && theirChild != null -> {
                // Check if this specific node changed (trait or label)
                val traitChanged = ourChild.trait.value::class != theirChild.trait.value::class
                // Traits are compared by class only, so two traits of the same class with
                // different values count as unchanged.
                val labelChanged = ourChild.labelExposed != theirChild.labelExposed

                if (traitChanged || labelChanged) {
                    // The MODIFIED entry takes its label and type from ours.
                    diffs += NodeDiff(
                        label = ourChild.labelExposed,
                        componentType = ourChild.trait.value::class.simpleName?.removeSuffix("Trait") ?: "",
                        kind = ChangeKind.MODIFIED,
                        depth = depth,
                    )
                }

                // Recurse into children regardless
                diffs += diffNodes(ourChild, theirChild, depth + 1)
            }
        }
    }

    return diffs
}

/**
 * Build a merged [Project] by applying every diff resolved to "theirs" over [ours].
 *
 * Resolution rules:
 * - [DiffSide.OURS]: keep "ours" version
 * - [DiffSide.THEIRS]: use "theirs" version
 * - null: keep "ours" version
 */
fun buildResolvedProject(
    base: Project,
    diff: SemanticProjectDiff,
    ours: Project,
    theirs: Project,
): Project {
    // resolved refers to the same object as ours, so every edit below changes the caller's ours
    // project itself.
    var resolved = ours

    // ── Resolve screen diffs ─────────────────────────────────────────────
    for (sd in diff.screenDiffs) {
        when (sd.resolution) {
            // An unresolved diff and one resolved to OURS both leave the item as it is in ours.
            DiffSide.OURS, null -> { /* ours already in resolved */ }
            DiffSide.THEIRS -> {
                val screens = resolved.screenHolder.screens
                // The index is taken before this diff's edit, and only the MODIFIED branch reads
                // it.
                val existingIdx = screens.indexOfFirst { it.id == sd.id }
                when (sd.kind) {
                    ChangeKind.ADDED -> {
                        // ADDED means the screen exists only in ours, so choosing theirs removes
                        // it.
                        screens.removeAll { it.id == sd.id }
                    }
                    ChangeKind.DELETED -> {
                        // DELETED means the screen exists only in theirs, so choosing theirs
                        // appends that screen at the end of the list.
                        theirs.screenHolder.screens.find { it.id == sd.id }?.let {
                            screens.add(it)
                        }
                    }
                    ChangeKind.MODIFIED -> {
                        // If ours holds no screen with this id, nothing is replaced or added.
                        if (existingIdx >= 0) {
                            theirs.screenHolder.screens.find { it.id == sd.id }?.let {
                                // The replacement keeps the screen's position in ours' list.
                                screens[existingIdx] = it
                            }
                        }
                    }
                }
            }
        }
    }

    // ── Resolve component diffs ────────────────────────────────────────
    for (cd in diff.componentDiffs) {
        when (cd.resolution) {
            DiffSide.OURS, null -> { /* ours already in resolved */ }
            DiffSide.THEIRS -> {
                val comps = resolved.componentHolder.components
                when (cd.kind) {
                    // The same rules apply as for screens: choosing theirs for an ADDED component
                    // drops ours' copy.
                    ChangeKind.ADDED -> comps.removeAll { it.id == cd.id }
                    ChangeKind.DELETED -> {
                        theirs.componentHolder.components
                            .find { it.id == cd.id }?.let { comps.add(it) }
                    }
                    ChangeKind.MODIFIED -> {
                        // Unlike the screen pass, the index is looked up only here, immediately
                        // before the replacement.
                        val idx = comps.indexOfFirst { it.id == cd.id }
                        if (idx >= 0) {
                            theirs.componentHolder.components
                                .find { it.id == cd.id }?.let { comps[idx] = it }
                        }
                    }
                }
            }
        }
    }

    // The returned project is ours itself, now edited.
    return resolved
}
