/*
 * Immutable carrier for four per-corner Dp values, implementing CornerValueHolder with data-class
 * equality and copy.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.ui.unit.Dp

import io.zaltabex.domain.model.parameter.wrapper.CornerValueHolder

data class CornerValueHolderImpl(
    override val topStart: Dp,
    override val topEnd: Dp,
    override val bottomEnd: Dp,
    override val bottomStart: Dp,
) : CornerValueHolder
