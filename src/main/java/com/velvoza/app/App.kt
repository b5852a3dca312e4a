/*
 * Chooses what the user sees from the Supabase session status and wires the signed-in shell
 * together. App turns status changes into a remembered user id, and SignedIn decides between
 * onboarding and Tabs for that id. Tabs keeps its navigation as nullable saveable ids, and one
 * if-else chain resolves which screen shows; back handlers clear those ids one at a time. Tabs
 * also starts sync and realtime for the user, redeems a pending invite link, and overlays the
 * offline and failed-write indicators, the bottom bar and the screen's FAB. ProfileTab runs its
 * own string-keyed stack of settings screens.
 */
package com.velvoza.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.remote.DeviceTokenManager
import com.velvoza.app.data.remote.PendingInvite
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseInviteRepository
import com.velvoza.app.data.remote.SupabaseNotificationRepository
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.data.sync.GlobalRealtime
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.data.update.AppUpdater
import com.velvoza.app.ui.components.BottomFabState
import com.velvoza.app.ui.components.FailedWritesIndicator
import com.velvoza.app.ui.components.FailedWritesSheet
import com.velvoza.app.ui.components.GroupPeopleSheet
import com.velvoza.app.ui.components.LocalBottomFab
import com.velvoza.app.ui.components.OfflineIndicator
import com.velvoza.app.ui.components.SplittoBottomBar
import com.velvoza.app.ui.components.SplittoNavRoundButton
import com.velvoza.app.ui.components.UpdateDialog
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.screens.AuthScreen
import com.velvoza.app.ui.screens.ContactScreen
import com.velvoza.app.ui.screens.CurrencyScreen
import com.velvoza.app.ui.screens.DateFormatScreen
import com.velvoza.app.ui.screens.GeneralSettingsScreen
import com.velvoza.app.ui.screens.GroupDetailScreen
import com.velvoza.app.ui.screens.GroupDetailTab
import com.velvoza.app.ui.screens.GroupSettingsScreen
import com.velvoza.app.ui.screens.HomeScreen
import com.velvoza.app.ui.screens.LanguageScreen
import com.velvoza.app.ui.screens.NotificationSettingsScreen
import com.velvoza.app.ui.screens.NotificationsScreen
import com.velvoza.app.ui.screens.OnboardingScreen
import com.velvoza.app.ui.screens.PaymentsScreen
import com.velvoza.app.ui.screens.PlaceholderScreen
import com.velvoza.app.ui.screens.ProfileScreen
import com.velvoza.app.ui.screens.ShoppingListScreen
import com.velvoza.app.ui.screens.SupportScreen
import com.velvoza.app.ui.screens.ThemeScreen
import com.velvoza.app.ui.screens.UsernameScreen
import com.velvoza.app.ui.theme.SplittoTheme

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import kotlin.coroutines.cancellation.CancellationException

/**
 * The app's root. Without a session it shows sign-in; a signed-in user without a username goes
 * through onboarding first; then the five tabs over the floating bottom bar and the screen's FAB.
 */
