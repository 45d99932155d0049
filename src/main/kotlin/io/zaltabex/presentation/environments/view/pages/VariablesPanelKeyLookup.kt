package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.EnvironmentVariable

// Maps an item index to the key of the item at that index.
class VariablesPanelKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<EnvironmentVariable?>
) : (Int) -> Any? {
    /**
     * The index must be within items. A null entry is passed to key unchanged.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
