// Stands in for the app's Supabase backend (README, "Backend"): realtime
// (/realtime/v1/websocket, Phoenix JSON frames of protocol 1.0.0). Channels join with their
// postgres_changes entries; every write of the store is pushed to each joined entry that
// matches it and whose user may see the row.
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class Realtime(private val store: Store, private val auth: Auth) {
    class Entry(val topic: String, val id: Int, val spec: JsonObject)

    /** One websocket; [send] queues a text frame. */
    class Conn(val send: (String) -> Unit) {
        var uid: String? = null
        val entries = mutableListOf<Entry>()
    }

    private val conns = LinkedHashSet<Conn>()
    private var nextId = 1

    fun open(send: (String) -> Unit) = Conn(send).also { conns += it }
    fun close(conn: Conn) { conns -= conn }

    private fun reply(conn: Conn, msg: JsonObject, response: JsonObject) = conn.send(row("topic" to msg.s("topic"),
        "event" to "phx_reply", "payload" to row("status" to "ok", "response" to response), "ref" to msg.s("ref")).toString())

    fun receive(conn: Conn, text: String) {
        val msg = Json.parseToJsonElement(text).jsonObject
        val topic = msg.s("topic") ?: return
        val payload = msg["payload"] as? JsonObject ?: JsonObject(emptyMap())
        payload.s("access_token")?.let { conn.uid = auth.uidOf(it) }
        when (msg.s("event")) {
            "phx_join" -> {
                conn.entries.removeAll { it.topic == topic }
                val asked = (payload["config"] as? JsonObject)?.get("postgres_changes") as? JsonArray ?: JsonArray(emptyList())
                val joined = asked.map { Entry(topic, nextId++, it.jsonObject) }
                conn.entries += joined
                reply(conn, msg, row("postgres_changes" to joined.map { it.spec.with("id" to it.id) }))
            }
            "phx_leave" -> { conn.entries.removeAll { it.topic == topic }; reply(conn, msg, row()) }
            else -> reply(conn, msg, row())
        }
    }

    private fun matches(spec: JsonObject, c: Change, r: JsonObject): Boolean {
        if (spec.s("table").let { it != null && it != c.table } || spec.s("event").let { it != "*" && it != c.type }) return false
        val filter = spec.s("filter") ?: return true
        val (col, cond) = filter.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        // Only eq. filters ever match here; Supabase Realtime also accepts neq, lt, lte, gt, gte
        // and in, which in this stub yield no events at all.
        return cond.startsWith("eq.") && r.s(col) == cond.removePrefix("eq.")
    }

    /** Sends [c] to every entry that matches it, as the entry's user sees the row. */
    fun publish(c: Change) {
        val at = now()
        for (conn in conns) {
            val record = c.record?.let { store.view(conn.uid, c.table, it) ?: continue }
            val old = c.old?.let { store.view(conn.uid, c.table, it) ?: if (record == null) continue else it }
            val seen = record ?: old!!
            // Every column is announced with the type text here, whereas Supabase Realtime reports
            // each column's Postgres type.
            conn.entries.filter { matches(it.spec, c, seen) }.groupBy { it.topic }.forEach { (topic, hits) ->
                val data = row("type" to c.type, "schema" to "public", "table" to c.table, "commit_timestamp" to at,
                    "columns" to seen.keys.map { mapOf("name" to it, "type" to "text") },
                    "record" to (record ?: row()), "old_record" to (old ?: row()), "errors" to null)
                conn.send(row("topic" to topic, "event" to "postgres_changes",
                    "payload" to row("ids" to hits.map { it.id }, "data" to data), "ref" to null).toString())
            }
        }
    }
}
