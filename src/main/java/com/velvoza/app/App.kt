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
import com.velvoza.app.ui.components.GroupPeopleSheet
import com.velvoza.app.ui.components.LocalBottomFab
import com.velvoza.app.ui.components.SplittoBottomBar
import com.velvoza.app.ui.components.SplittoNavRoundButton
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.screens.ContactScreen
import com.velvoza.app.ui.screens.CurrencyScreen
import com.velvoza.app.ui.screens.DateFormatScreen
import com.velvoza.app.ui.screens.GeneralSettingsScreen
import com.velvoza.app.ui.screens.GroupDetailScreen
import com.velvoza.app.ui.screens.GroupSettingsScreen
import com.velvoza.app.ui.screens.HomeScreen
import com.velvoza.app.ui.screens.LanguageScreen
import com.velvoza.app.ui.screens.NotificationSettingsScreen
import com.velvoza.app.ui.screens.NotificationsScreen
import com.velvoza.app.ui.screens.PaymentsScreen
import com.velvoza.app.ui.screens.PlaceholderScreen
import com.velvoza.app.ui.screens.ProfileScreen
import com.velvoza.app.ui.screens.SupportScreen
import com.velvoza.app.ui.screens.ThemeScreen
import com.velvoza.app.ui.screens.UsernameScreen
import com.velvoza.app.ui.theme.SplittoTheme

/** The app's root: the five tabs over the floating bottom bar and the screen's FAB. */
@Composable
fun App() {
    val fab = remember { BottomFabState() }
    var tab by rememberSaveable { mutableStateOf(TopLevelDestination.Groups) }
    // The group opened from the list; its screen (group detail) takes the list's place until back.
    var openGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(openGroupId != null) { openGroupId = null }
    // The opened group's settings take the group's place until back; its people sheet shows over it.
    var settingsGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    var peopleGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(settingsGroupId != null) { settingsGroupId = null }
    // The contact opened from the Contacts list (its contact key); its view takes the list's place.
    var openContactKey by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(openContactKey != null && openGroupId == null) { openContactKey = null }
    CompositionLocalProvider(LocalBottomFab provides fab) {
        Box(Modifier.fillMaxSize().background(SplittoTheme.colors.bg)) {
            Box(Modifier.fillMaxSize().statusBarsPadding()) {
                val groupId = openGroupId
                val settingsId = settingsGroupId
                if (settingsId != null) {
                    GroupSettingsScreen(settingsId, onBack = { settingsGroupId = null }, onExitGroup = { settingsGroupId = null; openGroupId = null })
                } else if (groupId != null) GroupDetailScreen(
                    groupId, onBack = { openGroupId = null },
                    onOpenSettings = { settingsGroupId = it }, onOpenPeople = { peopleGroupId = it },
                )
                else if (tab == TopLevelDestination.Groups) HomeScreen(tab, { openGroupId = it }, { openContactKey = it })
                else if (tab == TopLevelDestination.Contacts) {
                    openContactKey?.let { ContactScreen(it, { openContactKey = null }, { id -> openGroupId = id }) }
                        ?: HomeScreen(tab, { openGroupId = it }, { openContactKey = it })
                }
                else if (tab == TopLevelDestination.Notifications) NotificationsScreen({ openGroupId = it }, { tab = TopLevelDestination.Contacts })
                else if (tab == TopLevelDestination.Profile) ProfileTab()
                else PlaceholderScreen(stringResource(tab.labelRes), stringResource(R.string.common_coming_soon))
                peopleGroupId?.let { GroupPeopleSheet(it, onDismiss = { peopleGroupId = null }) }
            }
            Row(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SplittoBottomBar(TopLevelDestination.entries, tab, { tab = it; openGroupId = null; settingsGroupId = null }, Modifier.weight(1f))
                fab.spec?.let {
                    Spacer(Modifier.width(10.dp))
                    SplittoNavRoundButton(it)
                }
            }
        }
    }
}

/** The Profile tab: ProfileScreen and the settings screens it opens; back returns to the opener. */
@Composable
private fun ProfileTab() {
    var screen by rememberSaveable { mutableStateOf("") }
    val back = { screen = if (screen in listOf("language", "dateFormat", "currency")) "general" else "" }
    BackHandler(enabled = screen.isNotEmpty(), onBack = back)
    when (screen) {
        "username" -> UsernameScreen(back)
        "general" -> GeneralSettingsScreen(back, { screen = "language" }, { screen = "dateFormat" }, { screen = "currency" })
        "language" -> LanguageScreen(back)
        "dateFormat" -> DateFormatScreen(back)
        "currency" -> CurrencyScreen(back)
        "notifications" -> NotificationSettingsScreen(back)
        "payments" -> PaymentsScreen(back)
        "theme" -> ThemeScreen(back)
        "support" -> SupportScreen(back)
        else -> ProfileScreen(
            onOpenUsername = { screen = "username" },
            onOpenGeneral = { screen = "general" },
            onOpenNotificationSettings = { screen = "notifications" },
            onOpenPayments = { screen = "payments" },
            onOpenTheme = { screen = "theme" },
            onOpenSupport = { screen = "support" },
        )
    }
}
