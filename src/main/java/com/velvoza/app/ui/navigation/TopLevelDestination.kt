/*
 * Defines the app's top-level tabs as an enum, each constant bundling a route string, a string
 * resource for its tab label, and a filled and an outlined icon. Callers choose one of the two
 * icons by selection state, as the preview showcase does, and iterate entries, whose order is
 * declaration order, to lay out a navigation bar. Adding, removing or reordering constants
 * therefore changes every bar built from entries.
 */
package com.velvoza.app.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Balance
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Balance
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector

import com.velvoza.app.R

/**
 * The five top-level tabs.
 */
enum class TopLevelDestination(
    val route: String,
    @StringRes val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    /**
     * Declared first, so it is the first item whenever callers iterate entries.
     */
    Groups(
        route = "groups",
        labelRes = R.string.tab_groups,
        selectedIcon = Icons.Filled.Groups,
        unselectedIcon = Icons.Outlined.Groups,
    ),
    Contacts(
        route = "contacts",
        labelRes = R.string.tab_contacts,
        selectedIcon = Icons.Filled.People,
        unselectedIcon = Icons.Outlined.People,
    ),
    /**
     * PreviewBottomBar filters this constant out, leaving four tabs there.
     */
    Balances(
        route = "balances",
        labelRes = R.string.tab_balances,
        selectedIcon = Icons.Filled.Balance,
        unselectedIcon = Icons.Outlined.Balance,
    ),
    Notifications(
        route = "notifications",
        labelRes = R.string.tab_notifications,
        selectedIcon = Icons.Filled.Notifications,
        unselectedIcon = Icons.Outlined.Notifications,
    ),
    /**
     * Declared last, so it is the last item in entries.
     */
    Profile(
        route = "profile",
        labelRes = R.string.tab_profile,
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.Person,
    ),
}
