/*
 * Holds fixed composable lambdas with no captured state: decorative list icons, pieces of
 * delete-confirmation dialogs, and the label and delete controls of an example group. Each lambda
 * is created once and stored in a val, so a caller gets the same instance every time. Lambdas with
 * a RowScope receiver fit Material3 button content slots. The others fit plain slots such as an
 * icon, title or text.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.negativeCoral

/**
 * Composable content without captured state, shared as singletons by the group detail screen.
 */
object ComposableSingletonsGroupDetailScreenKt {

    /**
     * The icon is tinted with the theme's txt2 color. A null contentDescription makes
     * accessibility services skip it as decorative. The next three icons follow the same pattern.
     */
    internal val receiptLongIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ReceiptLong, contentDescription = null, tint = SplittoTheme.colors.txt2)
    }

    internal val swapHorizIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.SwapHoriz, contentDescription = null, tint = SplittoTheme.colors.txt2)
    }

    internal val groupIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Group, contentDescription = null, tint = SplittoTheme.colors.txt2)
    }

    internal val formatListBulletedIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.FormatListBulleted,
            contentDescription = null,
            tint = SplittoTheme.colors.txt2
        )
    }

    /**
     * Confirm label for deleting a transaction. The negativeCoral color sets it apart from the
     * uncolored cancel label below.
     */
    internal val txDeleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_delete), color = negativeCoral)
    }

    internal val txDeleteCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * The title reads its text from a friend_* string resource, the same one a friend screen would
     * use.
     */
    internal val txDeleteTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.friend_delete_tx_title))
    }

    /**
     * Its content is the same as txDeleteConfirmText, but it is kept as a separate instance for
     * the generic delete dialog.
     */
    internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_delete), color = negativeCoral)
    }

    internal val deleteCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * Unlike the other icons here, this one has a contentDescription. Screen readers announce it,
     * so it can stand alone without a text label.
     */
    internal val deleteSelectedIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = stringResource(R.string.friend_delete_selected_cd),
            tint = negativeCoral
        )
    }

    /**
     * The text color is a fixed ARGB literal rather than a theme color, so it stays the same in
     * every theme.
     */
    internal val exampleLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.group_example_label),
            color = Color(0xFFE8ECEA),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
        )
    }

    /**
     * Inside the row, a 20dp icon, an 8dp spacer and a bold text are laid out in that order. The
     * spacer is the only gap between the icon and the text.
     */
    internal val exampleDeleteButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.DeleteForever, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.group_example_delete_button),
            style = SplittoType.cardName.copy(fontWeight = FontWeight.Bold)
        )
    }

    /**
     * This label uses the theme's coral color in bold, while the other confirm labels use
     * negativeCoral.
     */
    internal val exampleDeleteConfirmText: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.group_example_delete_confirm),
            color = SplittoTheme.colors.coral,
            fontWeight = FontWeight.Bold
        )
    }

    internal val exampleDeleteCancelText: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * The tint comes from the theme's coral color, which matches the confirm label above.
     */
    internal val exampleDeleteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.DeleteForever, contentDescription = null, tint = SplittoTheme.colors.coral)
    }

    internal val exampleDeleteTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.group_example_delete_title))
    }

    /**
     * The dialog body is a single Text read from a string resource, with no styling of its own.
     */
    internal val exampleDeleteMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.group_example_delete_message))
    }
}
