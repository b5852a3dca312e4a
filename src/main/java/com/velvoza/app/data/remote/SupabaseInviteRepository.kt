package com.velvoza.app.data.remote

import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Invite codes and links. A contact's invite is a pending row in `invites` (owner, friend,
 * token), reused while pending; the personal token and redeeming go through RPCs. Links use
 * the app-link form MainActivity reads: `c` carries an invite code, `p` a personal token.
 */
object SupabaseInviteRepository {
    private const val LINK_BASE = "https://invites.example/invite"

    /** The pending invite token for [friendId], created on first use; null when signed out. */
    suspend fun getOrCreateInviteToken(friendId: String): String? {
        val uid = supabase.auth.currentUserOrNull()?.id ?: return null
        val existing = supabase.from("invites").select {
            filter {
                eq("owner_id", uid)
                eq("friend_id", friendId)
                eq("status", "pending")
            }
        }.decodeList<InviteRow>().firstOrNull()
        if (existing != null) return existing.token
        val token = UUID.randomUUID().toString()
        supabase.from("invites").insert(InviteInsert(uid, friendId, token, "pending"))
        return token
    }

    /** The signed-in user's personal token, which links whoever redeems it as a contact. */
    suspend fun getOrCreatePersonalToken(): String? =
        supabase.postgrest.rpc("get_or_create_personal_token").decodeAs<String?>()

    fun inviteWebLink(token: String): String = "$LINK_BASE?c=$token"

    fun personalInviteWebLink(token: String): String = "$LINK_BASE?p=$token"

    /**
     * Redeems an invite code or a personal token and returns the display name of the person now
     * linked. Throws with the message the redeem sheet shows.
     */
    suspend fun redeem(code: String): String = try {
        supabase.postgrest.rpc("redeem_invite", buildJsonObject {
            put("p_code", code.trim())
        }).decodeAs<String>()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        val msg = e.message.orEmpty()
        // Server errors are told apart by substring of the exception message.
        val res = if ("invite_not_found" in msg) R.string.invite_invalid_code else R.string.error_invite_redeem_failed
        throw IllegalStateException(AppContextHolder.context.getString(res), e)
    }
}
