/*
 * Maps each transaction category to an icon and a tint, and draws that pair as a round badge.
 * CategoryIcon asks categoryVisual for the pair, fills a circle with a faint wash of the tint, and
 * centres the icon in the full tint on top, so one color choice drives both layers. The category's
 * string resource gives the icon its accessibility description.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalBar
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.TransactionCategory

/** Icon + tint for each category. */
fun categoryVisual(category: TransactionCategory): CategoryVisual = when (category) {
    // The when has no else branch, so a category added without its own branch here stops the build
    // instead of falling back to a default look.
    TransactionCategory.RESTAURANT -> CategoryVisual(Icons.Filled.Restaurant, Color(0xFFE0A458))
    TransactionCategory.GROCERIES -> CategoryVisual(Icons.Filled.ShoppingCart, Color(0xFF2DB7A3))
    TransactionCategory.BAR -> CategoryVisual(Icons.Filled.LocalBar, Color(0xFFE86A92))
    TransactionCategory.LEISURE -> CategoryVisual(Icons.Filled.Movie, Color(0xFFA479E0))
    TransactionCategory.TRANSPORT -> CategoryVisual(Icons.Filled.DirectionsCar, Color(0xFF5C7CFA))
    TransactionCategory.SHOPPING -> CategoryVisual(Icons.Filled.ShoppingBag, Color(0xFFE0567B))
    TransactionCategory.HOME -> CategoryVisual(Icons.Filled.Home, Color(0xFF4FB0E0))
    TransactionCategory.TRAVEL -> CategoryVisual(Icons.Filled.Flight, Color(0xFF35C75F))
    TransactionCategory.HEALTH -> CategoryVisual(Icons.Filled.Favorite, Color(0xFFFF8A78))
    TransactionCategory.OTHER -> CategoryVisual(Icons.Filled.Category, Color(0xFF9AA0AA))
}

/** A small round icon badge for a category. */
@Composable
fun CategoryIcon(
    category: TransactionCategory,
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
) {
    // The one visual supplies both the faint circle fill and the icon tint, so the two always stay
    // in the same hue.
    val v = categoryVisual(category)
    // clip comes before background, so the fill is cut to the circle; with the order swapped the
    // fill would be a square.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(v.color.copy(alpha = 0.18f)),
        contentAlignment = Alignment.Center,
    ) {
        // The icon scales with the badge: at the default 36.dp it is 36 × 0.55 = 19.8.dp, leaving
        // a margin of tinted circle around it.
        Icon(
            imageVector = v.icon,
            contentDescription = stringResource(category.labelRes),
            modifier = Modifier.size(size * 0.55f),
            tint = v.color,
        )
    }
}
