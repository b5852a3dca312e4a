package com.velvoza.app.data.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * WorkManager scheduling for the [SyncDrainWorker]. The worker only runs when the device has
 * a connected network — pending mutations stay in the outbox while offline. Two flavours:
 *
 *   - [scheduleNow]: one-shot drain
 *   - [schedulePeriodic]: every 15 minutes (the platform minimum), to drain anything that slipped
 *     past the on-demand triggers
 */
object SyncWork {

    /**
     * Separate unique names keep the one-shot and periodic chains independent, so KEEP on the
     * periodic work never blocks an on-demand drain.
     */
    private const val UNIQUE_NOW = "outbox_drain_now"
    private const val UNIQUE_PERIODIC = "outbox_drain_periodic"

    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /** Fire-and-forget single drain. APPEND_OR_REPLACE so back-to-back requests coalesce. */
    fun scheduleNow(context: Context) {
        // Retries wait about 10s, 20s, 40s and so on; 10 seconds is the WorkManager minimum
        // backoff.
        val request = OneTimeWorkRequest.Builder(SyncDrainWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()
        // A new request is appended after a queued or running drain; if that chain failed or was
        // cancelled, it is replaced rather than inheriting the failure.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UNIQUE_NOW, ExistingWorkPolicy.APPEND_OR_REPLACE, request,
        )
    }

    /**
     * Every-15-minutes safety net. Idempotent: re-registering with the same unique name keeps
     * the existing schedule (KEEP).
     */
    fun schedulePeriodic(context: Context) {
        val request = PeriodicWorkRequest.Builder(SyncDrainWorker::class.java, 15, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE_PERIODIC, ExistingPeriodicWorkPolicy.KEEP, request,
        )
    }
}
