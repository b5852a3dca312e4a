/*
 * Renders the signed-in user's profile tab as one scrolling column layered over a hero background.
 * The column holds an avatar, greeting and optional handle, a card of navigation rows, a
 * delete-account row, a logout button and a version line. The displayed name comes from a profile
 * flow observed for the current auth user id, with fallbacks while that flow has no value. Most
 * rows only invoke callbacks supplied by the caller, except the website row, which starts a view
 * intent itself. Logout and account deletion each pass through a confirmation dialog whose
 * visibility and in-progress flags live in ProfileScreen and are handed to suspend helpers as
 * setter lambdas.
 */
package com.velvoza.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Support
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.ui.components.AtmosphericHeroBackground
import com.velvoza.app.ui.components.AutoSizeText
import com.velvoza.app.ui.components.BlobAvatar
import com.velvoza.app.ui.components.HeroMood
import com.velvoza.app.ui.components.Wordmark
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.DangerRed
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.ThemeController
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

/**
 * Stateless toward navigation: every destination is a callback, so the caller owns routing, while
 * this composable owns only dialog visibility and the two busy flags.
 */
@Composable
fun ProfileScreen(
    onOpenUsername: () -> Unit,
    onOpenGeneral: () -> Unit,
    onOpenNotificationSettings: () -> Unit,
    onOpenPayments: () -> Unit,
    onOpenTheme: () -> Unit,
    onOpenSupport: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // A background luminance above 0.5 counts as a light theme, which selects both the danger
    // colour and how strongly the logout button is tinted toward it.
    val isLightTheme = SplittoTheme.colors.bg.luminance() > 0.5f
    // Each of these four flags is remembered per composition and is lost if ProfileScreen leaves
    // the composition.
    var isLoggingOut by remember { mutableStateOf(false) }
    var showLogoutDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    var isDeleting by remember { mutableStateOf(false) }

    // Both values are read on every recomposition and are null when there is no signed-in user, so
    // everything derived from them must tolerate null.
    val displayEmail = supabase.auth.currentUserOrNull()?.email
    val userId = supabase.auth.currentUserOrNull()?.id
    // Keyed on userId so a new flow is only built when the signed-in user changes; collectAsState
    // starts from null, so the first frames use the e-mail and string-resource fallbacks below.
    val sessionProfile = remember(userId) {
        SupabaseProfileRepository.observeOwnProfile(userId.orEmpty())
    }.collectAsState(initial = null)

    // Profile display name, then the e-mail's local part, then a generic fallback.
    val resolvedName = sessionProfile.value?.displayName?.takeIf { it.isNotBlank() }
        ?: displayEmail?.substringBefore('@')
        ?: stringResource(R.string.profile_user_fallback)
    // A blank username is treated like a missing one, so the @handle line below is hidden rather
    // than showing a bare "@".
    val resolvedUsername = sessionProfile.value?.username?.takeIf { it.isNotBlank() }

    // The Box stacks the hero background under the scrolling column, and the two dialogs are
    // declared after the column so they sit outside the scroll.
    Box(modifier = modifier.fillMaxSize()) {
        AtmosphericHeroBackground(
            mood = HeroMood.EVEN,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth(),
        )
        // Modifier order matters: verticalScroll comes before statusBarsPadding and padding, so
        // the insets scroll with the content, and the bottom padding adds bottomNavOverlayInset()
        // plus 16dp below the last item.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .currencyPatternBackground(
                    topClear = 0.05f,
                    topFeather = 0.3f,
                    bottomFeather = 0.05f,
                )
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp, bottom = SplittoDimens.bottomNavOverlayInset() + 16.dp),
        ) {
            Wordmark()
            Spacer(Modifier.height(26.dp))

            // Wrapping the avatar in a Box lets it be centred with align inside a Column that
            // otherwise lays children from the start.
            Box(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                // The seed prefers userId, so the avatar keeps its look when the display name
                // changes; with no user the resolved name becomes the seed.
                ProfileAvatar(
                    name = resolvedName,
                    seedKey = userId ?: resolvedName,
                )
            }
            Spacer(Modifier.height(14.dp))

            // Long names shrink from 24sp down to no smaller than 15sp to fit the full width
            // instead of wrapping at the largest size.
            AutoSizeText(
                text = stringResource(R.string.profile_greeting, resolvedName),
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                style = SplittoType.profileName,
                color = SplittoTheme.colors.txt,
                minFontSize = 15.sp,
                maxFontSize = 24.sp,
                textAlign = TextAlign.Center,
            )

            // The extra 3dp spacer is added only together with the handle, so the gap below the
            // greeting stays the same when there is no username.
            if (resolvedUsername != null) {
                Spacer(Modifier.height(3.dp))
                Text(
                    text = "@$resolvedUsername",
                    modifier = Modifier.fillMaxWidth(),
                    color = SplittoTheme.colors.txt2,
                    style = SplittoType.meta,
                    textAlign = TextAlign.Center,
                )
            }

            Spacer(Modifier.height(26.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // Remembered on context so the same lambda instance is reused across
                // recompositions; runCatching discards the failure when no activity can handle the
                // view intent, and the trailing Unit makes the lambda's type () -> Unit instead of
                // Result.
                val openWebsite = remember(context) {
                    {
                        runCatching {
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.product.example")),
                            )
                        }
                        Unit
                    }
                }

                SettingsRow(
                    icon = Icons.Filled.AlternateEmail,
                    label = stringResource(R.string.profile_row_username),
                    onClick = onOpenUsername,
                )
                RowDivider()
                SettingsRow(
                    icon = Icons.Filled.Settings,
                    label = stringResource(R.string.profile_row_general),
                    onClick = onOpenGeneral,
                )
                RowDivider()
                SettingsRow(
                    icon = Icons.Filled.Notifications,
                    label = stringResource(R.string.profile_row_notifications),
                    onClick = onOpenNotificationSettings,
                )
                RowDivider()
                SettingsRow(
                    icon = Icons.Filled.CreditCard,
                    label = stringResource(R.string.profile_row_payments),
                    onClick = onOpenPayments,
                )
                RowDivider()
                // The trailing text shows the label of ThemeController.savedMode, read during
                // composition each time this row recomposes.
                SettingsRow(
                    icon = Icons.Filled.Palette,
                    label = stringResource(R.string.profile_row_theme),
                    onClick = onOpenTheme,
                    trailingValue = stringResource(ThemeController.savedMode.labelRes),
                )
                RowDivider()
                SettingsRow(
                    icon = Icons.Filled.Support,
                    label = stringResource(R.string.profile_row_support),
                    onClick = onOpenSupport,
                )
                RowDivider()
                SettingsRow(
                    icon = Icons.Filled.Public,
                    label = stringResource(R.string.profile_row_website),
                    onClick = openWebsite,
                )
            }

            Spacer(Modifier.height(16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(SplittoTheme.colors.card),
            ) {
                // Taps are ignored while a deletion is running, so the dialog cannot be reopened
                // mid-request.
                DeleteAccountRow(
                    onClick = { if (!isDeleting) showDeleteDialog = true },
                )
            }

            Spacer(Modifier.height(28.dp))
            // Light themes use the fixed DangerRed, dark themes the theme's coral; the same colour
            // drives the container tint, text and border.
            val dangerRed = if (isLightTheme) DangerRed else SplittoTheme.colors.coral
            // Re-entry is blocked twice: onClick checks isLoggingOut and enabled is false while it
            // is set, so a tap landing before recomposition still cannot reopen the dialog.
            OutlinedButton(
                onClick = {
                    if (!isLoggingOut) {
                        showLogoutDialog = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 52.dp),
                enabled = !isLoggingOut,
                shape = MaterialTheme.shapes.large,
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = lerp(
                        SplittoTheme.colors.bg,
                        dangerRed,
                        fraction = if (isLightTheme) 0.10f else 0.16f,
                    ),
                    contentColor = dangerRed,
                ),
                border = BorderStroke(
                    1.dp,
                    dangerRed.copy(alpha = 0.5f),
                ),
            ) {
                // The label switches to the in-progress string for as long as isLoggingOut is
                // true, which is set from the dialog's confirm button.
                Text(
                    if (isLoggingOut) {
                        stringResource(R.string.profile_logging_out)
                    } else {
                        stringResource(R.string.profile_logout)
                    },
                    style = SplittoType.cardName.copy(fontWeight = FontWeight.Medium),
                )
            }

            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.profile_version, "1.0.1", 132),
                modifier = Modifier.fillMaxWidth(),
                color = SplittoTheme.colors.txt2,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }

        // The logout dialog is dismissed only through showLogoutDialog, and outside taps or back
        // presses are ignored while isLoggingOut is true.
        if (showLogoutDialog) {
            AlertDialog(
                onDismissRequest = {
                    if (!isLoggingOut) {
                        showLogoutDialog = false
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            isLoggingOut = true
                            scope.launch {
                                // isLoggingOut is set synchronously before launch so both dialog
                                // buttons are disabled on the next frame; performLogout gets
                                // setters rather than state, and the coroutine runs in
                                // rememberCoroutineScope, which is cancelled when ProfileScreen
                                // leaves the composition.
                                performLogout(
                                    isLoggingOut = { isLoggingOut = it },
                                    showLogoutDialog = { showLogoutDialog = it },
                                )
                            }
                        },
                        enabled = !isLoggingOut,
                    ) {
                        // The confirm label mirrors the outer logout button so both show the
                        // in-progress text together.
                        Text(
                            if (isLoggingOut) {
                                stringResource(R.string.profile_logging_out)
                            } else {
                                stringResource(R.string.profile_logout)
                            },
                            color = SplittoTheme.colors.coral,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showLogoutDialog = false },
                        enabled = !isLoggingOut,
                    ) {
                        Text(stringResource(android.R.string.cancel))
                    }
                },
                title = { Text(stringResource(R.string.profile_logout_dialog_title)) },
                text = { Text(stringResource(R.string.profile_logout_dialog_message)) },
            )
        }

        // The delete dialog follows the same guard pattern as logout: isDeleting blocks dismissal,
        // cancel and a second confirm while the request runs.
        if (showDeleteDialog) {
            AlertDialog(
                onDismissRequest = { if (!isDeleting) showDeleteDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            isDeleting = true
                            scope.launch {
                                // Unlike logout, the delete helper also receives the Context
                                // captured at the top of ProfileScreen, along with setters for
                                // isDeleting and showDeleteDialog.
                                performDeleteAccount(
                                    context,
                                    isDeleting = { isDeleting = it },
                                    showDeleteDialog = { showDeleteDialog = it },
                                )
                            }
                        },
                        enabled = !isDeleting,
                    ) {
                        Text(
                            if (isDeleting) {
                                stringResource(R.string.profile_delete_deleting)
                            } else {
                                stringResource(R.string.profile_delete_dialog_confirm)
                            },
                            color = SplittoTheme.colors.coral,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showDeleteDialog = false },
                        enabled = !isDeleting,
                    ) {
                        Text(stringResource(android.R.string.cancel))
                    }
                },
                icon = {
                    Icon(
                        imageVector = Icons.Filled.DeleteForever,
                        contentDescription = null,
                    )
                },
                title = { Text(stringResource(R.string.profile_delete_dialog_title)) },
                text = { Text(stringResource(R.string.profile_delete_dialog_message)) },
            )
        }
    }
}

