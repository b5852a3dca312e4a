package com.velvoza.app.data.sync

import android.content.Context
import android.util.Log
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.remote.supabase
import io.github.jan.supabase.functions.functions
import io.ktor.client.call.body
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import java.util.UUID

/**
 * Outbox layer: enqueue mutations and drain via `sync-push`.
 *
 * - [enqueueDirect] — direct entity mutations
 * - [enqueueRpc] — RPC mutations sent through the `sync-push` Edge Function
 * - [finishOutbox] / [drainOutbox] — settle or push to the Edge Function in batches
 *
 * Every drained entry goes through [syncPushClient], which receives the
 * entire batch as one Edge Function request.
 */
object OutboxSync {

    /** Context used to schedule the next drainOutbox() run after
     *  enqueueing Outbox entries. */
    @Volatile
    var appContext: Context? = null

    private val db: VelvozaDb
        get() = LocalDatabase.db

    /**
     * True while a drain runs, so a second call returns at once and does not send the same PENDING
     * entries again.
     */
    @Volatile
    private var draining: Boolean = false

    /** Set when a drain is asked for while one runs; the running drain then runs once more. */
    @Volatile
    private var drainAgain: Boolean = false

    /** Client for the sync-push Edge Function call; replaceable. */
    internal var syncPushClient: SyncPushClient = object : SyncPushClient {
        override suspend fun send(request: SyncPushRequest): SyncPushResponse {
            val functions = supabase.functions
            val region = functions.config.defaultRegion
            // Sends the functions plugin's default region with the request.
            val response = functions.invoke("sync-push", region) {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            return response.body()
        }
    }

    interface SyncPushClient {
        suspend fun send(request: SyncPushRequest): SyncPushResponse
    }

    /** Enqueue a direct mutation. Schedules a background drain. */
    suspend fun enqueueDirect(
        entityType: String,
        entityId: String,
        operation: String,
        payloadJson: String,
    ): String {
        // The entry id is later sent as the idempotencyKey, so every retry of this entry carries
        // the same key.
        val id = UUID.randomUUID().toString()
        db.outboxDao().insert(
            OutboxEntity(
                id = id,
                kind = "direct",
                status = "PENDING",
                createdAt = System.currentTimeMillis(),
                entityType = entityType,
                entityId = entityId,
                operation = operation,
                payloadJson = payloadJson,
            ),
        )
        // With no context set, nothing is scheduled and the entry waits for the next drain started
        // elsewhere.
        appContext?.let { ctx -> SyncWork.scheduleNow(ctx) }
        return id
    }

    /** Enqueue an Edge Function (RPC-as-data) mutation. Schedules a background drain. */
    suspend fun enqueueRpc(
        rpcName: String,
        params: JsonObject,
        entityType: String? = null,
        entityId: String? = null,
    ): String {
        val id = UUID.randomUUID().toString()
        db.outboxDao().insert(
            OutboxEntity(
                id = id,
                kind = "rpc",
                status = "PENDING",
                createdAt = System.currentTimeMillis(),
                entityType = entityType,
                entityId = entityId,
                rpcName = rpcName,
                paramsJson = params.toString(),
            ),
        )
        appContext?.let { ctx -> SyncWork.scheduleNow(ctx) }
        return id
    }

    suspend fun finishOutbox(
        outboxId: String,
        ok: Boolean,
    ) {
        // Any outcome other than ok marks the entry failed. Nothing here retries it.
        if (ok) db.outboxDao().markSent(outboxId) else db.outboxDao().markFailed(outboxId)
    }

    /** Error codes that keep the entry PENDING with its attempt counter
     *  bumped instead of rolling it back. After [MAX_TRANSIENT_ATTEMPTS]
     *  the entry is marked FAILED so it doesn't retry forever. */
    private val TRANSIENT_ERRORS = setOf(
        "internal_error",
        "write_failed",
        "lookup_failed",
        "idempotency_lookup_failed",
    )
    private const val MAX_TRANSIENT_ATTEMPTS = 6
    private const val MAX_DRAIN_BATCH = 100
    /** Log tag for the outbox drain path. */
    const val DRAIN_TAG = "OutboxDrain"

    /**
     * A null error is never transient, so a non-ok result without an error code goes straight to
     * rollback.
     */
    private fun isTransient(error: String?): Boolean = error != null && error in TRANSIENT_ERRORS

    /**
     * Walk outbox PENDING entries, POST them all to sync-push in one batch,
     * and per result either markSent, bump the attempt count (transient
     * error; markFailed once the retries are spent), or delete the entry and
     * request a full sync (permanent reject).
     *
     * Returns early when another coroutine already holds the drain, which then
     * runs once more for the entries queued meanwhile. If the
     * sync-push call fails, all entries stay PENDING.
     */
    suspend fun drainOutbox() {
        val acquired = synchronized(this) {
            if (draining) { drainAgain = true; false } else { draining = true; true }
        }
        if (!acquired) {
            Log.d(DRAIN_TAG, "skip, already draining")
            return
        }
        try {
            // Caps one request at 100 entries; any remainder waits for a later drain.
            val pending = db.outboxDao().pending(limit = MAX_DRAIN_BATCH)
            Log.d(DRAIN_TAG, "drain start, pending=${pending.size}")
            if (pending.isEmpty()) return

            val mutations =
                pending.map { entry ->
                    if (entry.kind == "rpc") {
                        // RPC-as-data: send to sync-push
                        SyncMutationDto(
                            idempotencyKey = entry.id,
                            kind = "rpc",
                            rpcName = entry.rpcName,
                            params = entry.paramsJson?.let { parseOutboxPayload(it) },
                        )
                    } else {
                        // Direct: parse payloadJson into a JsonObject so the
                        // per-mutation `payload` field encodes as JSON, not a
                        // string literal.
                        SyncMutationDto(
                            idempotencyKey = entry.id,
                            kind = "direct",
                            entityType = entry.entityType,
                            entityId = entry.entityId,
                            operation = entry.operation,
                            payload = entry.payloadJson?.let { parseOutboxPayload(it) },
                        )
                    }
                }
            Log.d(DRAIN_TAG, "calling sync-push, batch=${mutations.size}")
            val response =
                runCatching { syncPushClient.send(SyncPushRequest(mutations)) }
                    .getOrElse { error ->
                        // Call failed: leave all entries PENDING
                        // for the next drain cycle.
                        Log.e(DRAIN_TAG, "sync-push call failed; ${pending.size} entries stay PENDING", error)
                        // This exits drainOutbox itself, not just the lambda. The finally block
                        // still clears the drain flag.
                        return
                    }
            Log.d(DRAIN_TAG, "response results=${response.results.size}")

            // Index results by idempotencyKey for O(1) lookup per pending entry.
            val byKey = response.results.associateBy { it.idempotencyKey }

            var anyRollback = false
            for (entry in pending) {
                // An entry with no matching result keeps PENDING without its attempt count bumped,
                // so it is resent on the next drain.
                val r = byKey[entry.id] ?: continue
                when {
                    r.status == "ok" -> db.outboxDao().markSent(entry.id)
                    // Retries while the bumped count stays below the limit. With attempts starting
                    // at 0, the first five transient rejects bump the count, and the sixth marks
                    // the entry FAILED.
                    isTransient(r.error) &&
                        entry.attempts + 1 < MAX_TRANSIENT_ATTEMPTS -> {
                        // Keep PENDING — bump attempt count for retry.
                        Log.w(
                            DRAIN_TAG,
                            "transient reject ${entry.id} (${entry.operation}): " +
                                "${r.error} — retry ${entry.attempts + 1}/$MAX_TRANSIENT_ATTEMPTS",
                        )
                        db.outboxDao().bumpAttempt(entry.id)
                    }
                    // Out of retries: kept as FAILED until the user retries or discards it.
                    isTransient(r.error) -> finishOutbox(entry.id, ok = false)
                    else -> {
                        Log.w(
                            DRAIN_TAG,
                            "permanent reject ${entry.id} (${entry.operation}): ${r.error} — rolling back",
                        )
                        db.outboxDao().deleteById(entry.id)
                        anyRollback = true
                    }
                }
            }
            // A permanent reject: request a full sync so the local overlay
            // reverts to the server state, and notify about the rollback.
            if (anyRollback) {
                // Requested once per drain, however many entries were rolled back.
                SyncOrchestrator.requestFullSync("rollback")
                SyncOrchestrator.notifyRollback()
            }
        } finally {
            // In finally so that the empty-batch return, the failed-call return and thrown
            // exceptions all release the flag.
            val again = synchronized(this) { draining = false; drainAgain.also { drainAgain = false } }
            if (again) drainOutbox()
        }
    }

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Malformed or non-object JSON becomes an empty object, so the entry is still sent with {}
     * rather than failing the whole batch.
     */
    private fun parseOutboxPayload(payloadJson: String): JsonObject =
        runCatching { json.parseToJsonElement(payloadJson).jsonObject }
            .getOrElse { buildJsonObject {} }
}
