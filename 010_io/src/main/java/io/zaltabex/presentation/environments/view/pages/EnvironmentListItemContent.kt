package io.zaltabex.presentation.environments.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.project.environment.Environment

/**
 * Draws one row of the environment list for the item at index it. Rows come from items, but the
 * delete check counts environments, so the two lists may differ.
 */
class EnvironmentListItemContent(
    private val items: List<Environment>,
    private val selectedId: String?,
    private val activeId: String?,
    private val onSelect: (String) -> Unit,
    private val onSetActive: (String) -> Unit,
    private val environments: List<Environment>,
    private val onDelete: (String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        interceptedReceiver: LazyItemScope,
        it: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // The parameter is shadowed so the checks below can add change bits to it.
        var `$changed` = `$changed`
        sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 0b0110 track the receiver. If neither bit is set, the composer is asked, which sets
        // 0b0100 for changed or 0b0010 for unchanged.
        if (`$changed` and 0b0110 == 0) {
            val tmp0 = `$changed`
            `$changed` = tmp0 or
                if (`$composer`.changed(interceptedReceiver)) {
                    0b0100
                } else {
                    0b0010
                }
        }
        // The same check for the index, shifted four bits: 0b00100000 means changed and 0b00010000
        // means unchanged.
        if (`$changed` and 0b00110000 == 0) {
            val tmp0_0 = `$changed`
            `$changed` = tmp0_0 or
                if (`$composer`.changed(it)) {
                    0b00100000
                } else {
                    0b00010000
                }
        }
        // The body is skipped only when both arguments are flagged unchanged, bit 7 is set and bit
        // 0 is clear (masked value 0b10010010). Otherwise shouldExecute decides.
        if (`$composer`.shouldExecute(`$changed` and 0b10010011 != 0b10010010, `$changed` and 0b0001)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    `$changed`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // it must be a valid index into items; otherwise this throws before any row is drawn.
            val item = items[it]

            // This group is closed by endReplaceGroup below on the same path. Returning early
            // between the two would leave it open.
            `$composer`.startReplaceGroup(803062140)
            sourceInformation(
                `$composer`,
                "CN(env)*147@6695L20,142@6420L2603:DevEnvironmentsScreen.kt#i4a5vg",
            )
            // Selected and active are separate, so one row can be both.
            val isSelected = item.id == selectedId
            val isActive = item.id == activeId
            val rowModifier =
                Modifier.fillMaxWidth().run {
                    if (isSelected) {
                        background(MaterialTheme.colorScheme.surfaceContainer)
                    } else {
                        background(Color.Transparent)
                    }
                }
            // Each remember is keyed on its callback and the item, so a new handler is built only
            // when one of them changes.
            Row(
                rowModifier.clickable(
                    onClick = remember(onSelect, item) { SelectEnvironment(onSelect, item) }
                ).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Active indicator
                IconButton(
                    onClick = remember(onSetActive, item) {
                        SetActiveEnvironment(onSetActive, item)
                    },
                    modifier = Modifier.size(20.dp),
                    content = {
                        if (isActive) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = "Active",
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(14.dp),
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Outlined.RadioButtonUnchecked,
                                contentDescription = "Set as active",
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.size(14.dp),
                            )
                        }
                    },
                )

                Spacer(modifier = Modifier.width(6.dp))

                Text(
                    text = item.name,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight =
                        if (isSelected) {
                            FontWeight.SemiBold
                        } else {
                            FontWeight.Normal
                        },
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )

                if (isActive) {
                    Text(
                        "default",
                        style = MaterialTheme.typography.labelSmall,
                        fontSize = 9.sp,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }

                // Delete button (only for the selected one when there are multiple)
                if (isSelected && environments.size > 1) {
                    IconButton(
                        onClick = remember(onDelete, item) {
                            DeleteEnvironment(onDelete, item)
                        },
                        modifier = Modifier.size(20.dp),
                        content = {
                            Icon(
                                imageVector = Icons.Default.Delete,
                                contentDescription = "Delete",
                                modifier = Modifier.size(14.dp),
                            )
                        },
                    )
                }
            }
            `$composer`.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the row from the previous pass stays as it was.
            `$composer`.skipToGroupEnd()
        }
    }
}
