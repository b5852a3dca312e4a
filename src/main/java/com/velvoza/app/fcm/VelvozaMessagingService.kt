/*
 * Turns incoming push data messages into local notifications and hands refreshed tokens to
 * DeviceTokenManager. For each message, onMessageReceived first rebinds AppContextHolder to an
 * application context carrying the saved app language. buildText then reads the payload keys to
 * choose a title and body, and showNotification makes sure the channel exists before posting. Both
 * buildText and ensureChannel read strings through AppContextHolder.context, so they rely on that
 * rebinding having happened earlier in the same call. Every posted notification opens MainActivity
 * with the extra that asks it to show notifications.
 */
package com.velvoza.app.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velvoza.app.MainActivity
import com.velvoza.app.NotificationLaunch
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.DeviceTokenManager
import com.velvoza.app.locale.LanguageController
import com.velvoza.app.ui.util.NotificationKind
import com.velvoza.app.ui.util.NotificationText
import java.util.Locale
import kotlinx.coroutines.runBlocking

/**
 * Single FCM entry point. The personalised copy is composed client-side from the fields of
 * the data payload via NotificationText.
 */
class VelvozaMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        DeviceTokenManager.registerToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Bind the application context with the user's saved language before any getString().
        AppContextHolder.init(localizedAppContext())
        val data = message.data
        val (title, body) = buildText(data)
        showNotification(title, body, data["notification_id"])
    }

    /** Application context with the user's saved app-language applied (best-effort). */
    private fun localizedAppContext(): Context {
        val base = applicationContext
        // runBlocking holds this thread until the saved tag is read. Any exception, or a null
        // result, leaves the base context in place, so the notification still shows in the device
        // language.
        val tag = runCatching { runBlocking { LanguageController.savedLanguageTag(base) } }.getOrNull()
        if (tag.isNullOrBlank()) return base
        // The resources configuration is copied before it is changed, so only the returned context
        // gets the saved locale and the base context stays as it was.
        val config = Configuration(base.resources.configuration).apply {
            setLocale(Locale.forLanguageTag(tag))
        }
        return base.createConfigurationContext(config)
    }

    /**
     * Compose the personalised title + body from the data payload. Amounts arrive as integer
     * minor units; the copy wording lives in [NotificationText].
     */
    private fun buildText(data: Map<String, String>): Pair<String, String> {
        val ctx = AppContextHolder.context
        val actor = data["actor_name"]
        // A payload without an actor name is treated as generic: it gets the fixed title and the
        // fallback body, and its type and amount are ignored.
        if (actor.isNullOrBlank()) {
            return FALLBACK_TITLE to ctx.getString(R.string.notif_push_fallback_body)
        }
        val type = data["type"]
        val description = data["description"].orEmpty()

        // Reminders are mapped directly, without the category mapping.
        if (type == "reminder") {
            // A missing or non-numeric amount becomes 0 here. The general path below keeps it null
            // and passes null on to listTitle and body.
            val amount = data["amount_minor"]?.toIntOrNull() ?: 0
            return NotificationText.reminderPushTitle to
                NotificationText.reminderPushBody(actor, description, amount)
        }

        val category = NotificationText.categoryOf(data["category"])
        val amountMinor = data["amount_minor"]?.toIntOrNull()
        val title = NotificationText.listTitle(type, actor, description, amountMinor)
        // Any kind not listed here, including whatever kindOf returns for an absent or unknown
        // type, gets the fallback body. The title still comes from listTitle.
        val body = when (NotificationText.kindOf(type)) {
            NotificationKind.EXPENSE, NotificationKind.PAYMENT ->
                NotificationText.body(category, amountMinor, description)
            NotificationKind.GROUP_ADD -> ctx.getString(R.string.notif_push_group_add_body)
            NotificationKind.INVITE_ACCEPTED, NotificationKind.FRIEND_ADDED ->
                ctx.getString(R.string.notif_push_invite_body)
            NotificationKind.SHOPPING_LIST_CREATED, NotificationKind.SHOPPING_LIST_CONVERTED ->
                NotificationText.impactLine(type, actor, amountMinor ?: 0)
            else -> ctx.getString(R.string.notif_push_fallback_body)
        }
        return title to body
    }

    private fun showNotification(title: String, body: String, notificationId: String?) {
        ensureChannel()

        val openApp = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(NotificationLaunch.EXTRA_OPEN_NOTIFICATIONS, true)
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
        // PendingIntent, and each post rewrites its extras. The extras are identical every time.
        val pending = PendingIntent.getActivity(
            this, 0, openApp,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .build()

        // Stable id per notification so repeats of the same logical event collapse instead
        // of piling up.
        val id = notificationId?.hashCode() ?: System.currentTimeMillis().toInt()
        // A payload with notification_id "abc" always maps to "abc".hashCode(), so a repeat
        // replaces the earlier notification. Without an id, the current milliseconds narrowed to
        // Int give a fresh id, so these usually stack.
        NotificationManagerCompat.from(this).notify(id, notification)
    }

    private fun ensureChannel() {
        // Notification channels only exist from Android O. On older versions the builder's
        // priority applies instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java) ?: return
        // An existing channel returns early, so its name and description keep the language in use
        // when it was first created.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val ctx = AppContextHolder.context
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                ctx.getString(R.string.notif_push_channel_name),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply { description = ctx.getString(R.string.notif_push_channel_desc) }
        )
    }

    private companion object {
        // Channels are immutable after creation on Android, so this one is created with
        // high importance from the start.
        const val CHANNEL_ID = "transactions_v2"
        /**
         * This title is a literal rather than a string resource, so it is the same in every
         * language.
         */
        const val FALLBACK_TITLE = "Velvoza"
    }
}