/**
 * Blob avatar showing the initials of [name], seeded by [seedKey].
 */
@Composable
private fun ProfileAvatar(
    name: String,
    seedKey: String,
    modifier: Modifier = Modifier,
) {
    // The avatar is fixed at 96dp, and its initials are derived from the same resolved name that
    // the greeting shows.
    BlobAvatar(
        seedKey = seedKey,
        initials = contactInitials(name),
        size = 96.dp,
        modifier = modifier,
    )
}

/**
 * Shared layout for the card's navigation rows: a 40dp tinted icon tile, a label that takes the
 * remaining width, optional badge and trailing value, then a chevron.
 */
@Composable
private fun SettingsRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailingValue: String? = null,
    soon: Boolean = false,
) {
    // clickable comes before padding, so the whole row including its 16dp and 14dp padding is the
    // tap target and shows the ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SplittoTheme.colors.cardHi),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SplittoTheme.colors.green,
            )
        }
        Spacer(Modifier.width(14.dp))
        // Weight 1f makes the label absorb all spare width, which pushes the badge, trailing value
        // and chevron to the end edge.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = SplittoTheme.colors.txt,
            style = SplittoType.cardName,
        )
        // When both are present the badge is drawn before the trailing value, each followed by an
        // 8dp gap before the next element.
        if (soon) {
            SoonBadge()
            Spacer(Modifier.width(8.dp))
        }
        if (trailingValue != null) {
            Text(
                text = trailingValue,
                color = SplittoTheme.colors.txt2,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(8.dp))
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = SplittoTheme.colors.txt2,
        )
    }
}

/**
 * Same geometry as SettingsRow so it lines up with the card above, but drawn in the coral palette
 * with a fixed label and no trailing value or badge.
 */
@Composable
private fun DeleteAccountRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(SplittoTheme.colors.coralSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.DeleteForever,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = SplittoTheme.colors.coral,
            )
        }
        Spacer(Modifier.width(14.dp))
        Text(
            text = stringResource(R.string.profile_row_delete_account),
            modifier = Modifier.weight(1f),
            color = SplittoTheme.colors.coral,
            style = SplittoType.cardName,
        )
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = SplittoTheme.colors.coral,
        )
    }
}

/**
 * Small chip drawn in amber on amberSoft, sized by its 9dp and 4dp padding around the text.
 */
@Composable
private fun SoonBadge(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(SplittoShapes.chip)
            .background(SplittoTheme.colors.amberSoft)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = stringResource(R.string.profile_badge_soon),
            color = SplittoTheme.colors.amber,
            style = SplittoType.chipSmall,
        )
    }
}

/**
 * The 70dp start inset equals the row's 16dp padding plus the 40dp icon tile plus the 14dp spacer,
 * so the line begins under the labels, not under the icons.
 */
@Composable
private fun RowDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 70.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f)),
    )
}
