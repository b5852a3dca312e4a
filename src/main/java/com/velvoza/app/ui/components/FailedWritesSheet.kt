package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

import kotlinx.coroutines.launch

/**
 * Failed-writes affordance. A parked outbox entry surfaces as a coral
 * indicator pill and, on tap, a sheet that explains what could not be saved in
 * plain language and offers Retry (re-queue for another drain pass) or Discard
 * (drop the entry and do a fresh server sync).
 *
 * A parked row is a single [OutboxEntity]; [FailedWritesSheet] reads
 * `observeFailed()`. Both hide entirely when nothing is parked, so the steady
 * state shows no chrome.
 */

/** Coral pill shown while there are failed writes. Hidden at zero. */
@Composable
fun FailedWritesIndicator(
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any count of zero or below hides the pill, so negative counts never render.
    if (count <= 0) return
    val c = SplittoTheme.colors
    // The clip comes before background and clickable so both the fill and the ripple stay inside
    // the rounded pill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(c.coralSoft)
            .border(1.dp, c.coral.copy(alpha = 0.45f), RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The description is null because the text beside the icon already carries the meaning.
        Icon(
            Icons.Filled.ErrorOutline,
            contentDescription = null,
            tint = c.coral,
            modifier = Modifier.size(16.dp),
        )
        Text(
            stringResource(R.string.failed_writes_indicator),
            style = SplittoType.txName,
            color = c.coral,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Neutral "offline" pill — a grey outline pill, not a coral warning. Renders
 * unconditionally when placed.
 */
@Composable
fun OfflineIndicator(modifier: Modifier = Modifier) {
    val c = SplittoTheme.colors
    // This pill has no click handler; it only informs.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(c.greySoft)
            .border(1.dp, c.txt3.copy(alpha = 0.35f), RoundedCornerShape(50))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.CloudOff,
            contentDescription = null,
            tint = c.txt2,
            modifier = Modifier.size(16.dp),
        )
        Text(
            stringResource(R.string.offline_banner),
            style = SplittoType.txName,
            color = c.txt2,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Plain-language recovery list. Reads every parked row (`observeFailed()`);
 * each entry shows a friendly op descriptor (never the raw RPC/table name) and
 * a technical-detail line. Retry marks the entry pending and requests a drain;
 * Discard deletes it and requests a full sync. When the list empties out the
 * sheet dismisses itself so the user is never left on an empty recovery screen.
 */
@Composable
fun FailedWritesSheet(onDismiss: () -> Unit) {
    val c = SplittoTheme.colors
    val scope = rememberCoroutineScope()
    val dao = remember { LocalDatabase.db.outboxDao() }
    // The initial null means "not loaded yet", which is distinct from a loaded empty list.
    // Starting from an empty list instead would make the effect below dismiss the sheet before the
    // first emission arrives. The flow is remembered so recomposition does not start a new query.
    val failed by remember { dao.observeFailed() }.collectAsState(initial = null)
    // Auto-close when there is nothing left to recover.
    LaunchedEffect(failed) {
        // Only dismiss once real data has arrived and it is empty. The orEmpty() is needed because
        // a delegated property cannot be smart-cast after the null check.
        if (failed != null && failed.orEmpty().isEmpty()) onDismiss()
    }
    // Render nothing while loading, and also when the list is empty, since the effect above is
    // already dismissing.
    val list = failed ?: return
    if (list.isEmpty()) return

    SplittoSheet(
        title = stringResource(R.string.failed_writes_title),
        onDismiss = onDismiss,
        subtitle = {
            Text(
                stringResource(R.string.failed_writes_subtitle),
                style = SplittoType.meta,
                color = c.txt2,
                modifier = Modifier.padding(top = 4.dp),
            )
        },
    ) {
        list.forEachIndexed { index, entry ->
            if (index > 0) Spacer(Modifier.height(10.dp))
            FailedWriteRow(
                entry = entry,
                onRetry = {
                    scope.launch {
                        // Mark the entry pending before requesting the drain, so the drain pass
                        // already sees the entry as pending.
                        dao.markPending(entry.id)
                        SyncOrchestrator.requestDrainOnly("retry")
                    }
                },
                onDiscard = {
                    scope.launch {
                        // Delete before the full sync so the discarded entry is no longer in the
                        // outbox when the sync runs.
                        dao.deleteById(entry.id)
                        SyncOrchestrator.requestFullSync("discard")
                    }
                },
            )
        }
        Spacer(Modifier.height(8.dp))
    }
}

@Composable
private fun FailedWriteRow(
    entry: OutboxEntity,
    onRetry: () -> Unit,
    onDiscard: () -> Unit,
) {
    val c = SplittoTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(SplittoShapes.cardSmall)
            .background(c.field)
            .border(1.dp, c.line, SplittoShapes.cardSmall)
            .padding(14.dp),
    ) {
        Text(
            opLabel(entry),
            style = SplittoType.cardName,
            color = c.txt,
        )
        // Technical detail — raw entity/op, on one line so a long name can't wrap.
        Text(
            techDescriptor(entry),
            style = SplittoType.meta,
            color = c.txt3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp),
        )
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            RowAction(
                text = stringResource(R.string.failed_writes_retry),
                container = c.greenSoft,
                content = c.green,
                onClick = onRetry,
            )
            RowAction(
                text = stringResource(R.string.failed_writes_discard),
                container = c.coralSoft,
                content = c.coral,
                onClick = onDiscard,
            )
        }
    }
}

@Composable
private fun RowAction(
    text: String,
    container: Color,
    content: Color,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .height(38.dp)
            .clip(SplittoShapes.button)
            .background(container)
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, style = SplittoType.sheetButton, color = content)
    }
}

/** Friendly op label — never the raw table or RPC name. */
@Composable
private fun opLabel(entry: OutboxEntity): String {
    val resId = if (entry.kind == "rpc") {
        when {
            // The first match wins. For example, a name containing both "update" and "settle" gets
            // the update label, and one containing "create" and "delete" gets the create label.
            entry.rpcName.orEmpty().contains("create", ignoreCase = true) ->
                R.string.failed_write_op_create
            entry.rpcName.orEmpty().contains("update", ignoreCase = true) ->
                R.string.failed_write_op_update
            entry.rpcName.orEmpty().contains("delete", ignoreCase = true) ->
                R.string.failed_write_op_delete
            entry.rpcName.orEmpty().contains("settle", ignoreCase = true) ->
                R.string.failed_write_op_settle
            else -> R.string.failed_write_op_generic
        }
    } else {
        // The match is case-sensitive, so a lowercase "insert" falls through to the generic label.
        when (entry.operation) {
            "INSERT" -> R.string.failed_write_op_create
            "UPDATE" -> R.string.failed_write_op_update
            "DELETE" -> R.string.failed_write_op_delete
            "SETTLE" -> R.string.failed_write_op_settle
            else -> R.string.failed_write_op_generic
        }
    }
    return stringResource(resId)
}

/** Technical, non-user-facing detail line (raw entity/op). */
private fun techDescriptor(entry: OutboxEntity): String {
    return if (entry.kind == "rpc") {
        // A null rpcName gives an empty line. Underscores become spaces, so "settle_up" shows as
        // "settle up".
        entry.rpcName?.replace('_', ' ') ?: ""
    } else {
        // Null parts are dropped rather than printed. For example, entityType "expense_item" with
        // operation "INSERT" gives "expense item · INSERT", and both null gives an empty string.
        listOfNotNull(entry.entityType, entry.operation)
            .joinToString(" · ") { it.replace('_', ' ') }
    }
}
