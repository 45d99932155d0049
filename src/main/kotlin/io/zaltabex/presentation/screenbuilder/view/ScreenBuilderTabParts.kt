package io.zaltabex.presentation.screenbuilder.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.cancel
import io.zaltabex.copy_screen
import io.zaltabex.delete
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.modify_screen_name
import org.jetbrains.compose.resources.stringResource

/**
 * Each composable lambda is stored once as a shared value, so callers get the same instance on
 * every recomposition. None of them captures outside state. screenBuilderTabPreview and
 * deleteScreenDialogPreview build their own sample Project and Screen, and every callback they pass
 * ignores its input, so delete, edit, move or copy actions change nothing.
 */
internal object ScreenBuilderTabParts {

    //region screenBuilderTabPreview
    internal val screenBuilderTabPreview: @Composable () -> Unit = {
        val project = Project()
        val screenRegister = project.screenHolder.screens
        project.screenHolder.apply {
            // screenRegister is the same reference as project.screenHolder.screens, so this fills
            // the project itself before ScreenBuilderTab reads it. The apply receiver goes unused
            // here. Nothing is remembered, so each run of the lambda builds a fresh Project with
            // these three screens in this order.
            screenRegister.addAll(
                listOf(
                    Screen("HomeScreen", "Home"),
                    Screen("ProfileScreen", "Profile"),
                    Screen("SettingsScreen", "Settings")
                )
            )
        }

        ScreenBuilderTab(
            project = project,
            onDeleteScreen = {_,_ ->},
            onEditScreen = {},
            onChangeActiveScreen = {},
            onAddScreen = {},
            onDuplicateScreen = {},
            onMoveScreen = {},
            onCodeChange = {_,_ ->}
        )
    }
    //endregion

    //region deleteScreenDialogPreview
    internal val deleteScreenDialogPreview: @Composable () -> Unit = {
        val previewScreen = Screen("MyScreen", "MyScreen")

        DeleteScreenDialog(
            screen = previewScreen,
            onDismiss = {},
            onConfirm = {})
    }
    //endregion

    //region cancelButtonText
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(Res.string.cancel))
    }
    //endregion

    //region deleteConfirmButtonText
    internal val deleteConfirmButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.delete),
            color = MaterialTheme.colorScheme.error
        )
    }
    //endregion

    //region deleteScreenMenuIcon
    internal val deleteScreenMenuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete, contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
    //endregion

    //region deleteScreenMenuText
    internal val deleteScreenMenuText: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.delete),
            color = MaterialTheme.colorScheme.error,
            fontSize = 13.sp
        )
    }
    //endregion

    //region copyScreenMenuIcon
    internal val copyScreenMenuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ContentCopy, contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
    //endregion

    //region copyScreenMenuText
    internal val copyScreenMenuText: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.copy_screen), fontSize = 13.sp)
    }
    //endregion

    //region renameScreenMenuIcon
    internal val renameScreenMenuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Edit, contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }
    //endregion

    //region renameScreenMenuText
    internal val renameScreenMenuText: @Composable () -> Unit = {
        Text(text = stringResource(Res.string.modify_screen_name), fontSize = 13.sp)
    }
    //endregion

}
