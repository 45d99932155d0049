package io.zaltabex.presentation.environments.view.pages

import io.zaltabex.domain.model.project.environment.EnvironmentVariable

// Maps an item index to the content type of the item at that index.
class VariablesPanelContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<EnvironmentVariable?>
) : (Int) -> Any? {
    /**
     * An index outside items throws. A null entry reaches contentType as is.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
