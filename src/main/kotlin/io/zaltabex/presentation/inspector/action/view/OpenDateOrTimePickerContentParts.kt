/*
 * Supplies three reusable composable icon slots, two drawing the outlined Numbers icon and one the
 * outlined Output icon, all through ZaltaBexIcon with no content description.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material.icons.outlined.Output
import androidx.compose.runtime.Composable
import io.zaltabex.ui.icon.ZaltaBexIcon

/**
 * Shared icon content used by the date or time picker action content.
 */
object OpenDateOrTimePickerContentParts {
    /**
     * Draws the same icon as numbersIcon2, but each property holds its own lambda instance,
     * created once when the object initializes.
     */
    internal val numbersIcon1: @Composable () -> Unit = {
        ZaltaBexIcon(imageVector = Icons.Outlined.Numbers, contentDescription = null)
    }

    internal val numbersIcon2: @Composable () -> Unit = {
        ZaltaBexIcon(imageVector = Icons.Outlined.Numbers, contentDescription = null)
    }

    /**
     * Internal visibility limits these lambdas to the same module.
     */
    internal val outputIcon: @Composable () -> Unit = {
        ZaltaBexIcon(imageVector = Icons.Outlined.Output, contentDescription = null)
    }
}
