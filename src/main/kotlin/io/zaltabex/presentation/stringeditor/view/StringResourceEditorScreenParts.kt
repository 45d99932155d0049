/*
 * Holds reusable composable lambdas for a string-resource editor screen: chip contents, icons,
 * dialog titles, button labels and text-field placeholders. Each lambda reads its label from the
 * generated Res string table through stringResource and takes colours from MaterialTheme, so it
 * only works when invoked inside a composition. Lambdas with a RowScope receiver fit row-based
 * slots such as chip or button content, while the plain ones fit title, icon and placeholder
 * slots. Only updateTranslationsChip wraps another of them, passing updateTranslationsChipContent
 * into ActionChip.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.zaltabex.Res
import io.zaltabex.action_add
import io.zaltabex.add_new_string_resource
import io.zaltabex.apply_change
import io.zaltabex.cancel
import io.zaltabex.delete_string_resources
import io.zaltabex.edit_supported_locales
import io.zaltabex.more_options
import io.zaltabex.search_locales_placeholder
import io.zaltabex.set_as_default_locale
import io.zaltabex.string_resource_description_placeholder
import io.zaltabex.string_resource_key_placeholder
import io.zaltabex.update_translations
import org.jetbrains.compose.resources.stringResource

/**
 * Members are vals holding lambdas rather than functions, so callers can pass them straight into
 * slot parameters without wrapping them.
 */
object StringResourceEditorScreenParts {

  /**
   * Pairs a 13dp icon with a 12sp label, both tinted outline; the icon has a null
   * contentDescription because the adjacent text already supplies the accessible label.
   */
  internal val updateTranslationsChipContent: @Composable (RowScope.() -> Unit) = @Composable {

      androidx.compose.material3.Icon(
      imageVector = Icons.Outlined.Sync,
      contentDescription = null,
      modifier = Modifier.size(13.dp),
      tint = MaterialTheme.colorScheme.outline,
    )

    // TextUnit(12f, TextUnitType.Sp) is the same value as 12.sp, matching the size used by the
    // other chip labels.
    Text(
      text = stringResource(Res.string.update_translations),
      color = MaterialTheme.colorScheme.outline,
      fontSize = androidx.compose.ui.unit.TextUnit(12f, androidx.compose.ui.unit.TextUnitType.Sp),
    )

  }

  // shown disabled with a no-op click
  internal val updateTranslationsChip: @Composable (() -> Unit) = @Composable {

    // Reuses updateTranslationsChipContent as its row content, so any change to that lambda's icon
    // or text shows up in this chip too.
    ActionChip(
      enabled = false,
      onClick = {  },
      content = updateTranslationsChipContent,
    )

  }

  /**
   * Uses the theme's error colour on both icon and text, with the same 13dp and 12sp sizing as the
   * other chip contents.
   */
  internal val deleteStringResourcesChipContent: @Composable (RowScope.() -> Unit) = @Composable {

      androidx.compose.material3.Icon(
      imageVector = Icons.Outlined.Delete,
      contentDescription = null,
      modifier = Modifier.size(13.dp),
      tint = MaterialTheme.colorScheme.error,
    )

    Text(
      text = stringResource(Res.string.delete_string_resources),
      color = MaterialTheme.colorScheme.error,
      fontSize = androidx.compose.ui.unit.TextUnit(12f, androidx.compose.ui.unit.TextUnitType.Sp),
    )

  }

  /**
   * Shares the edit_supported_locales string with editSupportedLocalesTitle, so editing that
   * resource changes both the chip label and the dialog title.
   */
  internal val editSupportedLocalesChipContent: @Composable (RowScope.() -> Unit) = @Composable {

      androidx.compose.material3.Icon(
      imageVector = Icons.Outlined.Edit,
      contentDescription = null,
      modifier = Modifier.size(13.dp),
      tint = MaterialTheme.colorScheme.onSurface,
    )

    Text(
      text = stringResource(Res.string.edit_supported_locales),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = androidx.compose.ui.unit.TextUnit(12f, androidx.compose.ui.unit.TextUnitType.Sp),
    )

  }

  /**
   * At 11dp and tinted primary, this is smaller than the chip icons; with no content description
   * it conveys nothing to screen readers on its own.
   */
  internal val syncIcon: @Composable (() -> Unit) = @Composable {

      androidx.compose.material3.Icon(
      imageVector = Icons.Outlined.Sync,
      contentDescription = null,
      modifier = Modifier.size(11.dp),
      tint = MaterialTheme.colorScheme.primary,
    )

  }

  /**
   * The only icon here with a contentDescription, since it has no text beside it for accessibility
   * services to read.
   */
  internal val moreOptionsIcon: @Composable (() -> Unit) = @Composable {

      androidx.compose.material3.Icon(
      imageVector = Icons.Default.MoreVert,
      contentDescription = stringResource(Res.string.more_options),
      modifier = Modifier.size(14.dp),
      tint = MaterialTheme.colorScheme.outline,
    )

  }

  /**
   * Sets no colour, so the text takes the content colour of whatever container hosts it.
   */
  internal val setAsDefaultLocaleText: @Composable (() -> Unit) = @Composable {

    Text(
      text = stringResource(Res.string.set_as_default_locale),
      fontSize = androidx.compose.ui.unit.TextUnit(12f, androidx.compose.ui.unit.TextUnitType.Sp),
    )

  }

  internal val addButtonText: @Composable (RowScope.() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.action_add))

  }

  /**
   * Renders the same cancel string as editLocalesCancelButtonText; the two are separate vals, so
   * changing one leaves the other as it is.
   */
  internal val addDialogCancelButtonText: @Composable (RowScope.() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.cancel))

  }

  /**
   * Dialog titles use 14sp SemiBold, larger and heavier than the 12sp chip labels.
   */
  internal val addStringResourceTitle: @Composable (() -> Unit) = @Composable {

    Text(
      text = stringResource(Res.string.add_new_string_resource),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = androidx.compose.ui.unit.TextUnit(14f, androidx.compose.ui.unit.TextUnitType.Sp),
      fontWeight = FontWeight.SemiBold,
    )

  }

  /**
   * Placeholders set no style, so the hosting text field's placeholder styling applies.
   */
  internal val keyPlaceholder: @Composable (() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.string_resource_key_placeholder))

  }

  internal val descriptionPlaceholder: @Composable (() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.string_resource_description_placeholder))

  }

  internal val applyChangeButtonText: @Composable (RowScope.() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.apply_change))

  }

  internal val editLocalesCancelButtonText: @Composable (RowScope.() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.cancel))

  }

  /**
   * Same string as editSupportedLocalesChipContent but styled like addStringResourceTitle, at 14sp
   * SemiBold in onSurface.
   */
  internal val editSupportedLocalesTitle: @Composable (() -> Unit) = @Composable {

    Text(
      text = stringResource(Res.string.edit_supported_locales),
      color = MaterialTheme.colorScheme.onSurface,
      fontSize = androidx.compose.ui.unit.TextUnit(14f, androidx.compose.ui.unit.TextUnitType.Sp),
      fontWeight = FontWeight.SemiBold,
    )

  }

  /**
   * Like the other placeholders, only supplies the text and leaves styling to the field.
   */
  internal val searchLocalesPlaceholder: @Composable (() -> Unit) = @Composable {

    Text(text = stringResource(Res.string.search_locales_placeholder))

  }
}
