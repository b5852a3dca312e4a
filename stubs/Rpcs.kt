// Stands in for the app's Supabase backend (README, "Backend"): the database functions the app
// calls as RPCs (/rest/v1/rpc/<name>, and the `rpc` mutations of sync-push), each with its
// effect on the tables. `uid` is the caller (the token's `sub`); errors carry the texts the
// app matches.
package stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.abs

class Rpcs(private val store: Store) {
    private val joinFailures = HashMap<String, Int>()

    /** Runs [name] as [uid]; the answer is the function's JSON result, JsonNull for a void one. */
    fun call(name: String, uid: String?, p: JsonObject): JsonElement {
        // An unknown name gives code unknown_rpc with a short message here; PostgREST answers 404
        // with code PGRST202 and a message that names the function and its parameters.
        val fn = functions[name] ?: throw ApiError(404, "unknown_rpc", "Could not find the function public.$name")
        return json(fn(uid ?: throw ApiError(401, "not_authenticated", "not authenticated"), p))
    }

    private fun fail(code: String, msg: String = code): Nothing = throw ApiError(400, code, msg)
    private fun JsonObject.req(k: String) = s(k) ?: invalid(k)
    private fun JsonObject.id() = s("id")!!

    private fun nameOf(uid: String?) = store.get("profiles", uid)?.let { it.s("display_name") ?: it.s("username") } ?: ""
    private fun group(id: String?) = store.get("groups", id) ?: notFound()
    private fun member(id: String?) = store.get("group_members", id) ?: notFound()
    private fun activeMember(uid: String, gid: String?) =
        store.membership(uid, gid)?.takeIf { !it.has("removed_at") } ?: forbidden()
    private fun members(gid: String?) = store.find("group_members") { it.s("group_id") == gid && !it.has("removed_at") }
    private fun may(uid: String, g: JsonObject, flag: String) = g.s("created_by") == uid || g.b(flag) != false
    private fun code() = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")

    private fun notify(owner: String?, actor: String, type: String, vararg f: Pair<String, Any?>) {
        if (owner == null || owner == actor) return
        store.put("notifications", row("id" to newId(), "owner_id" to owner, "type" to type, "actor_profile_id" to actor,
            "actor_name" to nameOf(actor), "is_read" to false, "created_at" to now(), "claimed_at" to null, *f))
    }

    private fun addMember(gid: String, profile: String?, friend: String?, name: String?) = store.put("group_members",
        row("id" to newId(), "group_id" to gid, "friend_id" to friend, "profile_id" to profile, "display_name" to name,
            "removed_at" to null, "removal_reason" to null, "archived_at" to null, "muted" to false))

    private fun newGroup(uid: String, name: String, category: String, currency: String, allEdit: Boolean, example: Boolean): String {
        val gid = newId()
        addMember(gid, uid, null, nameOf(uid))
        store.put("group_join_codes", row("group_id" to gid, "code" to code()))
        store.put("groups", row("id" to gid, "name" to name, "category" to category, "currency" to currency,
            "allow_all_edit" to allEdit, "archived" to false, "created_by" to uid, "created_at" to now(),
            "allow_add_members" to true, "allow_add_expenses" to true, "allow_edit" to true, "allow_delete" to true,
            "allow_join_by_code" to true, "is_example" to example))
        return gid
    }

    /** What [memberId] paid in [gid] less their own shares; not zero while their balance is open. */
    private fun net(gid: String, memberId: String) = store.find("group_transactions") { it.s("group_id") == gid }.sumOf { tx ->
        (if (tx.s("payer_member_id") == memberId) tx.l("total_amount_minor") ?: 0 else 0) - (store.one("group_transaction_participants") {
            it.s("transaction_id") == tx.id() && it.s("member_id") == memberId
        }?.l("share_minor") ?: 0)
    }

    private fun deleteGroup(gid: String) {
        val tx = store.find("group_transactions") { it.s("group_id") == gid }.map { it.id() }
        val lists = store.find("shopping_lists") { it.s("group_id") == gid }.map { it.id() }
        store.delete("group_transaction_participants") { it.s("transaction_id") in tx }
        store.delete("group_transactions") { it.s("group_id") == gid }
        store.delete("shopping_list_items") { it.s("list_id") in lists }
        store.delete("shopping_list_members") { it.s("list_id") in lists }
        store.delete("shopping_lists") { it.s("group_id") == gid }
        store.delete("group_join_codes") { it.s("group_id") == gid }
        store.delete("group_view_links") { it.s("group_id") == gid }
        store.delete("groups") { it.s("id") == gid }
        store.delete("group_members") { it.s("group_id") == gid }
    }

