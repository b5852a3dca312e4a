package com.velvoza.app.ui.util

import androidx.compose.ui.graphics.Color
import com.velvoza.app.R

/**
 * Optional expense categories.
 *
 * Each category couples a stable English [Category.value] (the stored key, never the translated label),
 * a localized [Category.labelRes], and a chip [Category.color] used as the icon tint.
 */
object ExpenseCategory {

    /**
     * The value is the persisted key. Changing one makes stored expenses fall back to the "none"
     * label and colour. Colours may repeat across categories, and "other" uses the same tone as
     * none.
     */
    data class Category(val value: String, val labelRes: Int, val color: Color)

    /** Neutral fallback tone for an undefined / "no category" state. */
    val none: Color = Color(0xFF7C8395)

    /** All selectable categories, in display order. */
    val all: List<Category> = listOf(
        Category("food", R.string.category_food, Color(0xFFF2994A)),
        Category("groceries", R.string.category_groceries, Color(0xFF00B8A9)),
        Category("shopping", R.string.category_shopping, Color(0xFFF2C94C)),
        Category("home", R.string.category_home, Color(0xFF2D9CDB)),
        Category("internet", R.string.category_internet, Color(0xFF11A6C2)),
        Category("subscriptions", R.string.category_subscriptions, Color(0xFF9B51E0)),
        Category("transport", R.string.category_transport, Color(0xFF5B8DEF)),
        Category("travel", R.string.category_travel, Color(0xFF11A6C2)),
        Category("hotel", R.string.category_hotel, Color(0xFF5B8DEF)),
        Category("entertainment", R.string.category_entertainment, Color(0xFF9B51E0)),
        Category("sport", R.string.category_sport, Color(0xFF00B8A9)),
        Category("health", R.string.category_health, Color(0xFFE0719B)),
        Category("beauty", R.string.category_beauty, Color(0xFFE0719B)),
        Category("pets", R.string.category_pets, Color(0xFFF2994A)),
        Category("education", R.string.category_education, Color(0xFF2D9CDB)),
        Category("family", R.string.category_family, Color(0xFF9B51E0)),
        Category("gifts", R.string.category_gifts, Color(0xFFF2C94C)),
        Category("work", R.string.category_work, Color(0xFF5B8DEF)),
        Category("professionals", R.string.category_professionals, Color(0xFF00B8A9)),
        Category("taxes", R.string.category_taxes, Color(0xFF11A6C2)),
        Category("other", R.string.category_other, Color(0xFF7C8395)),
    )

    /**
     * Values must be unique. associateBy keeps the last entry for a duplicate key, which would
     * hide the earlier category. A null or unknown value finds nothing here, so callers get the
     * fallbacks.
     */
    private val byValue: Map<String, Category> = all.associateBy { it.value }

    /** Localized label resource for a stored category, or the "none" label when unset/unknown. */
    fun categoryLabelRes(value: String?): Int = byValue[value]?.labelRes ?: R.string.category_none

    /** Chip tint for a stored category, or the neutral fallback tone. */
    fun categoryColor(value: String?): Color = byValue[value]?.color ?: none
}
