// Stands in for the app's Supabase backend (README, "Backend"): the HTTP and websocket server
// (ktor, CIO) on this machine's loopback, with the paths supabase-kt calls: /auth/v1,
// /rest/v1 (tables and RPCs), /functions/v1, /storage/v1 (objects) and /realtime/v1/websocket.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.Parameters
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receive
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.net.BindException

/**
 * Runs each route's handler under one lock on the Backend, turns an ApiError into an auth, rest or
 * other error body, and pushes the store's changes to the realtime sockets.
 */
class Backend {
    val store = Store()
    val auth = Auth(store)
    val rpcs = Rpcs(store)
    val functions = Functions(store, rpcs, auth)
    val realtime = Realtime(store, auth)
    /** Storage objects by bucket/path, e.g. the app's releases (AppUpdater). */
    val files = HashMap<String, ByteArray>()

    init { store.onChange = realtime::publish }

    /** Every request runs alone: the store, its events and the sockets' lists change together. */
    fun <T> locked(block: () -> T): T = synchronized(this, block)

    /** GET /rest/v1/<table>: the caller's visible, not soft-deleted rows, filtered, ordered and paged. */
    fun select(uid: String?, table: String, q: Parameters): List<JsonObject> {
        var rows = store.all(table).mapNotNull { store.view(uid, table, it) }.filter { !it.has("deleted_at") }
        // The select parameter is dropped here, so whole rows come back, unlike PostgREST, which
        // returns only the listed columns.
        for (col in q.names() - setOf("select", "order", "limit", "offset")) q.getAll(col)!!.forEach { cond ->
            rows = rows.filter { matches(it, col, cond) }
        }
        q["order"]?.split(',')?.reversed()?.forEach { o ->
            val parts = o.split('.'); val byCol = compareBy<JsonObject, String?>(nullsLast()) { it.s(parts[0]) }
            rows = rows.sortedWith(if ("desc" in parts) byCol.reversed() else byCol)
        }
        return rows.drop(q["offset"]?.toInt() ?: 0).take(q["limit"]?.toInt() ?: Int.MAX_VALUE)
    }

    private fun matches(r: JsonObject, col: String, condition: String): Boolean {
        val not = condition.startsWith("not."); val c = condition.removePrefix("not.")
        val op = c.substringBefore('.'); val v = c.substringAfter('.'); val x = r.s(col)
        val cmp = { (x?.toDoubleOrNull() ?: 0.0).compareTo(v.toDoubleOrNull() ?: 0.0).takeIf { x?.toDoubleOrNull() != null } ?: compareValues(x, v) }
        // Any other operator, such as like or ilike, gives 400 here, while PostgREST supports
        // them.
        val hit = when (op) {
            "eq" -> x == v
            "neq" -> x != v
            "in" -> x in v.removeSurrounding("(", ")").split(',').map { it.trim().removeSurrounding("\"") }
            "is" -> x == v.takeUnless { it == "null" }
            "gt" -> x != null && cmp() > 0
            "gte" -> x != null && cmp() >= 0
            "lt" -> x != null && cmp() < 0
            "lte" -> x != null && cmp() <= 0
            else -> throw ApiError(400, "PGRST100", "unsupported operator $op")
        }
        return hit != not
    }

    /** POST /rest/v1/<table>: the caller's own new rows, where the app inserts (contact invites). */
    fun insert(uid: String?, table: String, body: JsonObject) {
        if (table != "invites" || uid == null) forbidden()
        val rows = body["body"] as? JsonArray ?: JsonArray(listOf(body))
        rows.forEach { r -> if ((r as JsonObject).s("owner_id") != uid) forbidden(); store.put(table, r) }
    }

    /** DELETE /rest/v1/<table>: only the caller's own rows (RLS of the owner tables). */
    fun delete(uid: String?, table: String, q: Parameters) {
        if (table !in setOf("friends", "friend_transactions", "notifications", "device_tokens", "payment_handles")) forbidden()
        val keys = select(uid, table, q).map { store.keyOf(table, it) }.toSet()
        store.delete(table) { store.keyOf(table, it) in keys }
    }
}

