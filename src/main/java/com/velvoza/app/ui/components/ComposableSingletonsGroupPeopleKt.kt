/*
 * Keeps fixed pieces of composable UI as lambdas stored in properties of one object, so each is
 * built once and the same instance can be passed to any slot of matching type. The first four take
 * a LazyItemScope receiver and run only as lazy list item content. Most of the rest take RowScope
 * and fit row-based slots such as button content, and two take no receiver. None holds state: each
 * reads only string resources and theme values when invoked, so they can be called in any order.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

// Shared stateless composable content used by the group people screen and its dialogs.
internal object `ComposableSingletons$GroupPeopleKt` {

    /**
     * A header item: the section label, then an 8 dp gap before whatever item follows.
     */
    internal val `lambda$_1268435496`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(stringResource(R.string.group_people_in_group))
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The spacer comes first, which puts the note 8 dp below the item before it. The vertical
     * padding adds 4 dp above and below the text.
     */
    internal val `lambda$1026139869`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
        val s = stringResource(R.string.group_two_person_note)
        val meta = SplittoType.meta
        val txt2 = SplittoTheme.colors.txt2
        Text(
            text = s,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            color = txt2,
            style = meta,
        )
    }

    /**
     * Uses the same muted meta style and padding as the two-person note, but without a leading
     * spacer.
     */
    internal val `lambda$_1098809909`: @Composable LazyItemScope.() -> Unit = {
        val s = stringResource(R.string.group_people_all_added)
        val meta = SplittoType.meta
        val txt2 = SplittoTheme.colors.txt2
        Text(
            text = s,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            color = txt2,
            style = meta,
        )
    }

    /**
     * Emits only a 4 dp gap, as a list item of its own.
     */
    internal val `lambda$1407395969`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
    }

    /**
     * The reactivate label is green and bold, which sets it apart from the muted txt2 cancel
     * labels.
     */
    internal val `lambda$1575309714`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.group_reactivate_action),
            color = SplittoTheme.colors.green,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$935340496`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel),
            color = SplittoTheme.colors.txt2,
        )
    }

    /**
     * The remove label is coral and bold. It has the same content as the later remove lambda but
     * is a separate instance.
     */
    internal val `lambda$155985683`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.group_remove_action),
            color = SplittoTheme.colors.coral,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$_483983535`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel),
            color = SplittoTheme.colors.txt2,
        )
    }

    /**
     * The title uses the cardName style and the primary txt colour rather than txt2.
     */
    internal val `lambda$1436958572`: @Composable () -> Unit = {
        val s = stringResource(R.string.group_remove_title)
        val cardName = SplittoType.cardName
        Text(
            text = s,
            color = SplittoTheme.colors.txt,
            style = cardName,
        )
    }

    internal val `lambda$_1263338348`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.group_remove_action),
            color = SplittoTheme.colors.coral,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val `lambda$_1903307566`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_cancel),
            color = SplittoTheme.colors.txt2,
        )
    }

    /**
     * Has an empty body, so invoking it draws nothing.
     */
    internal val `lambda$_1726341199`: @Composable () -> Unit = {}
}
