// Stands in for the app's Supabase backend (README, "Backend"): the database. In-memory tables
// of JSON rows, the row visibility each signed-in user has (what RLS gives on the real backend)
// and the change events realtime pushes.
package stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull
import java.time.Instant
import java.time.LocalDate
import java.util.UUID

/** An error the API answers with its HTTP status; [code] is PostgREST's or sync-push's code. */
class ApiError(val status: Int, val code: String, message: String = code) : Exception(message)

fun forbidden(): Nothing = throw ApiError(403, "forbidden", "forbidden")
fun notFound(): Nothing = throw ApiError(404, "not_found", "not_found")
fun invalid(what: String): Nothing = throw ApiError(400, "invalid_payload", "invalid_payload: $what")

/** One write: INSERT, UPDATE or DELETE of [table], as realtime sends it. */
class Change(val table: String, val type: String, val record: JsonObject?, val old: JsonObject?)

fun now(): String = Instant.now().toString()
fun today(): String = LocalDate.now().toString()
fun newId(): String = UUID.randomUUID().toString()

fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to json(it.value) })
    is List<*> -> kotlinx.serialization.json.JsonArray(v.map { json(it) })
    else -> JsonPrimitive(v.toString())
}

fun row(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to json(it.second) })

/** Text of a column; null for a missing or JSON null value. */
fun JsonObject.s(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.l(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull
fun JsonObject.b(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.has(key: String): Boolean = this[key] != null && this[key] !is JsonNull
fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(this + pairs.associate { it.first to json(it.second) })

class Store {
    private val tables = HashMap<String, LinkedHashMap<String, JsonObject>>()
    var onChange: (Change) -> Unit = {}

    private fun rows(table: String) = tables.getOrPut(table) { LinkedHashMap() }

    /** Primary key of a row: `id`, or the table's own key where it has no id column. */
    fun keyOf(table: String, r: JsonObject): String = when (table) {
        "group_transaction_participants" -> "${r.s("transaction_id")}:${r.s("member_id")}"
        "payment_handles" -> r.s("profile_id")
        "device_tokens" -> r.s("token")
        "group_join_codes", "group_view_links" -> r.s("group_id")
        else -> r.s("id")
    } ?: invalid("$table key")

    fun all(table: String): List<JsonObject> = rows(table).values.toList()
    fun get(table: String, key: String?): JsonObject? = key?.let { rows(table)[it] }
    fun find(table: String, pred: (JsonObject) -> Boolean) = rows(table).values.filter(pred)
    fun one(table: String, pred: (JsonObject) -> Boolean) = rows(table).values.firstOrNull(pred)

    /** Inserts [r], or merges its columns into the row of the same key. */
    fun put(table: String, r: JsonObject): JsonObject {
        val key = keyOf(table, r)
        val old = rows(table)[key]
        val new = if (old == null) r else JsonObject(old + r)
        rows(table)[key] = new
        onChange(Change(table, if (old == null) "INSERT" else "UPDATE", new, old))
        return new
    }

    fun update(table: String, r: JsonObject, vararg pairs: Pair<String, Any?>) = put(table, r.with(*pairs))

    /** Deletes the matching rows: every event is sent while all of them still stand. */
    fun delete(table: String, pred: (JsonObject) -> Boolean): List<JsonObject> {
        val gone = find(table, pred)
        gone.forEach { onChange(Change(table, "DELETE", null, it)) }
        gone.forEach { rows(table).remove(keyOf(table, it)) }
        return gone
    }

    fun membership(uid: String, groupId: String?) =
        one("group_members") { it.s("group_id") == groupId && it.s("profile_id") == uid }

    private fun groupOfList(listId: String?) = get("shopping_lists", listId)?.s("group_id")

    /** The group a row of a group-scoped table belongs to; null for other tables. */
    fun groupOf(table: String, r: JsonObject): String? = when (table) {
        "groups" -> r.s("id")
        "group_members", "group_transactions", "group_join_codes", "shopping_lists" -> r.s("group_id")
        "group_transaction_participants" -> get("group_transactions", r.s("transaction_id"))?.s("group_id")
        "shopping_list_members", "shopping_list_items" -> groupOfList(r.s("list_id"))
        else -> null
    }

    /**
     * [r] as user [uid] sees it, or null when it is hidden from them. A member sees their groups
     * (`archived` as they set it) and every row under them; an owner sees their own rows;
     * profiles are seen by every signed-in user.
     */
    fun view(uid: String?, table: String, r: JsonObject): JsonObject? {
        if (uid == null) return null
        return when (table) {
            "profiles" -> r
            "friends", "friend_transactions", "notifications" -> r.takeIf { it.s("owner_id") == uid }
            "device_tokens", "payment_handles" -> r.takeIf { it.s("profile_id") == uid }
            "groups" -> membership(uid, r.s("id"))?.let { r.with("archived" to it.has("archived_at")) }
            "group_members", "group_transactions", "group_join_codes", "shopping_lists",
            "group_transaction_participants", "shopping_list_members", "shopping_list_items" ->
                r.takeIf { membership(uid, groupOf(table, r)) != null }
            else -> null
        }
    }
}
