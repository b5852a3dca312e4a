package com.velvoza.app.data.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.velvoza.app.data.remote.supabase
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single owner of "pull everything" and "drain the offline outbox".
 *
 * It runs when any of these fire:
 *  - the app comes to the foreground → [requestFullSync]
 *  - connectivity regained → drain + full sync via [requestFullSync]
 *  - periodic background work scheduled through [SyncWork]
 *  - explicit calls to [requestFullSync] / [fullSync] / [requestDrainOnly]
 *
 * Safety: [fullSync] acquires a mutex so refreshes never overlap, a 3 s debounce
 * collapses a flurry of triggers into one refresh, and the drain → refresh
 * ordering in [fullSync] sends offline writes before pulling.
 */
object SyncOrchestrator {

    private const val TAG = "SyncOrchestrator"

    /** Min spacing between back-to-back full syncs so a flurry of triggers collapses. */
    private const val DEBOUNCE_MS = 3_000L

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later requests.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()

    @Volatile
    private var lastFullSyncAt: Long = 0L

    /** Emits an [Unit] each time a rollback is reported via [notifyRollback]. */
    private val _rollbackNotices = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    /**
     * No replay, so a collector only sees rollbacks reported after it subscribes.
     */
    val rollbackNotices: SharedFlow<Unit> = _rollbackNotices.asSharedFlow()

    /** True while the device has a network with internet capability. */
    private val _isOnline = MutableStateFlow(true)
    /**
     * Reads true until start seeds it, and stays true if no ConnectivityManager is found.
     */
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    private var started = false
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null
    private var lifecycleObserver: DefaultLifecycleObserver? = null

    /** Reports that a failed optimistic write was reverted. */
    fun notifyRollback() {
        // With no collector the notice is dropped. With collectors, up to 8 wait in the buffer,
        // and beyond that tryEmit returns false and the notice is lost.
        _rollbackNotices.tryEmit(Unit)
    }

    private fun currentlyOnline(cm: ConnectivityManager): Boolean {
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** A full sync needs a signed-in session. */
    private fun hasSession(): Boolean = supabase.auth.currentUserOrNull() != null

    /**
     * Drain pending writes then pull every area. Safe to call from any coroutine: it
     * suspends until any in-flight sync finishes, so it never overlaps. Debounced.
     */
    suspend fun fullSync(reason: String) {
        // Checked outside the lock, and a skipped call leaves lastFullSyncAt unchanged.
        if (!hasSession()) {
            Log.d(TAG, "fullSync($reason) skipped: no session")
            return
        }
        // Mutex is not reentrant, so neither drainOutbox nor refreshAll may call fullSync, or it
        // would suspend forever.
        mutex.withLock {
            // Example: a sync finished at 10,000 ms. A call at 12,500 gives 2,500, which is within
            // 0 until 3,000 and is skipped. A call at 13,000 runs.
            val sinceLast = System.currentTimeMillis() - lastFullSyncAt
            // A negative gap (clock moved back) does not debounce.
            if (sinceLast in 0 until DEBOUNCE_MS) {
                Log.d(TAG, "fullSync($reason) debounced (${sinceLast}ms since last)")
                return
            }
            Log.d(TAG, "fullSync start: $reason")
            // Drain first so pending offline writes reach the server before the pull.
            OutboxSync.drainOutbox()
            SyncRepository.refreshAll()
            // Stamped only after both drain and refresh return, so a failed sync leaves the old
            // timestamp and the next trigger is not debounced. The gap is measured from
            // completion, not start.
            lastFullSyncAt = System.currentTimeMillis()
            Log.d(TAG, "fullSync done: $reason")
        }
    }

    /** Fire-and-forget full sync, safe to call from a non-suspending context. */
    fun requestFullSync(reason: String) {
        // Failures are logged here rather than escaping into the scope.
        scope.launch { runCatching { fullSync(reason) }.onFailure { Log.w(TAG, "fullSync($reason) failed", it) } }
    }

    /** Just drain pending writes, then leave the pull to the next full sync. */
    fun requestDrainOnly(reason: String) {
        if (!hasSession()) {
            Log.d(TAG, "drain($reason) skipped: no session")
            return
        }
        Log.d(TAG, "drain requested: $reason")
        // Not serialized by the mutex and not debounced, so it can run alongside a fullSync.
        scope.launch { runCatching { OutboxSync.drainOutbox() }.onFailure { Log.w(TAG, "drain($reason) failed", it) } }
    }

    /**
     * Wire up connectivity + foreground observation and start the periodic
     * background sync worker. Later calls are ignored until [stop].
     */
    @Synchronized
    fun start(appContext: Context) {
        // Together with @Synchronized, this makes repeated start calls no-ops.
        if (started) return
        started = true
        // Give OutboxSync the application context.
        OutboxSync.appContext = appContext.applicationContext
        // Periodic background sync as a safety net.
        SyncWork.schedulePeriodic(appContext.applicationContext)

        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            // When a network with internet capability is available, run a full sync
            // (which drains pending writes first).
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _isOnline.value = true
                    requestFullSync("reconnect")
                }

                override fun onLost(network: Network) {
                    _isOnline.value = currentlyOnline(cm)
                }
            }
            // Seeded before registering so isOnline is correct even before the first callback.
            _isOnline.value = currentlyOnline(cm)
            // The callback and manager are kept only if registration succeeded, so stop never
            // unregisters a callback that was never registered.
            runCatching { cm.registerNetworkCallback(request, callback) }
                .onSuccess {
                    connectivityManager = cm
                    networkCallback = callback
                }
                .onFailure { Log.w(TAG, "registerNetworkCallback failed", it) }
        }

        // Register on the main thread (Lifecycle observers should be added there).
        // Refresh every time the app comes to the foreground.
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                requestFullSync("foreground")
            }
        }
        runOnMain {
            ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
            lifecycleObserver = observer
        }
    }

    @Synchronized
    fun stop() {
        if (!started) return
        started = false
        networkCallback?.let { cb ->
            runCatching { connectivityManager?.unregisterNetworkCallback(cb) }
        }
        networkCallback = null
        connectivityManager = null
        lifecycleObserver?.let { obs -> runOnMain { ProcessLifecycleOwner.get().lifecycle.removeObserver(obs) } }
        lifecycleObserver = null
    }

    private fun runOnMain(block: () -> Unit) {
        // Off the main thread the block is posted and runs after start has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) block()
        else Handler(Looper.getMainLooper()).post(block)
    }
}