private suspend fun ApplicationCall.answer(backend: Backend, api: String, block: (String?, JsonObject) -> JsonElement?) {
    val text = receiveText()
    try {
        val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text) as? JsonObject ?: JsonObject(mapOf("body" to Json.parseToJsonElement(text)))
        val result = backend.locked { block(backend.auth.uidOf(request.headers["Authorization"]), body) }
        if (result == null) respond(HttpStatusCode.NoContent) else respondText(result.toString(), ContentType.Application.Json)
    } catch (e: ApiError) {
        val error = when (api) {
            "auth" -> row("code" to e.status, "error_code" to e.code, "msg" to e.message)
            "rest" -> row("code" to e.code, "message" to e.message, "details" to null, "hint" to null)
            else -> row("error" to e.code, "message" to e.message)
        }
        respondText(error.toString(), ContentType.Application.Json, HttpStatusCode.fromValue(e.status))
    }
}

private fun signedIn(uid: String?) = uid ?: throw ApiError(401, "not_authenticated", "not authenticated")

/** Starts a stand-in on 127.0.0.1:[port]; false when the port is already served (by another one). */
fun startBackend(port: Int): Boolean = try {
    val backend = Backend()
    embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        routing {
            post("/auth/v1/signup") { call.answer(backend, "auth") { _, b -> backend.auth.signUp(b) } }
            post("/auth/v1/token") {
                call.answer(backend, "auth") { _, b -> backend.auth.token(call.request.queryParameters["grant_type"], b) }
            }
            get("/auth/v1/user") {
                call.answer(backend, "auth") { uid, _ ->
                    backend.auth.users[uid]?.let { backend.auth.userJson(it) } ?: throw ApiError(401, "bad_jwt", "invalid JWT")
                }
            }
            get("/auth/v1/authorize") {
                val q = call.request.queryParameters
                call.respondRedirect(backend.locked { backend.auth.authorize(q["provider"], q["login_hint"], q["redirect_to"]) })
            }
            post("/storage/v1/object/{path...}") {
                val path = call.parameters.getAll("path")!!.joinToString("/")
                val bytes = call.receive<ByteArray>()
                // An upload to a path already stored replaces it here, while Supabase Storage
                // rejects it unless upsert is requested.
                backend.locked { backend.files[path] = bytes }
                call.respondText(row("Key" to path).toString(), ContentType.Application.Json)
            }
            get("/storage/v1/object/public/{path...}") {
                val bytes = backend.locked { backend.files[call.parameters.getAll("path")!!.joinToString("/")] }
                if (bytes == null) call.respond(HttpStatusCode.NotFound) else call.respondBytes(bytes)
            }
            post("/auth/v1/logout") { call.answer(backend, "auth") { uid, _ -> uid?.let { backend.auth.logout(it) }; null } }
            get("/rest/v1/{table}") {
                call.answer(backend, "rest") { uid, _ ->
                    JsonArray(backend.select(uid, call.parameters["table"]!!, call.request.queryParameters))
                }
            }
            post("/rest/v1/{table}") {
                call.answer(backend, "rest") { uid, b -> backend.insert(uid, call.parameters["table"]!!, b); null }
            }
            delete("/rest/v1/{table}") {
                call.answer(backend, "rest") { uid, _ -> backend.delete(uid, call.parameters["table"]!!, call.request.queryParameters); null }
            }
            post("/rest/v1/rpc/{name}") { call.answer(backend, "rest") { uid, b -> backend.rpcs.call(call.parameters["name"]!!, uid, b) } }
            post("/functions/v1/{name}") {
                call.answer(backend, "functions") { uid, b ->
                    when (call.parameters["name"]) {
                        "signin" -> backend.auth.signInWithUsername(b)
                        "sync-push" -> backend.functions.syncPush(signedIn(uid), b)
                        "delete-account" -> { backend.functions.deleteAccount(signedIn(uid)); JsonPrimitive(true) }
                        else -> notFound()
                    }
                }
            }
            webSocket("/realtime/v1/websocket") {
                val out = Channel<String>(Channel.UNLIMITED)
                val conn = backend.locked { backend.realtime.open { out.trySend(it) } }
                val writer = launch { for (text in out) send(Frame.Text(text)) }
                try {
                    for (frame in incoming) if (frame is Frame.Text) backend.locked { backend.realtime.receive(conn, frame.readText()) }
                } finally {
                    backend.locked { backend.realtime.close(conn) }
                    writer.cancel()
                }
            }
        }
    }.start(wait = false)
    true
} catch (e: BindException) {
    false
}
