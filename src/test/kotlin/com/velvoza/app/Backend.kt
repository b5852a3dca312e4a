package com.velvoza.app

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.PendingInvite
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.data.sync.SyncOrchestrator
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.UUID

/**
 * Starts the stand-in backend (stubs/) on the loopback port of R.string.supabase_url, once per
 * JVM (a system property marks it across Robolectric's class loaders); the app's `supabase`
 * client then reaches it as it would the real one.
 */
fun startBackend() = synchronized(System.getProperties()) {
    if (System.getProperty("velvoza.backend") == null) {
        val port = URI(RuntimeEnvironment.getApplication().getString(R.string.supabase_url)).port
        stubs.startBackend(port)
        System.setProperty("velvoza.backend", "$port")
    }
}

/**
 * [startBackend] as a rule; with `order = 0` it runs before the others, e.g. before MainActivity launches.
 * Each test starts signed out (the `supabase` client outlives a test in its JVM) with a test WorkManager.
 */
class BackendRule : ExternalResource() {
    override fun before() {
        startBackend()
        val context = RuntimeEnvironment.getApplication()
        AppContextHolder.init(context)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Each test is a fresh process, as a device starts one; the JVM keeps androidx.startup's and
        // ProcessLifecycleOwner's state and SyncOrchestrator's last sync (one the last test left running ends first).
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)
            .forEach { (field, fresh) -> ReflectionHelpers.setField(ProcessLifecycleOwner.get(), field, fresh) }
        runBlocking { ReflectionHelpers.getStaticField<Mutex>(SyncOrchestrator::class.java, "mutex").withLock {} }
        ReflectionHelpers.setStaticField(SyncOrchestrator::class.java, "lastFullSyncAt", 0L)
        // Its launch runs the manifest's startup initializers (InitializationProvider): WorkManager's keeps the test
        // one above; ProcessLifecycleOwner's follows this app's activities, and their start syncs in the foreground.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The device is online: Robolectric's default network lacks the internet capability.
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        signOut()
        // The repositories are objects that outlive a test in its JVM; a device starts with none, nor
        // with an invite link or a notification tap pending.
        SupabaseFriendRepository.resetFriendsProjectionForTest()
        PendingInvite.token = null; PendingInvite.personalToken = null; NotificationLaunch.openNotifications = false
    }

    override fun after() = signOut()

    private fun signOut() = runBlocking { supabase.auth.clearSession() }
}

/**
 * Plays the browser for a sign-in page the app opened ([page]): the stand-in's Google page with
 * [account] chosen, then the page it redirects to, whose script passes the fragment on.
 */
fun browse(page: String, account: String) {
    val conn = URL("$page&login_hint=$account").openConnection() as HttpURLConnection
    conn.instanceFollowRedirects = false
    val back = URI(conn.getHeaderField("Location"))
    URL("${back.scheme}://${back.rawAuthority}/callback?${back.rawFragment}").readText()
}

/** Another user's client against the stand-in, its session kept in memory only. */
fun otherClient(): SupabaseClient = RuntimeEnvironment.getApplication().let { context ->
    createSupabaseClient(context.getString(R.string.supabase_url), context.getString(R.string.supabase_anon_key)) {
        install(Auth) { sessionManager = MemorySessionManager(); autoLoadFromStorage = false }
        install(Postgrest)
    }
}

/** Signs this client up as a new user shown as [name], with a fresh username, which it returns. */
suspend fun SupabaseClient.signUp(name: String): String {
    val username = name.lowercase() + UUID.randomUUID().toString().take(8)
    auth.signUpWith(Email) { email = "$username@example.com"; password = "secret-1" }
    postgrest.rpc("set_profile_identity", buildJsonObject { put("p_username", username); put("p_display_name", name) })
    return username
}
