/*
 * Draws one row of a category picker for the item at the given index, and highlights it when its
 * value equals selected. A selected row shows a soft green background, a bold label and a trailing
 * check icon. Tapping the row passes the category's value to onSelect through a callback object
 * that is remembered until onSelect or the category changes.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.ExpenseCategory

class CategoryItemContent(
  private val items: List<ExpenseCategory.Category>,
  private val selected: String?,
  private val colors: SplittoColors,
  private val onSelect: (String?) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // Throws if index is outside items, so the list must be sized from items.
    val category = items[index]
    // A null selected matches no row, so no row is highlighted.
    val isSelected = selected == category.value
    val bgTint = if (isSelected) colors.greenSoft else Color.Transparent
    // Clip comes before background so the tint takes the rounded shape, and clickable comes before
    // padding so the whole padded row reacts to taps.
    Row(
      modifier =
        Modifier.fillMaxWidth()
          .clip(RoundedCornerShape(12.dp))
          .background(bgTint)
          .clickable(onClick = remember(onSelect, category) { CategorySelectCallback(onSelect, category) })
          .padding(horizontal = 14.dp, vertical = 14.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The circular badge uses the icon's own color at 18% alpha behind the full-color icon.
      Box(
        modifier =
          Modifier.size(32.dp)
            .clip(CircleShape)
            .background(category.color.copy(alpha = 0.18f)),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          imageVector = expenseCategoryIcon(category.value),
          contentDescription = null,
          modifier = Modifier.size(18.dp),
          tint = category.color,
        )
      }
      Spacer(modifier = Modifier.width(12.dp))
      // Weight 1 makes the label fill the space left over, which pushes the check icon to the far
      // end, and long labels end in an ellipsis on one line.
      Text(
        text = stringResource(category.labelRes),
        style = SplittoType.cardName,
        color = colors.txt,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
        modifier = Modifier.weight(1f),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
      if (isSelected) {
        Icon(
          imageVector = Icons.Filled.CheckCircle,
          contentDescription = null,
          modifier = Modifier.size(20.dp),
          tint = colors.green,
        )
      }
    }
  }
}
