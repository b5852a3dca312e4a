/*
 * Shows an expense category as a pill-shaped chip and maps category keys to Material icons. The
 * chip works out its colors, label and icon from the key. Its text color comes from
 * ExpenseCategory.categoryColor, and its background is that color made faint. Its label comes
 * either from the caller's emptyLabel or from a string resource chosen by
 * ExpenseCategory.categoryLabelRes. expenseCategoryIcon supplies the chip's icon and can also be
 * called on its own; neither function keeps any state.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Hotel
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.util.ExpenseCategory

/**
 * Renders a category chip with an optional icon and a label, tinted with the category color.
 * A null or "other" category gives a neutral chip.
 */
@Composable
fun ExpenseCategoryChip(
    value: String?,
    modifier: Modifier = Modifier,
    /** Text to show when the category is null; otherwise the category's label resource is used */
    emptyLabel: String? = null,
    showIcon: Boolean = true
) {
    // "other" is treated like null for coloring only; the icon check below still lets "other" show
    // an icon.
    val isNeutral = value == null || value == "other"
    val colors = SplittoTheme.colors
    // The category color is used only when the key is non-null and not "other"; neutral chips take
    // the theme's secondary text color.
    val textColor: Color = if (isNeutral) colors.txt2 else ExpenseCategory.categoryColor(value)
    // The background reuses the text color at 18% opacity, so a colored category gets a pale tint
    // of the same hue behind its text.
    val bgColor: Color = if (isNeutral) colors.chipGrey else textColor.copy(alpha = 0.18f)
    // emptyLabel wins only when the key is null and a label was given. A non-null key always
    // ignores emptyLabel.
    val label: String = if (value == null && emptyLabel != null) {
        emptyLabel
    } else {
        // This branch also runs when the key is null and no emptyLabel was given, so
        // categoryLabelRes then receives null.
        stringResource(ExpenseCategory.categoryLabelRes(value))
    }

    // RoundedCornerShape(50) rounds each corner by 50 percent of the size, which makes a pill;
    // wrapContentWidth keeps the chip only as wide as its icon and label.
    Row(
        modifier = modifier
            .wrapContentWidth()
            .background(bgColor, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null key never gets an icon, but "other" and unknown keys do, shown as the generic
        // Category icon.
        if (value != null && showIcon) {
            Icon(
                imageVector = expenseCategoryIcon(value),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = textColor
            )
        }
        // The label is forced onto one line and ends in an ellipsis, so a long category name is
        // cut off instead of making the chip taller.
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false
        )
    }
}

/**
 * Keys must match exactly, including case. Null, "other" and any unlisted key all fall through to
 * the same Category icon, so adding a category only needs a new branch here.
 */
fun expenseCategoryIcon(value: String?): ImageVector = when (value) {
    "food"          -> Icons.Filled.Restaurant
    "groceries"     -> Icons.Filled.ShoppingCart
    "transport"     -> Icons.Filled.DirectionsCar
    "travel"        -> Icons.Filled.Flight
    "home"          -> Icons.Filled.Home
    "health"        -> Icons.Filled.Favorite
    "sport"         -> Icons.Filled.FitnessCenter
    "entertainment" -> Icons.Filled.Celebration
    "shopping"      -> Icons.Filled.ShoppingBag
    "pets"          -> Icons.Filled.Pets
    "gifts"         -> Icons.Filled.CardGiftcard
    "education"     -> Icons.Filled.School
    "work"          -> Icons.Filled.Work
    "internet"      -> Icons.Filled.Wifi
    "family"        -> Icons.Filled.FamilyRestroom
    "beauty"        -> Icons.Filled.Spa
    "hotel"         -> Icons.Filled.Hotel
    "taxes"         -> Icons.Filled.AccountBalance
    "subscriptions" -> Icons.Filled.Subscriptions
    "professionals" -> Icons.Filled.Badge
    "other"         -> Icons.Filled.Category
    else            -> Icons.Filled.Category
}
