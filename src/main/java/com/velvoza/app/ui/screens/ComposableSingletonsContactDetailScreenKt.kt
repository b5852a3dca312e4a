/*
 * Supplies the text parts of the contact deletion prompt as stored composable lambdas. The delete
 * and cancel labels take a RowScope receiver so they fit button content. The title and explanation
 * have no receiver and fit plain slots. Colors come from SplittoTheme during composition.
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

/**
 * Static composable lambdas for ContactDetailScreen.
 */
internal object ComposableSingletonsContactDetailScreenKt {
    /**
     * Confirming action label: the coral color and bold weight set it apart from the cancel label.
     */
    val lambda925506365: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = stringResource(id = R.string.common_delete),
                color = SplittoTheme.colors.coral,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * Cancel label keeps the default weight and uses the secondary txt2 color.
     */
    val lambda397672581: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = stringResource(id = R.string.common_cancel),
                color = SplittoTheme.colors.txt2,
            )
        }

    /**
     * Deletion title in the primary txt color with the cardName style.
     */
    val lambda850928234: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(id = R.string.contact_delete_action),
                color = SplittoTheme.colors.txt,
                style = SplittoType.cardName,
            )
        }

    /**
     * Explanation body in the secondary txt2 color with the meta style.
     */
    val lambda1512517707: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(id = R.string.contact_delete_explanation),
                color = SplittoTheme.colors.txt2,
                style = SplittoType.meta,
            )
        }
}