    /** `[{member_id, share_minor}]`, every member one of [gid]'s. */
    private fun shares(p: JsonObject, gid: String): List<Pair<String, Long>> =
        ((p["p_participants"] as? JsonArray) ?: invalid("p_participants")).map {
            val o = it as? JsonObject ?: invalid("participant")
            val m = member(o.req("member_id")).takeIf { m -> m.s("group_id") == gid } ?: forbidden()
            m.id() to (o.l("share_minor") ?: 0L)
        }

    private fun putShares(txId: String, shares: List<Pair<String, Long>>) {
        val keep = shares.map { it.first }.toSet()
        store.delete("group_transaction_participants") { it.s("transaction_id") == txId && it.s("member_id") !in keep }
        shares.forEach { (m, s) -> store.put("group_transaction_participants", row("transaction_id" to txId, "member_id" to m, "share_minor" to s)) }
    }

    private fun expenseHeader(p: JsonObject) = row("description" to p.s("p_description"), "category" to p.s("p_category"),
        "note" to p.s("p_note"), "total_amount_minor" to (p.l("p_total_minor") ?: invalid("p_total_minor")),
        "split_type" to p.s("p_split_type"), "occurred_on" to (p.s("p_occurred_on") ?: today()),
        "payer_member_id" to p.req("p_payer_member_id"))

    private fun newTx(uid: String, id: String, gid: String, kind: String, head: JsonObject) = store.put("group_transactions",
        JsonObject(row("id" to id, "group_id" to gid, "kind" to kind, "created_by" to uid, "created_at" to now(),
            "settlement_status" to null, "confirmed_at" to null) + head))

    private fun notifyExpense(uid: String, g: JsonObject, tx: JsonObject, shares: List<Pair<String, Long>>) {
        val mine = shares.toMap()
        members(g.id()).forEach { m ->
            val share = mine[m.id()]
            notify(m.s("profile_id"), uid, if (share != null) "transaction_added_for_you" else "transaction_added",
                "transaction_id" to tx.id(), "group_id" to g.id(), "amount_minor" to (share ?: tx.l("total_amount_minor")),
                "category" to tx.s("category"), "description" to "${tx.s("description").orEmpty()} \u00b7 ${g.s("name")}",
                "occurred_on" to tx.s("occurred_on"))
        }
    }

    private fun settlement(uid: String, p: JsonObject, byCreator: Boolean): String {
        val gid = p.req("p_group_id"); val g = group(gid); val me = activeMember(uid, gid)
        val from = member(p.req("p_from_member")); val to = member(p.req("p_to_member"))
        if (from.s("group_id") != gid || to.s("group_id") != gid) forbidden()
        if (if (byCreator) g.s("created_by") != uid else me.id() != from.id() && me.id() != to.id()) forbidden()
        val id = p.req("p_id"); val amount = p.l("p_amount_minor")?.takeIf { it > 0 } ?: invalid("p_amount_minor")
        if (store.get("group_transactions", id) != null) return id
        newTx(uid, id, gid, "settlement", row("description" to null, "category" to null, "note" to p.s("p_note"),
            "total_amount_minor" to amount, "split_type" to "custom", "occurred_on" to (p.s("p_occurred_on") ?: today()),
            "payer_member_id" to from.id(), "settlement_status" to "confirmed", "confirmed_at" to now()))
        putShares(id, listOf(to.id() to amount))
        val f = arrayOf("transaction_id" to id, "settlement_tx_id" to id, "group_id" to gid, "occurred_on" to p.s("p_occurred_on"))
        notify(to.s("profile_id"), uid, "settlement_confirmed", "amount_minor" to amount, *f)
        notify(from.s("profile_id"), uid, "settlement_confirmed", "amount_minor" to -amount, *f)
        return id
    }

    /** The paypal.me link for [amount] of [uid]'s saved handle, null without one. */
    private fun payLink(uid: String, amount: Long?) = store.get("payment_handles", uid)?.s("paypal_handle")?.takeIf { it.isNotBlank() }
        ?.let { "https://paypal.me/$it/" + java.math.BigDecimal.valueOf(abs(amount ?: 0), 2).toPlainString() }