@Composable
fun App() {
    val context = LocalContext.current
    // Each new status value restarts the effect keyed on it below.
    val status by supabase.auth.sessionStatus.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // The signed-in user; kept while a token refresh fails on the network, so the app stays open.
    var userId by remember { mutableStateOf<String?>(null) }
    // Holds what fetchNewerVersion returned, or null; while non-null, UpdateDialog is shown at the
    // end of App.
    var update by remember { mutableStateOf<AppUpdater.RemoteVersion?>(null) }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the effect's coroutine.
    val expiredMessage = stringResource(R.string.session_expired_msg)
    val expiredAction = stringResource(R.string.session_expired_action)

    // Keyed on status, so a later status change cancels a snackbar still waiting here and
    // evaluates the new status. Any status other than the two handled falls to else and leaves
    // userId untouched.
    LaunchedEffect(status) {
        // An Authenticated session whose user is null sets userId to null, and then neither branch
        // of the content's when draws anything.
        when (val s = status) {
            is SessionStatus.Authenticated -> userId = s.session.user?.id
            is SessionStatus.NotAuthenticated -> {
                // A session that ends without a sign-out has expired.
                val expired = userId != null && !s.isSignOut
                // Example: userId "u1" and NotAuthenticated with isSignOut false give expired =
                // true and a snackbar. With isSignOut true, or with userId already null as on a
                // fresh start, no snackbar appears. userId is cleared first because showSnackbar
                // suspends until the snackbar is dismissed.
                userId = null
                // The result of showSnackbar is ignored, so the action button only dismisses the
                // message.
                if (expired) snackbar.showSnackbar(expiredMessage, expiredAction)
            }
            else -> Unit
        }
    }
    // A failed release check stays silent; it runs again at the next start.
    LaunchedEffect(Unit) { update = runCatching { AppUpdater.fetchNewerVersion(context) }.getOrNull() }

    // Screens below inherit the theme's txt colour as their default content colour.
    CompositionLocalProvider(LocalContentColor provides SplittoTheme.colors.txt) {
        Box(Modifier.fillMaxSize().background(SplittoTheme.colors.bg)) {
            // Local copy so the delegated state can be smart-cast to non-null.
            val id = userId
            // Neither branch matches while status is not NotAuthenticated and no user id is set,
            // e.g. in the first Authenticated frame before the effect has stored the id. Only the
            // background shows then.
            when {
                id != null && status !is SessionStatus.NotAuthenticated -> SignedIn(id, snackbar)
                status is SessionStatus.NotAuthenticated -> AuthScreen(Modifier.statusBarsPadding())
            }
            // Declared after the content so it draws above it; the 80 dp bottom padding lifts it
            // above the bottom bar row.
            SnackbarHost(
                snackbar,
                Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 80.dp),
            )
        }
    }
    // Shown over any state, signed in or not; both buttons only clear update, so the dialog does
    // not come back until the next start.
    update?.let { UpdateDialog(it, onLater = { update = null }, onClose = { update = null }) }
}

/**
 * Checks once per user id whether a username exists, then shows onboarding or the tabs.
 */
@Composable
private fun SignedIn(userId: String, snackbar: SnackbarHostState) {
    // Keyed on userId, so a different account starts again at Checking.
    var onboarding by remember(userId) { mutableStateOf(OnboardingState.Checking) }
    LaunchedEffect(userId) {
        // Offline, the username stored on this device decides.
        val username = runCatching { SupabaseProfileRepository.currentUsername() }
            .getOrElse { SupabaseProfileRepository.currentOwnProfile()?.username }
        // A null username from either source means NeedsOnboarding; an exception thrown by the
        // fallback call is not caught here.
        onboarding = if (username == null) OnboardingState.NeedsOnboarding else OnboardingState.Ready
    }
    // Checking draws nothing, so only the background shows until the lookup finishes.
    when (onboarding) {
        OnboardingState.Checking -> Unit
        // onDone moves straight to Ready without looking the username up again.
        OnboardingState.NeedsOnboarding ->
            OnboardingScreen(onDone = { onboarding = OnboardingState.Ready }, Modifier.statusBarsPadding())
        OnboardingState.Ready -> Tabs(userId, snackbar)
    }
}

/**
 * Holds all signed-in navigation and background work for one user. The visible screen is picked by
 * the if-else chain in the content box from the tab and the open ids.
 */
