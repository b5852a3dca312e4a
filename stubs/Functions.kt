// Stands in for the app's Supabase backend (README, "Backend"): the edge functions
// `sync-push` (the outbox: RPC and direct mutations, one result per idempotency key) and
// `delete-account`; `signin` is in Auth.kt.
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class Functions(private val store: Store, private val rpcs: Rpcs, private val auth: Auth) {
    private val applied = HashSet<String>()
    private val tables = mapOf("friend" to "friends", "friend_transaction" to "friend_transactions", "notification" to "notifications")

    /** `{mutations:[…]}` to `{results:[{idempotencyKey, status, error?}]}`; an applied key answers ok again. */
    fun syncPush(uid: String, body: JsonObject): JsonObject {
        val results = ((body["mutations"] as? JsonArray) ?: invalid("mutations")).map {
            val m = it as? JsonObject ?: invalid("mutation")
            val key = m.s("idempotencyKey") ?: invalid("idempotencyKey")
            val error = if ("$uid/$key" in applied) null else try {
                apply(uid, m); applied += "$uid/$key"; null
            } catch (e: ApiError) {
                e.code
            } catch (e: RuntimeException) {
                "internal_error"
            }
            row("idempotencyKey" to key, "status" to if (error == null) "ok" else "error", "error" to error)
        }
        return row("results" to results)
    }

    private fun apply(uid: String, m: JsonObject) {
        val payload = { k: String -> m[k] as? JsonObject ?: JsonObject(emptyMap()) }
        when (m.s("kind") ?: m.s("type")) {
            "rpc" -> rpcs.call(m.s("rpcName") ?: invalid("rpcName"), uid, payload("params"))
            "direct" -> direct(uid, tables[m.s("entityType")] ?: invalid("entityType"),
                m.s("entityId") ?: payload("payload").s("id") ?: invalid("entityId"),
                m.s("operation")?.lowercase().orEmpty(), payload("payload"))
            else -> invalid("kind")
        }
    }

    /** A write to one of the caller's own rows: insert/upsert/update/set_* patch it, delete ops remove it. */
    private fun direct(uid: String, table: String, id: String, op: String, payload: JsonObject) {
        val old = store.get(table, id)
        if (old != null && old.s("owner_id") != uid || payload.s("owner_id").let { it != null && it != uid }) forbidden()
        if (op in setOf("delete", "delete_tx", "tombstone_friend") || payload.has("deleted_at")) {
            if (table == "friends") store.delete("friend_transactions") { it.s("friend_id") == id && it.s("owner_id") == uid }
            store.delete(table) { it.s("id") == id && it.s("owner_id") == uid || old != null && it.s("id") == old.s("twin_id") }
            return
        }
        if (old == null && (op !in setOf("insert", "upsert") || table == "notifications")) notFound()
        if (table == "friend_transactions" && store.get("friends", payload.s("friend_id") ?: old?.s("friend_id"))?.s("owner_id") != uid) forbidden()
        val fields = if (table == "notifications") payload.filterKeys { it == "is_read" } else payload - "deleted_at"
        val put = store.put(table, JsonObject(fields + row("id" to id, "owner_id" to uid) + (if (old == null) row("created_at" to now()) else row())))
        if (table == "friend_transactions") mirror(uid, put)
    }

    /**
     * A transaction with a contact who has an account stands on their side too: their row for their
     * contact of [uid], the amount and the payer turned round; `twin_id` joins the two rows, so a
     * write to either one (or its delete) reaches the other.
     */
    private fun mirror(uid: String, tx: JsonObject) {
        val other = store.get("friends", tx.s("friend_id"))?.s("linked_profile_id") ?: return
        val back = store.one("friends") { it.s("owner_id") == other && it.s("linked_profile_id") == uid } ?: return
        val twin = tx.s("twin_id") ?: newId().also { store.update("friend_transactions", tx, "twin_id" to it) }
        store.put("friend_transactions", tx.with("id" to twin, "owner_id" to other, "friend_id" to back.s("id"),
            "twin_id" to tx.s("id"), "amount_minor" to -(tx.l("amount_minor") ?: 0), "paid_by_owner" to tx.b("paid_by_owner")?.not()))
    }

    /** `delete-account`: the caller's own rows go, their group places stay as placeholders, then the user. */
    fun deleteAccount(uid: String) {
        listOf("friend_transactions", "friends", "notifications", "invites").forEach { t -> store.delete(t) { it.s("owner_id") == uid } }
        listOf("device_tokens", "payment_handles").forEach { t -> store.delete(t) { it.s("profile_id") == uid } }
        store.find("group_members") { it.s("profile_id") == uid }.forEach { store.update("group_members", it, "profile_id" to null) }
        store.find("friends") { it.s("linked_profile_id") == uid }
            .forEach { store.update("friends", it, "linked_profile_id" to null, "status" to "added") }
        store.delete("profiles") { it.s("id") == uid }
        auth.deleteUser(uid)
    }
}
