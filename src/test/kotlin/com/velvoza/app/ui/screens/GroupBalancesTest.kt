/*
 * Drives the Trip group's balances tab and people sheet through MainActivity under Robolectric,
 * then checks both what the screen shows and what the backend holds afterwards. The rules run in a
 * fixed order. The backend rule comes first. The users resource then signs four accounts up,
 * builds Trip with two members and records two expenses. Last, the Compose rule launches the
 * activity on a StandardTestDispatcher. The users resource fills gid and the member map, which the
 * expense helper and the tests read, so it has to finish before any test body runs. Tests move
 * through the UI with text lookups that wait up to ten seconds before acting.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.remote.GroupMemberRow
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.data.settlementNetByMember
import com.velvoza.app.data.simplifyGroupDebts
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import com.velvoza.app.ui.util.money
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/**
 * The balances tab and the people sheet of a group, from MainActivity, signed in against the
 * stand-in as Ada, creator of "Trip" with Bea and Cid. Ada paid 30 € split three ways and Bea
 * paid 40 € for Cid, so Cid owes Ada 20 € and Bea 30 €. Dan is a registered contact of Ada's and
 * Eve a contact without an account, neither in the group.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupBalancesTest {
    /**
     * Looked up through Robolectric's RuntimeEnvironment on every access rather than stored in a
     * field.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Separate clients with their own sessions, assigned in the users resource and used to act as
     * Bea or Cid against the backend.
     */
    private lateinit var bea: SupabaseClient
    private lateinit var cid: SupabaseClient
    /**
     * Empty until createGroup returns Trip's id in the users resource.
     */
    private var gid = ""
    /**
     * Maps a member's display name to their group member id. Lookups go through getValue, so an
     * unknown name throws NoSuchElementException instead of sending a null id to an RPC.
     */
    private val member = HashMap<String, String>()

    /**
     * Order 0, so the backend is up before any user is created.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    /**
     * Order 1: runs after the backend rule and before the activity rule, so the data exists when
     * MainActivity first loads.
     */
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            // Each user gets a client of their own, so signing one up does not replace another's
            // session.
            bea = otherClient(); cid = otherClient()
            // signUp's return values are kept and passed as p_username below. Dan signs up on a
            // throwaway client because no test acts as him.
            val names = listOf(bea.signUp("Bea"), cid.signUp("Cid"), otherClient().signUp("Dan"))
            // The app's shared client signs up after the others, so the session MainActivity runs
            // under is Ada's.
            supabase.signUp("Ada")
            names.forEach { supabase.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", it) }) }
            // Refreshes the repository so the friends flow below can show the contacts that were
            // just added.
            SupabaseFriendRepository.refresh()
            gid = SupabaseGroupRepository.createGroup("Trip", GroupCategory.HOLIDAY, true, "EUR")
            listOf("Bea", "Cid").forEach { name ->
                val friend = SupabaseFriendRepository.friends.first { all -> all.any { it.name == name } }.first { it.name == name }
                supabase.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", gid); put("p_friend_id", friend.id) })
            }
            // Reads every member row of Trip, Ada's own included, to fill the name-to-id map the
            // expenses need.
            supabase.from("group_members").select { filter { eq("group_id", gid) } }.decodeList<GroupMemberRow>()
                .forEach { member[it.displayName.orEmpty()] = it.id }
            // Ada pays 3000 minor units split 1000 each, so Bea and Cid each owe Ada 1000.
            supabase.expense("Dinner", "Ada", 3000, "Ada" to 1000, "Bea" to 1000, "Cid" to 1000)
            // Recorded through Bea's client: Bea pays 4000 entirely for Cid. The nets become Ada
            // +2000, Bea +4000−1000 = +3000 and Cid −5000.
            bea.expense("Tickets", "Bea", 4000, "Cid" to 4000)
            // Eve is added with a null second argument, so she is not in the group. The trailing
            // Unit makes runBlocking's result Unit, matching before().
            SupabaseFriendRepository.addFriend("Eve", null, FriendStatus.ADDED); Unit
        }
    }
    /**
     * Order 2: the activity starts only after the earlier rules have set up the backend and data.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())


    /**
     * Records a custom-split expense as whichever client is the receiver. Payer and participants
     * are given by display name and resolved through member, and amounts are in minor units. Each
     * call sends a fresh random p_id.
     */
    private suspend fun SupabaseClient.expense(what: String, payer: String, total: Long, vararg shares: Pair<String, Long>) {
        postgrest.rpc("create_group_expense", buildJsonObject {
            put("p_id", UUID.randomUUID().toString()); put("p_group_id", gid); put("p_description", what)
            put("p_total_minor", total); put("p_split_type", "custom"); put("p_payer_member_id", member.getValue(payer))
            put("p_participants", buildJsonArray {
                shares.forEach { (who, share) -> add(buildJsonObject { put("member_id", member.getValue(who)); put("share_minor", share) }) }
            })
        })
    }

    /**
     * Formats a string resource with the given arguments.
     */
    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * True when at least one node's text equals text, or contains it when substring is set.
     */
    private fun shown(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to ten seconds and fails the test if the text never appears.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(10_000) { shown(text, substring) }
    /**
     * When several nodes carry the same text, the last one in tree order is clicked.
     */
    private fun click(text: String) { waitFor(text); compose.onAllNodesWithText(text).onLast().performClick() }
    /**
     * Waits until the latest toast Robolectric recorded has exactly this text.
     */
    private fun toast(text: String) = compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    /** The Trip group's balances tab with the settlement plan open. */
    private fun openPlan() {
        // Opens Trip from the groups list.
        click("Trip")
        // The bottom bar has a Balances tab too: the group's own chip comes first.
        waitFor(str(R.string.group_tab_transactions))
        compose.onAllNodesWithText(str(R.string.group_tab_balances)).onFirst().performClick()
        // Waits for the Cid row, because the rest of the plan tests act on it.
        click(str(R.string.settle_system_accounts))
        waitFor(str(R.string.settle_owes_you, "Cid"))
    }

    /**
     * Opens a group's people sheet from its screen. The heading is matched in upper case, as it is
     * shown.
     */
    private fun openPeople(group: String = "Trip") {
        click(group)
        compose.onNodeWithContentDescription(str(R.string.group_people)).performClick()
        waitFor(str(R.string.group_people_in_group).uppercase())
    }

    /** Manage on Cid's row, then record a payment received from Cid of [amount] (null: in full). */
    private fun recordFromCid(amount: String?) {
        click(str(R.string.settle_manage))
        click(str(R.string.settle_action_register))
        // With null the amount field keeps the value it opened with. Otherwise the first editable
        // field's text is replaced.
        amount?.let { compose.onAllNodes(hasSetTextAction())[0].performTextReplacement(it) }
        click(str(R.string.contact_register_payment))
        click(str(R.string.common_confirm))
    }

    /**
     * Checks the plan against the settlement engine before a full payment, then again after it.
     */
    @Test fun planMatchesTheEngineAndReachesZeroOncePaid() {
        openPlan()
        // Rebuilds the expected plan from the first emission of the group's Room-backed
        // transactions. It nets them per member over every id in member, then simplifies the
        // result.
        fun plan() = runBlocking {
            simplifyGroupDebts(settlementNetByMember(SupabaseGroupRepository.observeGroupTransactionsRoom(gid).first(), member.values.toList()))
        }
        val debtor = member.getValue("Cid")
        // Compared as sets because the test does not fix the order of the edges. Cid's −5000
        // splits into 2000 to Ada and 3000 to Bea.
        assertEquals(setOf(SettlementEdge(debtor, member.getValue("Ada"), 2000), SettlementEdge(debtor, member.getValue("Bea"), 3000)), plan().toSet())
        waitFor(money(2000, "EUR"))
        // A full payment settles Cid's 2000 to Ada.
        recordFromCid(null)
        waitFor(str(R.string.settle_all_good))
        // Only one edge is left, Cid's 3000 to Bea, so a list comparison is exact.
        assertEquals(listOf(SettlementEdge(debtor, member.getValue("Bea"), 3000)), plan())
    }

    @Test fun aPartialPaymentLeavesTheRestOpen() {
        openPlan()
        // Fifteen is typed in major units: 2000 − 1500 leaves 500 still owed, and Cid's row stays.
        recordFromCid("15")
        waitFor(money(500, "EUR"))
        waitFor(str(R.string.settle_owes_you, "Cid"))
    }

    @Test fun remindSendsTheDebtorANotification() {
        openPlan()
        click(str(R.string.settle_manage))
        // The remind button's label is the string followed by a space and the amount due.
        click(str(R.string.settle_ricorda) + " " + money(2000, "EUR"))
        waitFor(str(R.string.settle_manage_remind_confirm, "Cid"))
        click(str(R.string.common_confirm))
        toast(str(R.string.friend_reminder_sent))
        // Reads the notification rows visible to Cid's client and keeps their type values.
        val types = runBlocking { cid.from("notifications").select().decodeList<JsonObject>().map { it["type"]?.jsonPrimitive?.content } }
        assertTrue("reminder" in types)
    }

    @Test fun theExplanationNamesWhatMakesUpTheCredit() {
        openPlan()
        click(str(R.string.group_why))
        // Cid owed Ada 10 € of the dinner directly and Bea 10 € that Bea owed Ada: a chain through Bea.
        waitFor("Li dovevi direttamente a", substring = true)
        waitFor("Li dovevi a Bea, ma a sua volta", substring = true)
        waitFor("Totale verso", substring = true)
    }

    /**
     * Records, from Cid's row in the people sheet, a settlement between two members other than the
     * signed-in creator.
     */
    @Test fun theCreatorRecordsAPaymentBetweenTwoOthers() {
        openPeople()
        click("Cid")
        click(str(R.string.settle_scope_others))
        click(str(R.string.settle_others_register))
        click(str(R.string.common_confirm))
        // Each wait check queries the backend, until a settlement row of 3000 exists, the amount
        // Cid owes Bea.
        compose.waitUntil(10_000) {
            runBlocking {
                supabase.from("group_transactions").select { filter { eq("group_id", gid); eq("kind", "settlement") } }
                    .decodeList<JsonObject>().any { it["total_amount_minor"]?.jsonPrimitive?.content == "3000" }
            }
        }
    }

    @Test fun addRemoveAndReactivateMembers() {
        // Bea leaves through her own client before the screen opens, so she shows as someone who
        // left on her own.
        runBlocking { bea.postgrest.rpc("leave_group", buildJsonObject { put("p_group_id", gid) }) }
        openPeople()
        // Dan joins from the contacts, then leaves again: his balance is even.
        click("Dan"); click(str(R.string.group_add_count, 1))
        // Bea and now Dan are even with Ada, and Dan has left the add list.
        compose.waitUntil(10_000) {
            // Two zero rows mean Bea and Dan. A single Dan node means he is no longer offered in
            // the add list.
            compose.onAllNodesWithText(money(0, "EUR")).fetchSemanticsNodes().size == 2 &&
                compose.onAllNodesWithText("Dan").fetchSemanticsNodes().size == 1
        }
        // The remove label is clicked twice: first the action, then the last node with that text
        // once a second one is shown.
        click("Dan"); click(str(R.string.group_remove_action)); click(str(R.string.group_remove_action))
        toast(str(R.string.group_remove_member_toast, "Dan"))
        // Dan is a contact to add again: his one row is active once more.
        click("Dan"); click(str(R.string.group_add_count, 1))
        compose.waitUntil(10_000) { compose.onAllNodesWithText(money(0, "EUR")).fetchSemanticsNodes().size == 2 }
        // single throws if Dan had more than one member row, so passing shows the re-add reused
        // his earlier row.
        val dan = runBlocking { supabase.from("group_members").select().decodeList<GroupMemberRow>() }.single { it.displayName == "Dan" }
        assertNull(dan.removedAt)
        // Cid still owes, so removing him is not offered.
        click("Cid")
        waitFor(str(R.string.settle_scope_others))
        // No node carries the remove label while Cid's balance is open.
        assertEquals(0, compose.onAllNodesWithText(str(R.string.group_remove_action)).fetchSemanticsNodes().size)
        // Bea left on her own: the creator brings her back from her row (the add list, below, offers her too).
        compose.onAllNodesWithText("Bea").onFirst().performClick(); click(str(R.string.group_reactivate_action)); click(str(R.string.group_reactivate_action))
        toast(str(R.string.group_reactivate_toast, "Bea"))
    }

    /**
     * A fresh group with only the creator in it, so her own row is even.
     */
    @Test fun theCreatorsOwnEvenRowCantBeSwipedAway() {
        runBlocking { SupabaseGroupRepository.createGroup("Home", GroupCategory.HOLIDAY, true, "EUR") }
        openPeople("Home")
        // The last "you" node is taken as the creator's row in the people sheet.
        compose.onAllNodesWithText(str(R.string.common_you)).onLast().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        // A delete button never appears after the swipe.
        assertEquals(0, compose.onAllNodesWithText(str(R.string.common_delete)).fetchSemanticsNodes().size)
    }

    /**
     * Adds Eve, a contact without an account, invites her, and has a new user redeem the invite.
     */
    @Test fun invitePlaceholderMemberAndRedeemAsANewUser() {
        openPeople()
        click("Eve"); click(str(R.string.group_add_count, 1))
        waitFor(str(R.string.group_added_by_you))
        click("Eve"); click(str(R.string.settle_invita))
        waitFor(str(R.string.invite_sheet_title, "Eve"))
        // Polls the invites visible to Ada and returns the token of the first row of kind member,
        // or null.
        fun token() = runBlocking {
            supabase.from("invites").select().decodeList<JsonObject>()
                .firstOrNull { it["kind"]?.jsonPrimitive?.content == "member" }?.get("token")?.jsonPrimitive?.content
        }
        compose.waitUntil(10_000) { token() != null }
        val token = token()!!
        // The same token has to be shown on the invite sheet.
        waitFor(token)
        val fay = otherClient()
        runBlocking {
            fay.signUp("Fay")
            fay.postgrest.rpc("redeem_invite", buildJsonObject { put("p_code", token) })
            val mine = fay.from("group_members").select { filter { eq("group_id", gid) } }.decodeList<GroupMemberRow>()
            // Fay's profile now owns the member row that still carries Eve's display name.
            assertTrue(mine.any { it.profileId == fay.auth.currentUserOrNull()!!.id && it.displayName == "Eve" })
        }
    }
}
