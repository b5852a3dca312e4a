/*
 * Renders a clickable card for one shopping list, showing its name, its item count and a fixed
 * badge label, tinted with the theme's amber colour. The name falls back to a string resource when
 * it is null or blank, and the count text comes from a plural resource so the wording follows the
 * count. Tapping anywhere on the card calls onOpenList with the list's id. The card has no state
 * of its own and recomposes from the list passed in.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.ShoppingList
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Keeps the row at least this tall even when both text lines are short, so cards stacked in a list
 * line up.
 */
private val ShoppingCardMinHeight = 64.dp

@Composable
fun ShoppingListCard(
    list: ShoppingList,
    onOpenList: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val c = SplittoTheme.colors
    val amber = c.amber
    val itemCount = list.items.size
    // A blank name such as "   " is treated like null, so the card never shows an empty title
    // line.
    val listName = list.name?.takeIf { it.isNotBlank() }
        ?: stringResource(R.string.shopping_list_fallback_name)

    // Modifier order matters here. The shadow comes before the clip and uses clip = false, so it
    // draws outside the rounded shape. The clip then bounds both backgrounds and the click ripple.
    // The second background lays 10% amber over the elevated card colour. Clickable comes last,
    // after the clip, so its ripple keeps the card's shape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 4.dp,
                shape = SplittoShapes.cardSmall,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.45f),
                spotColor = Color.Black.copy(alpha = 0.45f)
            )
            .clip(SplittoShapes.cardSmall)
            .background(c.cardElevated)
            .background(amber.copy(alpha = 0.10f))
            .border(
                width = 1.dp,
                color = amber.copy(alpha = 0.45f),
                shape = SplittoShapes.cardSmall
            )
            .clickable { onOpenList(list.id) }
    ) {
        Row(
            modifier = Modifier
                .heightIn(min = ShoppingCardMinHeight)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // RoundedCornerShape(50) means 50 percent corners, which turns this 38dp square into a
            // circle behind the cart icon.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(RoundedCornerShape(50))
                    .background(amber.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center
            ) {
                // The null description makes accessibility services skip the icon; the list name
                // text beside it carries the meaning.
                Icon(
                    imageVector = Icons.Filled.ShoppingCart,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = amber
                )
            }

            // The weight makes this column take only the width left after the icon and badge, so a
            // long name is cut off with an ellipsis instead of pushing the badge off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = listName,
                    style = SplittoType.cardName,
                    color = c.txt,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The count is passed twice. The first picks the plural form for the locale, and
                // the second fills the number into the format string, so 1 and 5 can produce
                // different wording.
                Text(
                    text = pluralStringResource(
                        R.plurals.shopping_list_items_count,
                        itemCount,
                        itemCount
                    ),
                    style = SplittoType.meta,
                    color = c.txt2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(amber.copy(alpha = 0.16f))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // With softWrap off and a single line, the badge label never breaks inside its
                // pill.
                Text(
                    text = stringResource(R.string.shopping_list_badge),
                    style = SplittoType.chipSmall,
                    color = amber,
                    maxLines = 1,
                    softWrap = false
                )
            }
        }
    }
}
