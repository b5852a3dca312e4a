/*
 * Defines the fixed set of group categories, each pairing a string resource label, a Material
 * icon, a cover name and a color for display. fromKey turns a text key into a category by matching
 * the enum constant name, and pickable derives the selectable subset from values(). Both are
 * computed from the entries listed here, so adding an entry makes it available to both without
 * further changes.
 */
package com.velvoza.app.data

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.velvoza.app.R

enum class GroupCategory(
    @StringRes val labelRes: Int,
    val icon: ImageVector,
    val coverName: String,
    val color: Color
) {
    /**
     * Declaration order matters, because pickable filters values() and keeps that order, so
     * reordering entries reorders the choices offered.
     */
    HOLIDAY(R.string.group_category_holiday, Icons.Filled.BeachAccess,    "vacanza",  Color(0xFF29C2D6)),
    HOME   (R.string.group_category_home,    Icons.Filled.Home,            "casa",     Color(0xFFF0954F)),
    FRIENDS(R.string.group_category_friends, Icons.Filled.Group,           "amici",    Color(0xFF2FB6A8)),
    FAMILY (R.string.group_category_family,  Icons.Filled.FamilyRestroom,  "famiglia", Color(0xFF9B8CFF)),
    WORK   (R.string.group_category_work,    Icons.Filled.Work,            "lavoro",   Color(0xFF6E8BEF)),
    EVENT  (R.string.group_category_event,   Icons.Filled.Celebration,     "eventi",   Color(0xFFE06FD0)),
    SPORT  (R.string.group_category_sport,   Icons.Filled.SportsSoccer,    "sport",    Color(0xFF46C2E0)),
    PROJECT(R.string.group_category_project, Icons.Filled.Lightbulb,       "progetto", Color(0xFFC9A24F)),
    COUPLE (R.string.group_category_couple,  Icons.Filled.Favorite,        "coppia",   Color(0xFFFF6FA5)),
    OTHER  (R.string.group_category_other,   Icons.Filled.Category,        "altro",    Color(0xFF9AA0A6)),
    /**
     * PRIVATE reuses the friends label and icon and the same color as OTHER, so on screen it
     * differs from FRIENDS only by its color and coverName.
     */
    PRIVATE(R.string.group_category_friends, Icons.Filled.Group,           "privato",  Color(0xFF9AA0A6));

    companion object {
        /**
         * Compares against the constant name ignoring case, so "home" and "Home" both give HOME; a
         * null, empty or unmatched key falls back to OTHER instead of throwing as valueOf would.
         */
        fun fromKey(key: String?): GroupCategory =
            values().firstOrNull { it.name.equals(key, ignoreCase = true) } ?: OTHER

        // Categorie selezionabili: esclude PRIVATE e COUPLE.
        val pickable: List<GroupCategory> = values()
            .filter { it != PRIVATE && it != COUPLE }
    }
}
