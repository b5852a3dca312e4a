/*
 * Holds fixed composable lambdas that each show one localized string through Text. Some are plain
 * no-argument slots and others have a RowScope receiver, so they can only go where the caller
 * supplies a Row scope. Each string is read with stringResource when the lambda is composed, so
 * the text follows the current locale.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

// Shared dialog titles, bodies and button labels used by the group settings screen.
object `ComposableSingletons$GroupSettingsScreenKt` {
    /**
     * The title sets no color or style, so it takes whatever text style the surrounding component
     * provides.
     */
    internal val `lambda$1834130523`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_settings_title))
    }

    /**
     * The destructive label is bold in the theme's coral color, while the matching cancel label
     * uses the muted txt2 color.
     */
    internal val `lambda$-725351954`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_delete), color = SplittoTheme.colors.coral, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1514159632`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel), color = SplittoTheme.colors.txt2)
    }

    /**
     * The body text uses the meta type style in txt2. The leave labels and body below follow the
     * same coral, txt2 and meta pattern.
     */
    internal val `lambda$1064988278`: @Composable () -> Unit = {
        Text(stringResource(R.string.groups_delete_body), style = SplittoType.meta, color = SplittoTheme.colors.txt2)
    }

    internal val `lambda$501366359`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.group_leave_action), color = SplittoTheme.colors.coral, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1628568103`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel), color = SplittoTheme.colors.txt2)
    }

    internal val `lambda$-1263556385`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_leave_body), style = SplittoType.meta, color = SplittoTheme.colors.txt2)
    }

    /**
     * The code-regeneration texts pass no color or style, so they depend on the surrounding
     * component's defaults rather than the theme colors.
     */
    internal val `lambda$-2009383055`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.group_code_regenerate_confirm))
    }

    /**
     * Each cancel label is its own lambda, even though the text is the same.
     */
    internal val `lambda$-1062345169`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$569068170`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_code_regenerate_title))
    }

    internal val `lambda$1042587113`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_code_regenerate_body))
    }

    /**
     * The view-link regeneration texts are unstyled in the same way as the code-regeneration
     * texts.
     */
    internal val `lambda$-721247188`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.group_viewlink_regen_confirm))
    }

    internal val `lambda$677706414`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$-1345921165`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_viewlink_regen_title))
    }

    internal val `lambda$1501039284`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_viewlink_regen_body))
    }
}