@Composable
private fun Tabs(userId: String, snackbar: SnackbarHostState) {
    val context = LocalContext.current
    // Shared with screens through LocalBottomFab; when a screen sets spec, its round button
    // appears beside the bottom bar.
    val fab = remember { BottomFabState() }
    // rememberSaveable keeps the tab and the ids below across recreation.
    var tab by rememberSaveable { mutableStateOf(TopLevelDestination.Groups) }
    // The group opened from the list; its screen (group detail) takes the list's place until back.
    var openGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    // Each caller sets this right before openGroupId: TRANSACTIONS from the lists and
    // notifications, BALANCES from a contact.
    var openGroupTab by rememberSaveable { mutableStateOf(GroupDetailTab.TRANSACTIONS) }
    // When several back handlers are enabled, the one declared later takes the press. A shopping
    // list therefore closes first, then settings, and the group last.
    BackHandler(openGroupId != null) { openGroupId = null }
    // The opened group's settings take the group's place until back; its people sheet shows over it.
    var settingsGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    // Independent of the screen chain: the people sheet draws over whichever screen is showing.
    var peopleGroupId by rememberSaveable { mutableStateOf<String?>(null) }
    BackHandler(settingsGroupId != null) { settingsGroupId = null }
    // The contact opened from the Contacts list (its contact key); its view takes the list's place.
    var openContactKey by rememberSaveable { mutableStateOf<String?>(null) }
    // Disabled while a group is open, so back from a group reached through a contact returns to
    // that contact, whose key is still set.
    BackHandler(openContactKey != null && openGroupId == null && tab == TopLevelDestination.Contacts) { openContactKey = null }
    // Plain remember: the failed-writes sheet and the invite dialog are not restored after
    // recreation.
    var showFailedWrites by remember { mutableStateOf(false) }
    var inviteResult by remember { mutableStateOf<String?>(null) }
    val rollbackMessage = stringResource(R.string.sync_rollback_message)
    val online by SyncOrchestrator.isOnline.collectAsState()
    // The Flow is remembered so that recomposition does not start a new query; until the first
    // emission the count is 0.
    val failed by remember { LocalDatabase.db.outboxDao().observeFailed() }.collectAsState(initial = emptyList())
    // Rebuilt only for a new userId.
    val notifications by remember(userId) { SupabaseNotificationRepository.observeNotifications(userId) }
        .collectAsState(initial = emptyList())

    // Background sync and realtime run while the signed-in app is shown.
    DisposableEffect(userId) {
        // SyncDisposable() supplies the dispose step, which runs when userId changes or Tabs
        // leaves composition. start receives the application context rather than the activity's.
        SyncOrchestrator.start(context.applicationContext)
        GlobalRealtime.start(userId)
        SyncDisposable()
    }
    // Runs once per userId.
    LaunchedEffect(userId) { DeviceTokenManager.registerCurrentToken() }
    // Collects for as long as Tabs stays composed, handing each notice to RollbackNoticeCollector
    // with the snackbar and the resolved message.
    LaunchedEffect(Unit) { SyncOrchestrator.rollbackNotices.collect(RollbackNoticeCollector(snackbar, rollbackMessage)) }
    // A tap on a push notification opens the Notifications tab, once.
    LaunchedEffect(NotificationLaunch.openNotifications) {
        if (NotificationLaunch.openNotifications) {
            tab = TopLevelDestination.Notifications
            NotificationLaunch.openNotifications = false
        }
    }
    // An invite link that opened the app is redeemed once, then cleared.
    val pendingInvite = PendingInvite.token ?: PendingInvite.personalToken
    // When both are set, the group invite token is taken before the personal one.
    LaunchedEffect(pendingInvite) {
        val code = pendingInvite ?: return@LaunchedEffect
        // The value of the try, either the success text or the error text, becomes the dialog
        // text.
        inviteResult = try {
            val name = SupabaseInviteRepository.redeem(code)
            // A failed group refresh does not undo the link.
            runCatching { SupabaseGroupRepository.refreshAllGroupsIntoRoom() }
            context.getString(R.string.link_connected_with, name)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The exception's own message is shown if it has one; otherwise the generic string is
            // used.
            e.message ?: context.getString(R.string.error_invite_redeem_failed)
        }
        // Each token is cleared only if it still holds the code just redeemed, so a different link
        // stored in the meantime survives. This runs after success and failure alike.
        if (PendingInvite.token == code) PendingInvite.token = null
        if (PendingInvite.personalToken == code) PendingInvite.personalToken = null
    }

    // The shopping list opened from the group detail; it covers the group until back.
    var openShoppingListId by rememberSaveable { mutableStateOf<String?>(null) }
    // Declared last of the back handlers, so it takes the press before the group's handler.
    BackHandler(openShoppingListId != null) { openShoppingListId = null }
    CompositionLocalProvider(LocalBottomFab provides fab) {
        Box(Modifier.fillMaxSize()) {
            // Only the screen area gets status-bar padding; the overlays below pad for the
            // navigation bar instead.
            Box(Modifier.fillMaxSize().statusBarsPadding()) {
                // Local copies allow smart casts on the delegated state.
                val groupId = openGroupId
                val settingsId = settingsGroupId
                // A shopping list id only shows its screen while a group is also open.
                val shoppingListId = openShoppingListId
                // Precedence: settings, then a shopping list inside an open group, then the group,
                // then the tab's own screen. onExitGroup also clears openGroupId, so leaving a
                // group lands on the list rather than on its detail. Opening a group from a list
                // first resets openGroupTab to TRANSACTIONS.
                if (settingsId != null) {
                    GroupSettingsScreen(settingsId, onBack = { settingsGroupId = null }, onExitGroup = { settingsGroupId = null; openGroupId = null })
                } else if (groupId != null && shoppingListId != null) ShoppingListScreen(shoppingListId, onBack = { openShoppingListId = null })
                else if (groupId != null) GroupDetailScreen(
                    groupId, onBack = { openGroupId = null }, initialTab = openGroupTab,
                    onOpenSettings = { settingsGroupId = it }, onOpenPeople = { peopleGroupId = it },
                    onOpenShoppingList = { openShoppingListId = it },
                )
                else if (tab == TopLevelDestination.Groups) HomeScreen(tab, { openGroupTab = GroupDetailTab.TRANSACTIONS; openGroupId = it }, { openContactKey = it })
                else if (tab == TopLevelDestination.Contacts) {
                    // While a contact key is set, the contact view replaces the list, and a group
                    // opened from it starts on BALANCES. Notifications reaches this view by
                    // switching to Contacts with the key "friend:" plus the friend's id; e.g. id
                    // abc gives friend:abc.
                    openContactKey?.let { ContactScreen(it, { openContactKey = null }, { id -> openGroupTab = GroupDetailTab.BALANCES; openGroupId = id }) }
                        ?: HomeScreen(tab, { openGroupTab = GroupDetailTab.TRANSACTIONS; openGroupId = it }, { openContactKey = it })
                }
                else if (tab == TopLevelDestination.Notifications) NotificationsScreen(
                    { openGroupTab = GroupDetailTab.TRANSACTIONS; openGroupId = it },
                    { tab = TopLevelDestination.Contacts; openContactKey = "friend:$it" },
                )
                else if (tab == TopLevelDestination.Profile) ProfileTab()
                else PlaceholderScreen(stringResource(tab.labelRes), stringResource(R.string.common_coming_soon))
                // Drawn last in the screen box, above whichever screen is shown.
                peopleGroupId?.let { GroupPeopleSheet(it, onDismiss = { peopleGroupId = null }) }
            }
            // Sits 80 dp up, above the bottom bar row.
            Column(
                Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 80.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Shown only while SyncOrchestrator reports offline.
                if (!online) OfflineIndicator()
                // Receives the current number of failed outbox rows; a tap opens the sheet.
                FailedWritesIndicator(failed.size, onClick = { showFailedWrites = true })
            }
            // The bar and the optional FAB share one row at the bottom, padded 16 dp at the sides.
            Row(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                    .padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Picking a tab clears the group, settings and shopping list ids but not
                // openContactKey, so Contacts reopens on the last contact. The badge counts unread
                // entries; e.g. five notifications with two read give 3.
                SplittoBottomBar(
                    TopLevelDestination.entries, tab, { tab = it; openGroupId = null; settingsGroupId = null; openShoppingListId = null }, Modifier.weight(1f),
                    badgeCount = notifications.count { !it.isRead },
                )
                // Without a spec there is no button, and the bar's weight lets it fill the whole
                // row.
                fab.spec?.let {
                    Spacer(Modifier.width(10.dp))
                    SplittoNavRoundButton(it)
                }
            }
        }
    }
    // Declared after the whole tab box, so it draws above everything in it.
    if (showFailedWrites) FailedWritesSheet(onDismiss = { showFailedWrites = false })
    // Both OK and a tap outside only clear the result.
    inviteResult?.let { result ->
        AlertDialog(
            onDismissRequest = { inviteResult = null },
            title = { Text(stringResource(R.string.link_result_title)) },
            text = { Text(result) },
            confirmButton = {
                TextButton(onClick = { inviteResult = null }) { Text(stringResource(R.string.common_ok)) }
            },
        )
    }
}

/** The Profile tab: ProfileScreen and the settings screens it opens; back returns to the opener. */
@Composable
private fun ProfileTab() {
    // Key of the open settings screen; the initial key matches no branch, so ProfileScreen shows.
    var screen by rememberSaveable { mutableStateOf("") }
    // Language, date format and currency step back to general; every other key steps back to
    // ProfileScreen. E.g. currency goes to general, then to the profile.
    val back = { screen = if (screen in listOf("language", "dateFormat", "currency")) "general" else "" }
    // Enabled only away from the profile root, so at the root the back press goes to the outer
    // handlers.
    BackHandler(enabled = screen.isNotEmpty(), onBack = back)
    // An unknown key also falls to else and shows ProfileScreen.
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
