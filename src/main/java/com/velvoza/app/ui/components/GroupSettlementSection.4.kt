package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money

// Contenuto animato del foglio di gestione: testo di conferma del promemoria
// oppure elenco delle azioni disponibili.
@Composable
private fun AnimatedContentScope.manageSettlementSheetContent(
    targetName: String,
    colors: SplittoColors,
    showRegister: Boolean,
    canContact: Boolean,
    registered: Boolean,
    onRegister: () -> Unit,
    onInvite: () -> Unit,
    balance: Long,
    currency: String,
    showRemove: Boolean,
    onRemove: () -> Unit,
    showTwoPersonNote: Boolean,
    sheetState: MutableState<Boolean>,
    confirming: Boolean,
) {
    // While a reminder awaits confirmation, only the prompt is shown and the early return hides
    // every action, including removal.
    if (confirming) {
        Text(
            stringResource(R.string.settle_manage_remind_confirm, targetName),
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            color = colors.txt,
            style = SplittoType.meta.copy(fontSize = 13.sp),
        )
        return
    }

    // A reminder needs all three flags, so it never appears unless the register option is also
    // shown.
    val showRemind = showRegister && canContact && registered
    // Invite depends only on contact and registration, so it can appear without the register
    // option. Because it requires !registered and reminder requires registered, the two are never
    // shown together.
    val showInvite = canContact && !registered

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(6.dp))
        if (showRegister) {
            SplittoSelectorOption(
                text = stringResource(R.string.settle_action_register),
                unavailable = false,
                onClick = onRegister,
                modifier = Modifier.fillMaxWidth(),
                icon = { Icon(Icons.Filled.Check, contentDescription = null, tint = colors.txt2) },
            )
            // Gaps go only between visible options, so no trailing 10dp is left under the last
            // one.
            if (showInvite || showRemind) Spacer(Modifier.height(10.dp))
        }
        if (showInvite) {
            SplittoSelectorOption(
                text = stringResource(R.string.settle_invita),
                unavailable = false,
                onClick = onInvite,
                modifier = Modifier.fillMaxWidth(),
                icon = { Icon(Icons.Filled.PersonAdd, contentDescription = null, tint = colors.txt2) },
            )
            if (showRemind) Spacer(Modifier.height(10.dp))
        }
        if (showRemind) {
            // Mostra prima la richiesta di conferma.
            SplittoSelectorOption(
                text = stringResource(R.string.settle_ricorda) + " " + money(balance, currency),
                unavailable = false,
                onClick = { sheetState.value = true },
                modifier = Modifier.fillMaxWidth(),
                icon = { Icon(Icons.Filled.Notifications, contentDescription = null, tint = colors.txt2) },
            )
        }
        // The invite note sits below every option rather than directly under the invite row.
        if (showInvite) {
            Spacer(Modifier.height(10.dp))
            Text(
                stringResource(R.string.settle_manage_invite_note, targetName),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        // Since showRemind implies showRegister, this text appears exactly when neither register
        // nor invite is shown.
        if (!showRemind && !showInvite && !showRegister) {
            Text(
                stringResource(R.string.balance_settled_pair),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        // Rimozione del membro: azione distruttiva.
        if (showRemove) {
            // The gap depends on the three actions above, not on the settled text, which shows
            // only when none of them do.
            if (showRegister || showInvite || showRemind) Spacer(Modifier.height(10.dp))
            SplittoSelectorOption(
                text = stringResource(R.string.group_remove_title),
                unavailable = false,
                onClick = onRemove,
                modifier = Modifier.fillMaxWidth(),
                icon = { Icon(Icons.Filled.Close, contentDescription = null, tint = colors.coral) },
            )
        }
        if (showTwoPersonNote) {
            // The 12dp gap depends only on the first three actions, whether or not the remove row
            // is shown.
            if (showRegister || showInvite || showRemind) Spacer(Modifier.height(12.dp))
            Text(
                stringResource(R.string.group_two_person_note),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}
