/*
 * Draws the heading above one section of a list: the text upper-cased, in the theme's third text
 * colour and the labelUpper style, inset slightly from the start edge.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/** Upper-case heading above one section of a list. */
@Composable
fun SectionTag(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the padding, so anything it adds sits outside this 4/14/8
    // dp inset.
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(start = 4.dp, top = 14.dp, bottom = 8.dp),
        color = SplittoTheme.colors.txt3,
        style = SplittoType.labelUpper,
    )
}
