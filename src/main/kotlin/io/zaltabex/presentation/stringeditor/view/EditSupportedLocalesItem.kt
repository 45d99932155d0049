/*
 * Draws one selectable row of a locale list, reading and toggling membership in a shared set of
 * selected locales. A row's look depends on three things: whether its locale is the default,
 * whether it is in the set, and whether the pointer hovers over it. Non-default rows react to both
 * a row click and a checkbox change, and each of these hands the shared state to a small callback
 * object. The default locale's row is dimmed, takes no clicks and shows a label where the checkbox
 * would be.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.zaltabex.Res
import io.zaltabex.default_locale_label
import io.zaltabex.domain.model.project.string.ResourceLocale

import org.jetbrains.compose.resources.stringResource

/**
 * Holds the list contents and the shared selection state, so one instance can render any row by
 * index. Every row reads and writes the same selectedLocales, so a change made from one row
 * recomposes all rows that read it.
 */
class EditSupportedLocalesItem(
    private val items: List<ResourceLocale>,
    private val defaultLocale: ResourceLocale,
    private val selectedLocales: MutableState<Set<ResourceLocale>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie inside items, or the lookup throws.
        val resourceLocale = items[index]
        val isChecked = selectedLocales.value.contains(resourceLocale)
        val isDefaultLocale = resourceLocale == defaultLocale

        val interaction = remember { MutableInteractionSource() }
        val isHovered by interaction.collectIsHoveredAsState()

        // The when picks the first match, so default outranks checked and checked outranks
        // hovered. For example, a checked, hovered row gets inverseSurface, and the default row
        // keeps surfaceContainer whether or not it is selected. The colour fades to its new value
        // over 80 ms.
        val itemBg by animateColorAsState(
            targetValue = when {
                isDefaultLocale -> MaterialTheme.colorScheme.surfaceContainer
                isChecked -> MaterialTheme.colorScheme.inverseSurface
                isHovered -> MaterialTheme.colorScheme.surfaceContainer
                else -> MaterialTheme.colorScheme.surface
            },
            animationSpec = tween(80),
        )

        // clip comes before background so the fill gets the rounded corners. hoverable and
        // clickable share one interaction source, which is also the source isHovered reads from.
        // padding comes last, so the padded area is still part of the click and hover target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(7.dp))
                .background(itemBg)
                .border(
                    width = 0.5.dp,
                    color = if (isChecked) {
                        MaterialTheme.colorScheme.inverseSurface
                    } else {
                        MaterialTheme.colorScheme.outlineVariant
                    },
                    shape = RoundedCornerShape(7.dp)
                )
                .hoverable(interaction)
                .run {
                    if (!isDefaultLocale) {
                        // Keyed on isChecked because the toggle is built with isSelected. Without
                        // that key, a click after the first would reuse the stale flag.
                        val onClick = remember(selectedLocales, isChecked, resourceLocale) {
                            EditSupportedLocalesToggle(
                                isSelected = isChecked,
                                locale = resourceLocale,
                                selectedLocales = selectedLocales,
                            )
                        }
                        clickable(
                            interactionSource = interaction,
                            indication = null, // no ripple
                            onClick = onClick,
                        )
                    }
                    else alpha(0.6f) // the default locale is shown dimmed
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A missing flag becomes empty text, but the fixed 36 dp width stays, so names line up
            // across rows.
            Text(
                text = resourceLocale.flagEmoji ?: "",
                modifier = Modifier.width(36.dp),
                style = MaterialTheme.typography.titleMedium,
            )

            // weight(1f) gives the text column all the leftover width, which pushes the label or
            // checkbox to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(resourceLocale.displayNameResource),
                    color = if (isChecked)
                        MaterialTheme.colorScheme.inverseOnSurface
                    else
                        MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                // On a checked row the code line uses the inverse colour at 60% alpha, so it stays
                // readable on the dark fill.
                Text(
                    text = resourceLocale.languageCode,
                    color =
                        if (isChecked)
                            MaterialTheme.colorScheme.inverseOnSurface.copy(
                                alpha = 0.6f
                            ) else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }

            // The default row gets a label instead of a checkbox, so it offers no way to change
            // its selection at all.
            if (isDefaultLocale) Text(
                text = stringResource(Res.string.default_locale_label),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
            ) else {
                // Not keyed on isChecked because EditSupportedLocalesCheckChange is not given it, so
                // toggling does not need a new instance.
                val setSelectedLocales = remember(selectedLocales, resourceLocale) {
                    EditSupportedLocalesCheckChange(
                        locale = resourceLocale,
                        selectedLocales = selectedLocales,
                    )
                }
                Checkbox(
                    checked = isChecked,
                    onCheckedChange = setSelectedLocales
                )
            }
        }
    }
}
