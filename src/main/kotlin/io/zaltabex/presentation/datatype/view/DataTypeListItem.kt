/*
 * Draws one lazy-list row, mapping the row's item back to its position in the full list so focus
 * is tracked by full-list position.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.datatype.DataType

class DataTypeListItem(
  private val items: List<DataType>,
  private val dataTypes: List<DataType>,
  private val dataTypeFocusedIndex: Int?,
  private val onFocusedIndexUpdated: (Int) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val dataType = items[index]
    // indexOf gives the first equal element's position, or -1 if absent, so with a focused index
    // of 0 or more an unlisted item stays unfocused.
    val position = dataTypes.indexOf(dataType)
    val focused = dataTypeFocusedIndex != null && position == dataTypeFocusedIndex
    // Reports this row's position in the full list when it gains focus
    val onFocused = remember(onFocusedIndexUpdated, position) {
      { onFocusedIndexUpdated(position) }
    }
    DataTypeRow(
      dataType = dataType,
      focused = focused,
      onFocused = onFocused,
    )
  }
}
