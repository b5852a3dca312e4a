package com.velvoza.app.data.sync

import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseNotificationRepository

/**
 * Owner unico per i canali Realtime a livello di account (amici, notifiche, gruppi).
 * Centralizza l'avvio/arresto così tutte queste superfici partono e si fermano assieme.
 */
object GlobalRealtime {

    /**
     * Starts friend, notification and group channels together; the group channel takes no userId.
     */
    fun start(userId: String) {
        SupabaseFriendRepository.startRealtime(userId)
        SupabaseNotificationRepository.startRealtime(userId)
        SupabaseGroupRepository.startGlobalGroupRealtime()
    }

    /**
     * Stops the same three channels, so every surface started above is shut down.
     */
    fun stop() {
        SupabaseFriendRepository.stopRealtime()
        SupabaseNotificationRepository.stopRealtime()
        SupabaseGroupRepository.stopGlobalGroupRealtime()
    }
}