    private fun list(id: String?) = store.get("shopping_lists", id)?.takeIf { !it.has("deleted_at") } ?: notFound()
    private fun item(uid: String, id: String?) = (store.get("shopping_list_items", id) ?: notFound())
        .also { activeMember(uid, list(it.s("list_id")).s("group_id")) }

    private fun friend(uid: String, id: String?) = store.get("friends", id)?.takeIf { it.s("owner_id") == uid } ?: notFound()
    private fun friendTx(uid: String, id: String?) =
        store.get("friend_transactions", id)?.takeIf { it.s("owner_id") == uid } ?: notFound()
    private fun settle(tx: JsonObject) = store.update("friend_transactions", tx, "settled" to true, "settled_at" to now(),
        "settled_amount_minor" to abs(tx.l("amount_minor") ?: 0))

    /** The owner's contact for profile [linked], made when missing. */
    private fun contact(owner: String, name: String?, linked: String?, sourceMember: String? = null): JsonObject =
        linked?.let { l -> store.one("friends") { it.s("owner_id") == owner && it.s("linked_profile_id") == l } }
            ?: store.put("friends", row("id" to newId(), "owner_id" to owner, "name" to (name ?: ""), "alias" to null,
                "email" to null, "status" to if (linked != null) "registered" else "added", "linked_profile_id" to linked,
                "source_member_id" to sourceMember, "archived" to false, "created_at" to now()))

    private val usernameFormat = Regex("^[A-Za-z0-9_.]{3,20}$")
    private fun usernameTaken(uid: String, name: String) =
        store.one("profiles") { it.s("id") != uid && it.s("username").equals(name, ignoreCase = true) } != null

    private fun viewLink(gid: String, uid: String): JsonObject {
        activeMember(uid, gid)
        return store.get("group_view_links", gid) ?: store.put("group_view_links",
            row("group_id" to gid, "token" to newId().replace("-", ""), "password" to code(), "enabled" to false))
    }
    private fun linkJson(l: JsonObject) = row("token" to l.s("token"), "password" to l.s("password"), "enabled" to l.b("enabled"))

    private fun invite(uid: String, vararg f: Pair<String, Any?>) =
        store.put("invites", row("token" to code() + code(), "owner_id" to uid, "status" to "pending", *f)).s("token")

