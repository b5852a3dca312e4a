/*
 * Shows an invite link and code for one friend, loading the invite token once per friendId and
 * drawing an error, loading or ready state. InviteSection keeps the token and the error in state
 * keyed by friendId. A LaunchedEffect fills one of them, and the Column chooses what to draw from
 * them. In the ready state the link comes from the token, CopyableValue rows copy the link or the
 * code, and InviteActionButton buttons pass share URLs to openShare. InviteSheet puts
 * InviteSection inside a sheet with no card styling, title or subtitle.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseInviteRepository
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import java.net.URLEncoder

/**
 * "Invite a friend" section: fetches or creates the friend's invite token,
 * shows the invite link and the code, each with a copy button, plus
 * WhatsApp / Telegram share buttons.
 */
@Composable
fun InviteSection(
    friendId: String,
    modifier: Modifier = Modifier,
    showCard: Boolean = true,
    title: String? = stringResource(R.string.invite_section_title),
    subtitle: String? = stringResource(R.string.invite_section_subtitle),
    tokenProvider: (suspend () -> String?)? = null,
) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current

    // Keying remember on friendId resets token and loadError to null whenever the friend changes,
    // so the previous friend's link is never shown for a new one.
    var token by remember(friendId) { mutableStateOf<String?>(null) }
    var loadError by remember(friendId) { mutableStateOf<String?>(null) }

    LaunchedEffect(friendId) {
        // Skips the fetch if a token is already held for the current friendId.
        if (token != null) return@LaunchedEffect
        // The online flag is read once when the effect starts. The effect runs again only when
        // friendId changes, so the connection message stays until then.
        if (!SyncOrchestrator.isOnline.value) {
            loadError = context.getString(R.string.requires_connection)
            return@LaunchedEffect
        }
        // A tokenProvider that returns null falls through to the repository. If the repository
        // also yields null, token stays null and the "creating" text stays on screen.
        runCatching {
            // A provided token wins; otherwise ask the repository.
            tokenProvider?.invoke()
                ?: SupabaseInviteRepository.getOrCreateInviteToken(friendId)
        }.onSuccess {
            token = it
        }.onFailure {
            // The exception's own message is shown as is; the generic failure string is used only
            // when that message is null.
            loadError = it.message ?: context.getString(R.string.invite_create_failed)
        }
    }

    Column(
        modifier = if (showCard) {
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(colors.card)
                .padding(16.dp)
        } else {
            modifier.fillMaxWidth()
        },
    ) {
        if (title != null) {
            Text(title, color = colors.txt, style = SplittoType.cardName)
            Spacer(Modifier.height(4.dp))
        }
        if (subtitle != null) {
            Text(subtitle, color = colors.txt2, style = SplittoType.meta)
        }
        // Copied to a local so the compiler can smart-cast it to non-null in the else branch; a
        // delegated state property cannot be smart-cast.
        val resolvedToken = token
        // An error takes priority over a token, so a failed load never shows a link.
        when {
            loadError != null -> {
                Spacer(Modifier.height(12.dp))
                // This branch is entered only when loadError is non-null.
                Text(loadError!!, color = colors.coral, style = SplittoType.meta)
            }
            resolvedToken == null -> {
                Spacer(Modifier.height(12.dp))
                Text(
                    stringResource(R.string.invite_creating),
                    color = colors.txt2,
                    style = SplittoType.meta,
                )
            }
            else -> {
                // The web link is built from the token by the repository; the code row below shows
                // the raw token.
                val link = SupabaseInviteRepository.inviteWebLink(resolvedToken)
                Spacer(Modifier.height(16.dp))
                CopyableValue(
                    caption = stringResource(R.string.invite_link_caption),
                    value = link,
                    onCopy = {
                        clipboard.setText(AnnotatedString(link))
                        Toast.makeText(
                            context,
                            context.getString(R.string.invite_link_copied),
                            Toast.LENGTH_SHORT,
                        ).show()
                    },
                )
                Spacer(Modifier.height(12.dp))
                CopyableValue(
                    caption = stringResource(R.string.invite_code_caption),
                    value = resolvedToken,
                    onCopy = {
                        clipboard.setText(AnnotatedString(resolvedToken))
                        Toast.makeText(
                            context,
                            context.getString(R.string.invite_code_copied),
                            Toast.LENGTH_SHORT,
                        ).show()
                    },
                )

                Spacer(Modifier.height(16.dp))
                InviteActionButton(
                    text = stringResource(R.string.invite_via_whatsapp),
                    background = colors.green,
                    foreground = colors.onGreen,
                    onClick = {
                        openShare(
                            context,
                            "https://wa.me/?text=" +
                                URLEncoder.encode(
                                    context.getString(R.string.invite_share_text) + " " + link,
                                    "UTF-8",
                                ),
                        )
                    },
                )
                Spacer(Modifier.height(10.dp))
                // Telegram takes the link and the text as separate url and text parameters, each
                // encoded on its own.
                InviteActionButton(
                    text = stringResource(R.string.invite_via_telegram),
                    background = Color(0xFF229ED9),
                    foreground = Color.White,
                    onClick = {
                        openShare(
                            context,
                            "https://t.me/share/url?url=" + URLEncoder.encode(link, "UTF-8") + "&text=" +
                                URLEncoder.encode(context.getString(R.string.invite_share_text), "UTF-8"),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Opens the URL through ACTION_VIEW. If no installed app can handle it, startActivity throws, the
 * error is caught and a toast is shown instead.
 */
private fun openShare(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }.onFailure {
        Toast.makeText(context, context.getString(R.string.invite_no_compatible_app), Toast.LENGTH_SHORT).show()
    }
}

@Composable
fun InviteSheet(
    friendId: String,
    contactName: String,
    onDismiss: () -> Unit,
    tokenProvider: (suspend () -> String?)? = null,
) {
    val colors = SplittoTheme.colors
    // contactName is formatted into both the sheet title and the body string. The only footer
    // action is cancel, which calls onDismiss.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.invite_sheet_title, contactName),
        footer = {
            SplittoGhostButton(
                text = stringResource(R.string.common_cancel),
                onClick = onDismiss,
                modifier = Modifier.weight(1f),
            )
        },
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                stringResource(R.string.invite_sheet_body, contactName),
                color = colors.txt2,
                style = SplittoType.meta,
            )
            Spacer(Modifier.height(16.dp))
            // Null title and subtitle, with showCard false, leave only the token states to draw,
            // since the sheet already supplies its own heading and body text.
            InviteSection(
                friendId = friendId,
                showCard = false,
                title = null,
                subtitle = null,
                tokenProvider = tokenProvider,
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}

@Composable
fun InviteActionButton(
    text: String,
    background: Color,
    foreground: Color,
    onClick: () -> Unit,
) {
    // The clip comes before background and clickable, so both the fill and the ripple follow the
    // 14dp rounded shape.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = 0.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null because the text label next to the icon already describes the
        // button.
        Icon(
            Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = foreground,
        )
        Spacer(Modifier.width(8.dp))
        Text(text, color = foreground, fontWeight = FontWeight.Bold, style = SplittoType.cardName)
    }
}

/**
 * Emits the caption, a spacer and a row as siblings into the caller's layout, without a container
 * of its own, so it relies on the parent Column to stack them.
 */
@Composable
fun CopyableValue(caption: String, value: String, onCopy: () -> Unit) {
    val colors = SplittoTheme.colors
    Text(caption, color = colors.txt2, style = SplittoType.meta)
    Spacer(Modifier.height(4.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the value all the width left over, which keeps the copy button at the
        // end of the row; long values take more lines instead of pushing the button out.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = colors.txt,
            style = SplittoType.cardName.copy(fontSize = 14.sp),
        )
        Spacer(Modifier.width(8.dp))
        // Only this small box is clickable, so tapping the value text itself copies nothing.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(colors.cardHi)
                .clickable(onClick = onCopy)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.ContentCopy,
                contentDescription = stringResource(R.string.common_copy),
                modifier = Modifier.size(16.dp),
                tint = colors.green,
            )
        }
    }
}
