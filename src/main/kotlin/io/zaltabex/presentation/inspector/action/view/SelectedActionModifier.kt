package io.zaltabex.presentation.inspector.action.view

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.action.Action

/**
 * Highlights a row of the action list when [actionInEdit] is set and [isSelected] says the row is
 * that action.
 */
fun Modifier.selectedActionModifier(
    actionInEdit: Action?,
    isSelected: () -> Boolean,
): Modifier = composed {
    if (actionInEdit != null && isSelected()) {
        background(
            color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.6f),
            shape = RoundedCornerShape(6.dp),
        )
    } else {
        this
    }
}