    private val functions: Map<String, (String, JsonObject) -> Any?> = mapOf(
        // groups
        "create_group" to { uid, p ->
            newGroup(uid, p.req("p_name").trim(), p.s("p_category") ?: "OTHER", p.s("p_currency") ?: "EUR",
                p.b("p_allow_all_edit") ?: true, false)
        },
        "check_group_duplicate" to { uid, p ->
            val keys = (p["p_member_keys"] as? JsonArray)?.map { (it as JsonPrimitive).content }?.toSet() ?: emptySet()
            store.find("groups") { g ->
                g.s("name").equals(p.s("p_name")?.trim(), true) && g.s("category") == p.s("p_category") &&
                    g.s("currency") == p.s("p_currency") && store.membership(uid, g.id())?.has("removed_at") == false
            }.any { g ->
                val others = members(g.id()).filter { it.s("profile_id") != uid }
                others.size == keys.size && others.all { it.s("friend_id") in keys || it.s("profile_id") in keys }
            }
        },
        "seed_example_group" to { uid, _ ->
            if (store.one("groups") { it.s("created_by") == uid && it.b("is_example") == true } == null) {
                val gid = newGroup(uid, "Weekend trip", "HOLIDAY", "EUR", true, true)
                val me = store.membership(uid, gid)!!.id()
                val alex = addMember(gid, null, null, "Alex").id(); val sam = addMember(gid, null, null, "Sam").id()
                listOf(Triple("Dinner", 6000L, me), Triple("Fuel", 4500L, alex)).forEach { (what, total, payer) ->
                    val id = newId()
                    newTx(uid, id, gid, "expense", row("description" to what, "category" to if (payer == me) "food" else "transport",
                        "note" to null, "total_amount_minor" to total, "split_type" to "equal", "occurred_on" to today(), "payer_member_id" to payer))
                    putShares(id, listOf(me, alex, sam).map { it to total / 3 })
                }
            }
            null
        },
        "delete_group" to { uid, p ->
            val g = group(p.req("p_id")); if (g.s("created_by") != uid) forbidden()
            if (members(g.id()).any { net(g.id(), it.id()) != 0L }) fail("GROUP_NOT_SETTLED"); deleteGroup(g.id()); null
        },
        "delete_example_group" to { uid, p ->
            val g = group(p.req("p_id")); activeMember(uid, g.id()); if (g.b("is_example") != true) forbidden(); deleteGroup(g.id()); null
        },
        "leave_group" to { uid, p ->
            store.update("group_members", activeMember(uid, p.req("p_group_id")), "removed_at" to now(), "removal_reason" to "left"); null
        },
        "rejoin_group" to { uid, p ->
            store.update("group_members", store.membership(uid, p.req("p_group_id")) ?: forbidden(),
                "removed_at" to null, "removal_reason" to null); null
        },
        "reactivate_group_member" to { uid, p ->
            val m = member(p.req("p_member_id")); activeMember(uid, m.s("group_id"))
            store.update("group_members", m, "removed_at" to null, "removal_reason" to null); null
        },
        "remove_group_member" to { uid, p ->
            val m = member(p.req("p_member_id")); val g = group(m.s("group_id")); activeMember(uid, g.id())
            if (!may(uid, g, "allow_edit") && m.s("profile_id") != uid) forbidden()
            if (net(g.id(), m.id()) != 0L) fail("NOT_SETTLED", "NOT_SETTLED: the member's balance is still open")
            store.update("group_members", m, "removed_at" to now(), "removal_reason" to "removed"); null
        },
        "add_group_member" to { uid, p ->
            val g = group(p.req("p_group_id")); activeMember(uid, g.id())
            if (!may(uid, g, "allow_add_members")) forbidden()
            val f = friend(uid, p.req("p_friend_id")); val linked = f.s("linked_profile_id")
            val existing = store.one("group_members") {
                it.s("group_id") == g.id() && (it.s("friend_id") == f.id() || (linked != null && it.s("profile_id") == linked))
            }
            if (existing != null) store.update("group_members", existing, "removed_at" to null, "removal_reason" to null)
            else addMember(g.id(), linked, f.id(), f.s("alias") ?: f.s("name"))
            notify(linked, uid, "added_to_group", "group_id" to g.id(), "description" to g.s("name")); null
        },
        "add_member_contact" to { uid, p ->
            val m = member(p.req("p_member_id")); activeMember(uid, m.s("group_id"))
            if (m.s("profile_id") == uid) forbidden()
            contact(uid, m.s("display_name") ?: nameOf(m.s("profile_id")), m.s("profile_id"), m.id()).id()
        },
        "remind_group_member" to { uid, p ->
            val g = group(p.req("p_group_id")); activeMember(uid, g.id())
            val m = member(p.req("p_member_id")).takeIf { it.s("group_id") == g.id() } ?: forbidden()
            notify(m.s("profile_id") ?: fail("not_registered"), uid, "reminder", "group_id" to g.id(),
                "amount_minor" to p.l("p_amount_minor"), "description" to g.s("name"), "payment_url" to payLink(uid, p.l("p_amount_minor"))); true
        },
        "join_group_by_code" to { uid, p ->
            val c = store.one("group_join_codes") { it.s("code").equals(p.req("p_code").trim(), true) }
            val g = c?.let { store.get("groups", it.s("group_id")) }?.takeIf { it.b("allow_join_by_code") != false }
            if (g == null) {
                val n = (joinFailures[uid] ?: 0) + 1; joinFailures[uid] = n
                if (n > 10) fail("rate_limited", "Troppi tentativi: riprova più tardi")
                null
            } else {
                val mine = store.membership(uid, g.id())
                when {
                    mine == null -> addMember(g.id(), uid, null, nameOf(uid))
                    mine.has("removed_at") -> store.update("group_members", mine, "removed_at" to null, "removal_reason" to null)
                    else -> fail("already_member", "Sei già membro di questo gruppo")
                }
                g.id()
            }
        },
        "regenerate_join_code" to { uid, p ->
            val gid = p.req("p_group_id"); activeMember(uid, gid)
            store.put("group_join_codes", row("group_id" to gid, "code" to code())).s("code")
        },
        "get_group_view_link" to { uid, p ->
            activeMember(uid, p.req("p_group_id")); store.get("group_view_links", p.s("p_group_id"))?.let { linkJson(it) }
        },
        "enable_group_view_link" to { uid, p ->
            linkJson(store.update("group_view_links", viewLink(p.req("p_group_id"), uid), "enabled" to true))
        },
        "set_group_view_enabled" to { uid, p ->
            store.update("group_view_links", viewLink(p.req("p_group_id"), uid), "enabled" to (p.b("p_enabled") ?: false)); null
        },
        "regenerate_group_view_password" to { uid, p ->
            store.update("group_view_links", viewLink(p.req("p_group_id"), uid), "password" to code()).s("password")
        },
        "set_group_archived" to { uid, p ->
            val gid = p.req("p_group_id")
            store.update("group_members", store.membership(uid, gid) ?: forbidden(),
                "archived_at" to if (p.b("p_archived") == true) now() else null)
            store.put("groups", group(gid)); null
        },
        "set_group_permissions" to { uid, p ->
            val g = group(p.req("p_id")); if (g.s("created_by") != uid) forbidden()
            val flags = listOf("allow_add_members", "allow_add_expenses", "allow_edit", "allow_delete", "allow_join_by_code")
            store.put("groups", g.with(*flags.map { it to (p.b("p_$it") ?: g.b(it)) }.toTypedArray())); null
        },
        // group expenses and settlements (sync-push)
        "create_group_expense" to { uid, p ->
            val g = group(p.req("p_group_id")); activeMember(uid, g.id())
            if (!may(uid, g, "allow_add_expenses")) forbidden()
            val id = p.req("p_id"); val shares = shares(p, g.id())
            if (store.get("group_transactions", id) == null) {
                val tx = newTx(uid, id, g.id(), "expense", expenseHeader(p))
                putShares(id, shares); notifyExpense(uid, g, tx, shares)
            }
            id
        },
        "update_group_expense" to { uid, p ->
            val tx = store.get("group_transactions", p.s("p_id") ?: p.req("p_tx_id")) ?: notFound()
            val g = group(tx.s("group_id")); activeMember(uid, g.id())
            if (tx.s("created_by") != uid && !may(uid, g, "allow_edit")) forbidden()
            val shares = shares(p, g.id())
            store.put("group_transactions", JsonObject(tx + expenseHeader(p))); putShares(tx.id(), shares); null
        },
        "delete_group_expense" to { uid, p ->
            store.get("group_transactions", p.req("p_id"))?.let { tx ->
                val g = group(tx.s("group_id")); activeMember(uid, g.id())
                if (tx.s("created_by") != uid && !may(uid, g, "allow_delete")) forbidden()
                store.delete("group_transaction_participants") { it.s("transaction_id") == tx.id() }
                store.delete("group_transactions") { it.s("id") == tx.id() }
            }
            null
        },
        "create_group_settlement" to { uid, p -> settlement(uid, p, false) },
        "create_group_settlement_by_creator" to { uid, p -> settlement(uid, p, true) },
        // shopping lists (sync-push)
        "create_shopping_list" to { uid, p ->
            val g = group(p.req("p_group_id")); activeMember(uid, g.id()); val id = p.req("p_id")
            if (store.get("shopping_lists", id) == null) {
                val ids = (p["p_member_ids"] as? JsonArray)?.map { member((it as JsonPrimitive).content) } ?: members(g.id())
                if (ids.any { it.s("group_id") != g.id() }) forbidden()
                store.put("shopping_lists", row("id" to id, "group_id" to g.id(), "name" to p.s("p_name"), "status" to "open",
                    "items_policy" to (p.s("p_items_policy") ?: "all"), "created_by" to uid, "transaction_id" to null,
                    "created_at" to now(), "deleted_at" to null))
                ids.forEach {
                    store.put("shopping_list_members", row("id" to "$id:${it.id()}", "list_id" to id, "member_id" to it.id(), "deleted_at" to null))
                    notify(it.s("profile_id"), uid, "shopping_list_created", "group_id" to g.id(), "description" to p.s("p_name"))
                }
            }
            id
        },
        "add_shopping_list_item" to { uid, p ->
            val l = list(p.req("p_list_id")); val me = activeMember(uid, l.s("group_id")); val id = p.req("p_id")
            if (store.get("shopping_list_items", id) == null) store.put("shopping_list_items", row("id" to id, "list_id" to l.id(),
                "text" to p.req("p_text"), "added_by_member_id" to me.id(), "checked" to false, "created_at" to now(), "deleted_at" to null))
            id
        },
        "toggle_shopping_list_item" to { uid, p ->
            store.update("shopping_list_items", item(uid, p.req("p_item_id")), "checked" to (p.b("p_checked") ?: false)); null
        },
        "delete_shopping_list_item" to { uid, p ->
            store.update("shopping_list_items", item(uid, p.req("p_item_id")), "deleted_at" to now()); null
        },
        "convert_shopping_list" to { uid, p ->
            val l = list(p.req("p_list_id")); val g = group(l.s("group_id")); val me = activeMember(uid, g.id())
            if (l.s("status") == "converted") l.s("transaction_id") else {
                val ids = store.find("shopping_list_members") { it.s("list_id") == l.id() && !it.has("deleted_at") }
                    .mapNotNull { it.s("member_id") }.ifEmpty { members(g.id()).map { it.id() } }
                val total = p.l("p_amount_minor")?.takeIf { it > 0 } ?: invalid("p_amount_minor")
                val shares = ids.mapIndexed { i, m -> m to total / ids.size + if (i == 0) total % ids.size else 0 }
                val id = newId()
                val tx = newTx(uid, id, g.id(), "expense", row("description" to (l.s("name") ?: ""), "category" to "GROCERIES",
                    "note" to p.s("p_note"), "total_amount_minor" to total, "split_type" to "equal", "occurred_on" to today(),
                    "payer_member_id" to (p.s("p_payer_member_id") ?: me.id())))
                putShares(id, shares)
                store.update("shopping_lists", l, "status" to "converted", "transaction_id" to id)
                members(g.id()).forEach {
                    notify(it.s("profile_id"), uid, "shopping_list_converted", "group_id" to g.id(), "transaction_id" to tx.id(),
                        "amount_minor" to total, "description" to l.s("name"))
                }
                id
            }
        },
        // contacts and their transactions
        "add_friend_by_username" to { uid, p ->
            val other = store.one("profiles") { it.s("username").equals(p.req("p_username").trim(), true) }
                ?: fail("username_not_found")
            if (other.id() == uid) fail("cannot_add_self")
            val known = store.one("friends") { it.s("owner_id") == uid && it.s("linked_profile_id") == other.id() } != null
            contact(uid, nameOf(other.id()), other.id()); val mine = contact(other.id(), nameOf(uid), uid)
            if (!known) notify(other.id(), uid, "friend_added", "friend_id" to mine.id())
            nameOf(other.id())
        },
        "send_payment_reminder" to { uid, p ->
            val tx = friendTx(uid, p.req("p_friend_transaction_id"))
            val linked = friend(uid, tx.s("friend_id")).s("linked_profile_id") ?: fail("not_registered")
            notify(linked, uid, "reminder", "amount_minor" to tx.l("amount_minor"), "description" to tx.s("description"),
                "occurred_on" to tx.s("occurred_on"), "category" to tx.s("category"), "transaction_id" to tx.id(),
                "payment_url" to payLink(uid, tx.l("amount_minor"))); true
        },
        "settle_friend_transaction" to { uid, p -> settle(friendTx(uid, p.req("p_id"))); null },
        "settle_friend_transaction_partial" to { uid, p ->
            val tx = friendTx(uid, p.req("p_id"))
            val paid = (tx.l("settled_amount_minor") ?: 0) + (p.l("p_amount_minor")?.takeIf { it > 0 } ?: invalid("p_amount_minor"))
            val done = paid >= abs(tx.l("amount_minor") ?: 0)
            store.update("friend_transactions", tx, "settled_amount_minor" to paid, "settled" to done,
                "settled_at" to if (done) now() else null); null
        },
        "claim_payment" to { uid, p ->
            val n = store.get("notifications", p.req("p_notification_id"))?.takeIf { it.s("owner_id") == uid } ?: notFound()
            if (!n.has("claimed_at")) {
                // A claimed reminder reports the payment to the one owed; a confirmed report records it where the debt stands.
                val actor = n.s("actor_profile_id")!!; val gid = n.s("group_id")
                if (n.s("type") != "payment_claimed") notify(actor, uid, "payment_claimed", "amount_minor" to n.l("amount_minor"),
                    "group_id" to gid, "transaction_id" to n.s("transaction_id"))
                else if (gid != null) settlement(uid, row("p_group_id" to gid, "p_id" to newId(), "p_amount_minor" to n.l("amount_minor"),
                    "p_from_member" to store.membership(actor, gid)?.id(), "p_to_member" to store.membership(uid, gid)?.id()), false)
                else friendTx(uid, n.s("transaction_id")).let { settle(it); store.get("friend_transactions", it.s("twin_id"))?.let(::settle) }
                store.update("notifications", n, "claimed_at" to now())
            }
            null
        },
        // invites
        "create_group_placeholder_invite" to { uid, p ->
            val m = member(p.req("p_member_id")); activeMember(uid, m.s("group_id"))
            if (m.has("profile_id")) forbidden()
            invite(uid, "kind" to "member", "member_id" to m.id())
        },
        "get_or_create_invite_token" to { uid, p ->
            val f = friend(uid, p.req("p_friend_id"))
            store.one("invites") { it.s("friend_id") == f.id() && it.s("status") == "pending" }?.s("token")
                ?: invite(uid, "kind" to "friend", "friend_id" to f.id())
        },
        "get_or_create_personal_token" to { uid, _ ->
            store.one("invites") { it.s("owner_id") == uid && it.s("kind") == "personal" }?.s("token")
                ?: invite(uid, "kind" to "personal")
        },
        "redeem_invite" to { uid, p ->
            val inv = store.one("invites") { it.s("token") == p.req("p_code").trim() && it.s("status") == "pending" }
                ?: fail("invite_not_found", "Invite not found or already used")
            val owner = inv.s("owner_id")!!
            if (owner == uid) fail("cannot_add_self")
            when (inv.s("kind") ?: "friend") { // the app inserts contact invites without a kind
                "friend" -> store.update("friends", store.get("friends", inv.s("friend_id")) ?: notFound(),
                    "linked_profile_id" to uid, "status" to "registered")
                "member" -> store.update("group_members", member(inv.s("member_id")), "profile_id" to uid)
                else -> contact(owner, nameOf(uid), uid)
            }
            contact(uid, nameOf(owner), owner)
            if (inv.s("kind") != "personal") store.update("invites", inv, "status" to "accepted")
            notify(owner, uid, "invite_accepted",
                "friend_id" to store.one("friends") { it.s("owner_id") == owner && it.s("linked_profile_id") == uid }?.id())
            nameOf(owner)
        },
        // profile, payments and devices
        "set_profile" to { uid, p ->
            val name = p.req("p_username").trim()
            if (usernameTaken(uid, name)) throw ApiError(409, "23505", "duplicate key value violates unique constraint \"profiles_username_key\"")
            store.put("profiles", row("id" to uid, "username" to name, "display_name" to p.req("p_display_name").trim())); null
        },
        "check_username_available" to { uid, p ->
            val name = p.req("candidate").trim()
            val valid = usernameFormat.matches(name); val available = valid && !usernameTaken(uid, name)
            row("valid" to valid, "available" to available, "reason" to when { !valid -> "invalid_format"; !available -> "taken"; else -> "" })
        },
        "set_profile_identity" to { uid, p ->
            val name = p.req("p_username").trim(); val display = p.s("p_display_name")?.trim().orEmpty()
            val reason = when {
                display.isEmpty() -> "display_name_empty"
                display.length > 50 -> "display_name_too_long"
                !usernameFormat.matches(name) -> "invalid_format"
                usernameTaken(uid, name) -> "taken"
                else -> { store.put("profiles", row("id" to uid, "username" to name, "display_name" to display)); "" }
            }
            row("ok" to reason.isEmpty(), "reason" to reason)
        },
        "set_notification_prefs" to { uid, p ->
            store.put("profiles", row("id" to uid, "notification_prefs" to (p["p_prefs"] as? JsonObject ?: invalid("p_prefs")))); null
        },
        "set_paypal_handle" to { uid, p ->
            store.put("payment_handles", row("profile_id" to uid, "paypal_handle" to p.s("p_handle")?.trim())); null
        },
        "upsert_device_token" to { uid, p ->
            store.put("device_tokens", row("token" to p.req("p_token"), "profile_id" to uid, "platform" to p.s("p_platform"),
                "device_model" to p.s("p_device_model"), "updated_at" to now())); null
        },
    )
}
