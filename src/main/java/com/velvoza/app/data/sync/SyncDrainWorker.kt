/*
 * WorkManager coroutine worker that runs OutboxSync.drainOutbox, then counts pending outbox rows
 * to choose between success and a retry.
 */
package com.velvoza.app.data.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.velvoza.app.data.local.LocalDatabase

/**
 * Drains the local outbox; asks for a retry while entries are still pending or the drain fails.
 */
class SyncDrainWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        return try {
            OutboxSync.drainOutbox()
            // Recount after draining, so rows left over or added during the drain still trigger
            // another run.
            val pending = LocalDatabase.db.outboxDao().countPending()
            if (pending > 0) {
                Log.d(TAG, "still pending after drain → retry")
                Result.retry()
            } else {
                Result.success()
            }
        } catch (e: Throwable) {
            // Any throwable from the drain or the count becomes a retry.
            Log.w(TAG, "drain work failed; will retry", e)
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "SyncDrainWorker"
    }
}
