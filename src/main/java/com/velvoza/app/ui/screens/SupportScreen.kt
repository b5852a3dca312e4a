/*
 * Builds a support screen with two contact cards and sends each tap to a mail app. SupportScreen
 * lays out a scaffold with a back-button top bar and a column holding an intro text and two
 * ContactCard rows. Each card's click lambda calls openMail with the same constant address the
 * card displays, so the shown and the used address cannot drift apart. openMail fires a mailto
 * intent and, when no activity can handle it, copies the address to the clipboard and shows a long
 * toast. The screen keeps no state; the context is read once during composition and shared by both
 * click lambdas.
 */
package com.velvoza.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Each address constant is used twice, as the visible text on its card and as the mailto
 * recipient, so editing one constant changes both.
 */
private const val SUPPORT_EMAIL = "support@contact.example"
private const val INFO_EMAIL = "info@contact.example"

/**
 * Support-screen.
 *
 * Twee contactroutes, ieder met het eigen adres zichtbaar op de kaart
 * zodat de gebruiker precies weet wie waarvoor wordt bereikt. Een tap
 * op een kaart opent de mail-app met het `to`-veld vooringevuld.
 *
 * @param onBack Pop-terug (TopBar back-knop).
 */
@Composable
fun SupportScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here because LocalContext.current can only be read during composition, while the click
    // lambdas that need the context run later, outside it.
    val context = LocalContext.current

    // Insets are zeroed on both the Scaffold and the TopAppBar, so neither adds system-bar
    // padding; the padding handed to the content lambda then only reserves room for the top bar
    // itself.
    Scaffold(
        modifier = modifier,
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.support_title)) },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
                windowInsets = WindowInsets(0, 0, 0, 0),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                // Subtiel currency-pattern op de achtergrond (zie
                // [com.velvoza.app.ui.components.currencyPatternBackground]).
                .currencyPatternBackground(topFeather = 0.15f, bottomFeather = 0.05f)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // Intro text in the secondary text colour, placed above both cards.
            Text(
                text = stringResource(R.string.support_intro),
                style = SplittoType.meta,
                color = SplittoTheme.colors.txt2,
            )

            Spacer(Modifier.height(20.dp))

            // The same constant feeds both email (what the user reads) and onClick (where the mail
            // goes).
            ContactCard(
                icon = Icons.Filled.SupportAgent,
                title = stringResource(R.string.support_card_support_title),
                subtitle = stringResource(R.string.support_card_support_subtitle),
                email = SUPPORT_EMAIL,
                onClick = { openMail(context, SUPPORT_EMAIL) },
            )

            Spacer(Modifier.height(14.dp))

            ContactCard(
                icon = Icons.Filled.Info,
                title = stringResource(R.string.support_card_info_title),
                subtitle = stringResource(R.string.support_card_info_subtitle),
                email = INFO_EMAIL,
                onClick = { openMail(context, INFO_EMAIL) },
            )
        }
    }
}

/**
 * Eén contact-kaart: icoon + titel + korte beschrijving + e-mail-
 * regel. Hele kaart is klikbaar en opent de mail-app met `to`-veld
 * vooringevuld.
 */
@Composable
private fun ContactCard(
    icon: ImageVector,
    title: String,
    subtitle: String,
    email: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters: clip comes before background so the fill is rounded, clickable comes
    // after clip so the ripple stays inside the rounded shape and covers the whole card, and
    // padding comes last so the inner spacing is still part of the tappable area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(SplittoTheme.colors.card)
            .border(1.dp, SplittoTheme.colors.line, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 46dp tile tinted with the green accent at 14% alpha, behind the same green at full
        // strength on the 24dp icon.
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(SplittoTheme.colors.green.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, because the title text next to it already says what the card
            // is for and the whole row is the click target.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = SplittoTheme.colors.green,
            )
        }

        Spacer(Modifier.width(14.dp))

        // weight(1f) gives this column the width left after the icon tile, the spacers and the
        // trailing icon, so a long subtitle or address wraps here instead of pushing the send icon
        // out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = SplittoType.cardName,
                color = SplittoTheme.colors.txt,
            )
            Spacer(Modifier.height(3.dp))
            Text(
                text = subtitle,
                style = SplittoType.meta,
                color = SplittoTheme.colors.txt2,
            )
            Spacer(Modifier.height(8.dp))
            // Mail glyph and address share one row, centred vertically so the 14dp icon lines up
            // with the small chip text.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.MailOutline,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = SplittoTheme.colors.green,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = email,
                    style = SplittoType.chipSmall,
                    color = SplittoTheme.colors.green,
                )
            }
        }

        Spacer(Modifier.width(10.dp))

        // Decorative trailing hint; the AutoMirrored variant flips in right-to-left layouts so it
        // keeps pointing in the reading direction.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = SplittoTheme.colors.txt2,
        )
    }
}

/**
 * Open de standaard e-mail-app met `to`-veld vooringevuld. Valt
 * netjes terug als er geen mail-app is geïnstalleerd: kopieert het
 * adres naar het klembord en toont een toast.
 */
private fun openMail(context: Context, address: String) {
    // ACTION_SENDTO with a mailto URI only resolves to apps that handle the mailto scheme, and the
    // address becomes the recipient.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        // Safe cast: if the service is not a ClipboardManager, cm is null and the copy is skipped,
        // but the toast below is still shown.
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        cm?.setPrimaryClip(ClipData.newPlainText("email", address))
        // The address is passed as the format argument of the string resource, so the message can
        // show which address was copied.
        Toast.makeText(
            context,
            context.getString(R.string.support_no_mail_app, address),
            Toast.LENGTH_LONG,
        ).show()
    }
}
