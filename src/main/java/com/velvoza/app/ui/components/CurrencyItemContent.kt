/*
 * Draws one row of a currency picker inside a lazy list. Each instance holds the whole currency
 * list, the selected code and the tap callback, and invoke draws the entry at the given index. A
 * row counts as selected when its code equals selected, which gives it a tinted background, a
 * bolder name and a check icon at the end. Tapping a row only passes its code to onSelect, so the
 * highlight moves only when the row is drawn with a new selected value.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyInfo
import com.velvoza.app.ui.util.currencyDisplayName
import com.velvoza.app.ui.util.currencySymbol

class CurrencyItemContent(
    private val items: List<CurrencyInfo>,
    private val selected: String,
    private val colors: SplittoColors,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val info = items[index]
        // This is an exact, case-sensitive comparison, so no row is highlighted if no code
        // matches, and every row sharing that code is highlighted.
        val isSelected = info.code == selected
        // Clip comes before background and clickable so the tint and the press ripple follow the
        // 12dp rounded corners. Padding comes after clickable, so the padded area is tappable too.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (isSelected) colors.greenSoft else Color.Transparent)
                    .clickable { onSelect(info.code) }
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(colors.cardHi),
                contentAlignment = Alignment.Center,
            ) {
                // softWrap false with maxLines 1 keeps a symbol of several characters on one line
                // instead of letting it wrap inside the 36dp box.
                Text(
                    text = currencySymbol(info.code),
                    color = colors.green,
                    fontWeight = FontWeight.Bold,
                    softWrap = false,
                    maxLines = 1,
                    style = SplittoType.meta,
                )
            }
            Spacer(Modifier.width(12.dp))
            // With weight 1f the name column takes all the width left over, which keeps the check
            // icon at the end and lets a long name shorten with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = currencyDisplayName(info.code),
                    color = colors.txt,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                    style = SplittoType.cardName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = info.code,
                    color = colors.txt2,
                    style = SplittoType.meta,
                )
            }
            // The spacer and icon are added only for the selected row, so in other rows the text
            // column also gets that width.
            if (isSelected) {
                Spacer(Modifier.width(10.dp))
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.green,
                )
            }
        }
    }
}
