package com.velvoza.app.ui.screens

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.ContactGroupLine
import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.remote.SettlementAllocation
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.components.FabSpec
import com.velvoza.app.ui.components.InitialAvatar
import com.velvoza.app.ui.components.ProvideBottomFab
import com.velvoza.app.ui.components.RegistraPagamentoSheet
import com.velvoza.app.ui.components.SplittoGhostButton
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.theme.SplittoDimens
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.balanceDirectionLabel
import com.velvoza.app.ui.util.money
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * One contact, keyed by [contactKey] ("profile:<id>" / "friend:<id>"): my net with them, our
 * one-to-one expenses and loans ([ContactTransactions]; the page's button adds one), the
 * groups we share with my balance in each (a tap opens the group's balances, a group I left asks
 * to rejoin first), recording a payment or settling everything, and the edit page. A contact with
 * no shared summary (an archived one) opens straight on its detail page.
 */
@Composable
fun ContactScreen(
    contactKey: String,
    onBack: () -> Unit,
    onOpenGroupBalances: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val c = SplittoTheme.colors
    val summaries by remember { SupabaseGroupRepository.observeContactSummaries() }.collectAsState(initial = null)
    val friends by SupabaseFriendRepository.friends.collectAsState()
    val friendId = friendIdForContactKey(friends, contactKey)
    var editing by rememberSaveable { mutableStateOf(false) }
    var showPayment by rememberSaveable { mutableStateOf(false) }
    var settleAll by rememberSaveable { mutableStateOf<SettleAllAction?>(null) }
    val pendingRejoin = remember { mutableStateOf<ContactGroupLine?>(null) }
    val adding = rememberSaveable { mutableStateOf(false) }

    val loaded = summaries ?: return
    // A "friend:<id>" key (from a notification) finds the summary of the account it links to.
    val linked = friends.firstOrNull { it.id == friendId }?.linkedProfileId
    val summary = loaded.firstOrNull { it.contactKey == contactKey || it.contactKey == "profile:$linked" }
    if (friendId != null && (editing || summary == null)) {
        BackHandler(editing) { editing = false }
        // A contact removed from its page leaves this view too.
        ContactDetailScreen(friendId, onBack = {
            editing = false
            if (summary == null || SupabaseFriendRepository.getFriend(friendId)?.archived == true) onBack()
        }, modifier)
        return
    }
    if (summary == null) {
        Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.contact_not_found), style = SplittoType.meta, color = c.txt2)
        }
        return
    }
    val nets = summary.openNets()
    val newExpense = stringResource(R.string.friend_new_expense_cd)
    ProvideBottomFab(friendId?.let { remember(it, newExpense) { FabSpec("contact:$it", Icons.Filled.Add, { adding.value = true }, newExpense) } })

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp, 12.dp, 16.dp, SplittoDimens.bottomNavOverlayInset()),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(Modifier.fillMaxWidth()) {
                    SplittoIconButton(Icons.AutoMirrored.Filled.ArrowBack, onBack, contentDescription = stringResource(R.string.common_back_cd))
                    Spacer(Modifier.weight(1f))
                    if (friendId != null) {
                        SplittoIconButton(Icons.Outlined.Edit, { editing = true }, contentDescription = stringResource(R.string.contact_edit_cd))
                    }
                }
                InitialAvatar(summary.displayName, size = 88.dp, seedKey = summary.contactKey)
                Spacer(Modifier.height(12.dp))
                Text(summary.displayName, style = SplittoType.profileName, color = c.txt)
                if (nets.isEmpty()) Text(stringResource(R.string.balance_settled_pair), style = SplittoType.meta, color = c.txt2)
                nets.forEach { (currency, net) ->
                    Text(
                        balanceDirectionLabel(net) + " " + money(abs(net), currency),
                        style = SplittoType.cardAmount,
                        color = if (net > 0) c.green else c.coral,
                    )
                }
                if (summary.hasOpenBalance) {
                    Spacer(Modifier.height(14.dp))
                    SplittoPrimaryButton(stringResource(R.string.contact_register_payment), { showPayment = true }, Modifier.fillMaxWidth(), leadingIcon = null)
                    // "I paid" needs a line where I owe, "I received" one where I'm owed.
                    SettleAllAction.entries.filter {
                        it == SettleAllAction.FULL ||
                            summary.groups.any { l -> if (it == SettleAllAction.PAID) l.signedNetMinor < 0 else l.signedNetMinor > 0 }
                    }.forEach {
                        Spacer(Modifier.height(8.dp))
                        SplittoGhostButton(stringResource(it.labelRes), { settleAll = it }, Modifier.fillMaxWidth())
                    }
                }
                Spacer(Modifier.height(8.dp))
                if (friendId != null) ContactTransactions(friendId, summary.displayName, adding)
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
                    SectionTag(stringResource(R.string.contact_shared_groups_label), Modifier.weight(1f))
                    if (summary.groups.isNotEmpty()) {
                        Text(
                            pluralStringResource(R.plurals.contact_groups_count, summary.groups.size, summary.groups.size),
                            style = SplittoType.meta,
                            color = c.txt3,
                            modifier = Modifier.padding(bottom = 8.dp),
                        )
                    }
                }
                if (summary.groups.isEmpty()) Text(stringResource(R.string.contact_no_shared_groups), style = SplittoType.meta, color = c.txt2)
            }
        }
        val item = ContactSummaryItemContent(summary.groups, onOpenGroupBalances, pendingRejoin)
        items(summary.groups.size, key = { summary.groups[it].groupId }) { i -> item(this, i) }
        item { Text(stringResource(R.string.contact_expenses_in_groups_note), style = SplittoType.meta, color = c.txt3) }
    }

    if (showPayment) {
        val currency = nets.keys.firstOrNull() ?: CurrencyController.current
        RegistraPagamentoSheet(
            contactName = summary.displayName,
            totalMinor = nets[currency] ?: 0L,
            currencyCode = currency,
            groups = summary.groups,
            onDismiss = { showPayment = false },
            onRegister = { role, allocations, note, dateMillis ->
                SupabaseGroupRepository.registerSettlement(role, allocations, note, dateMillis)
                showPayment = false
            },
        )
    }
    settleAll?.let { action ->
        AlertDialog(
            onDismissRequest = { settleAll = null },
            title = { Text(stringResource(action.labelRes)) },
            text = { Text(stringResource(action.confirmRes)) },
            confirmButton = {
                TextButton(onClick = { settleAllWith(summary, action); settleAll = null }) { Text(stringResource(R.string.common_confirm)) }
            },
            dismissButton = { TextButton(onClick = { settleAll = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
    pendingRejoin.value?.let { line ->
        AlertDialog(
            onDismissRequest = { pendingRejoin.value = null },
            title = { Text(stringResource(R.string.group_rejoin_title)) },
            text = { Text(stringResource(R.string.group_rejoin_body)) },
            confirmButton = {
                TextButton(onClick = {
                    pendingRejoin.value = null
                    scope.launch { rejoinGroupAndOpenBalances(line.groupId, onOpenGroupBalances, context) }
                }) { Text(stringResource(R.string.group_rejoin_action)) }
            },
            dismissButton = { TextButton(onClick = { pendingRejoin.value = null }) { Text(stringResource(R.string.common_cancel)) } },
        )
    }
}

private val SettleAllAction.labelRes: Int
    get() = when (this) {
        SettleAllAction.PAID -> R.string.contact_settle_all_paid
        SettleAllAction.RECEIVED -> R.string.contact_settle_all_received
        SettleAllAction.FULL -> R.string.contact_settle_all_full
    }

private val SettleAllAction.confirmRes: Int
    get() = when (this) {
        SettleAllAction.PAID -> R.string.contact_settle_all_paid_confirm
        SettleAllAction.RECEIVED -> R.string.contact_settle_all_received_confirm
        SettleAllAction.FULL -> R.string.contact_settle_all_full_confirm
    }

/**
 * Settles every open group line with the contact at its whole amount, today: the lines where I
 * owe as paid by me, those where I'm owed as received by me, or both for [SettleAllAction.FULL].
 */
private fun settleAllWith(summary: ContactSummary, action: SettleAllAction) {
    fun register(role: PendingRole, lines: List<ContactGroupLine>) {
        if (lines.isEmpty()) return
        SupabaseGroupRepository.registerSettlement(
            role,
            lines.map { SettlementAllocation(it.groupId, it.groupName, it.myMemberId, it.otherMemberId, abs(it.signedNetMinor)) },
            null,
            System.currentTimeMillis(),
        )
    }
    if (action != SettleAllAction.PAID) register(PendingRole.RECEIVER, summary.groups.filter { it.signedNetMinor > 0 })
    if (action != SettleAllAction.RECEIVED) register(PendingRole.PAYER, summary.groups.filter { it.signedNetMinor < 0 })
}
