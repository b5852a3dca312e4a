package com.velvoza.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velvoza.app.ui.components.BottomFabState
import com.velvoza.app.ui.components.LocalBottomFab
import com.velvoza.app.ui.components.SplittoBottomBar
import com.velvoza.app.ui.components.SplittoNavRoundButton
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.screens.GroupDetailScreen
import com.velvoza.app.ui.screens.ShoppingListScreen
import com.velvoza.app.ui.screens.HomeScreen
import com.velvoza.app.ui.screens.PlaceholderScreen
import com.velvoza.app.ui.theme.SplittoTheme

/** The app's root: the five tabs over the floating bottom bar and the screen's FAB. */
@Composable
fun App() {
    val fab = remember { BottomFabState() }
    var tab by rememberSaveable { mutableStateOf(TopLevelDestination.Groups) }
    // The group opened from the list; its screen (group detail) takes the list's place until back.
    var openGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(openGroupId != null) { openGroupId = null }
    // The shopping list opened from the group detail; it covers the group until back.
    var openShoppingListId by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(openShoppingListId != null) { openShoppingListId = null }
    CompositionLocalProvider(LocalBottomFab provides fab) {
        Box(Modifier.fillMaxSize().background(SplittoTheme.colors.bg)) {
            Box(Modifier.fillMaxSize().statusBarsPadding()) {
                val groupId = openGroupId
                val shoppingListId = openShoppingListId
                if (tab == TopLevelDestination.Groups && groupId != null && shoppingListId != null) ShoppingListScreen(shoppingListId, onBack = { openShoppingListId = null })
                else if (tab == TopLevelDestination.Groups && groupId != null) GroupDetailScreen(groupId, onBack = { openGroupId = null }, onOpenShoppingList = { openShoppingListId = it })
                else if (tab == TopLevelDestination.Groups) HomeScreen(tab, { openGroupId = it })
                else PlaceholderScreen(stringResource(tab.labelRes), stringResource(R.string.common_coming_soon))
            }
            Row(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SplittoBottomBar(TopLevelDestination.entries, tab, { tab = it }, Modifier.weight(1f))
                fab.spec?.let {
                    Spacer(Modifier.width(10.dp))
                    SplittoNavRoundButton(it)
                }
            }
        }
    }
}
