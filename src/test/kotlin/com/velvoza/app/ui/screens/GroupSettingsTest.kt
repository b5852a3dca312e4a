/*
 * Checks a group's settings screen through MainActivity, together with what the backend enforces
 * afterwards: the expense permission, join codes, the view link, leaving, rejoining and deleting.
 * The users resource runs between the backend rule and the activity rule. It signs Bea up on her
 * own client and Ada on the app's client, makes Bea Ada's contact, builds Trip as Ada's group with
 * Bea in it and Flat as Bea's with Ada in it, and stores both ids. Tests open settings with
 * openSettings and reach buttons lower down with scrollClick. They then verify effects by querying
 * tables or calling RPCs as Ada, Bea or a newly signed-up user.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.remote.GroupMemberRow
import com.velvoza.app.data.remote.GroupRow
import com.velvoza.app.data.remote.GroupViewLink
import com.velvoza.app.data.remote.JoinCodeRow
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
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
 * A group's settings from MainActivity, signed in against the stand-in as Ada, creator of "Trip"
 * with her contact Bea; Bea created "Flat" with Ada in it.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupSettingsTest {
    /**
     * Looked up through Robolectric's RuntimeEnvironment on every access.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Bea's own client, assigned in the users resource and used to act as her against the backend.
     */
    private lateinit var bea: SupabaseClient
    /**
     * Group ids filled by the users resource: Trip is Ada's group and Flat is Bea's.
     */
    private var trip = ""
    private var flat = ""

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            bea = otherClient()
            // The returned value is what add_friend_by_username takes as p_username.
            val beaName = bea.signUp("Bea")
            // The app's shared client signs up as Ada, so MainActivity runs under her session.
            supabase.signUp("Ada")
            supabase.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", beaName) })
            SupabaseFriendRepository.refresh()
            trip = SupabaseGroupRepository.createGroup("Trip", GroupCategory.HOLIDAY, true, "EUR")
            // The outer first suspends until an emitted friends list contains Bea, and the inner
            // first picks her entry.
            val beaFriend = SupabaseFriendRepository.friends.first { all -> all.any { it.name == "Bea" } }.first { it.name == "Bea" }
            supabase.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", trip); put("p_friend_id", beaFriend.id) })
            // Bea's client creates Flat through the RPC and decodes the new group's id as a
            // String.
            flat = bea.postgrest.rpc("create_group", buildJsonObject {
                put("p_name", "Flat"); put("p_category", "HOME"); put("p_currency", "EUR")
            }).decodeAs<String>()
            // Finds the id of Bea's contact named Ada. !! throws if that row has no id.
            val adaFriend = bea.from("friends").select().decodeList<JsonObject>()
                .first { it["name"]?.jsonPrimitive?.content == "Ada" }["id"]!!.jsonPrimitive.content
            // The trailing Unit makes runBlocking's result Unit, matching before().
            bea.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", flat); put("p_friend_id", adaFriend) }); Unit
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())


    private fun str(id: Int) = context.getString(id)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /**
     * Clicks the last node carrying the text, without waiting.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * A button further down the settings, after scrolling them to their end. (performScrollTo
     * would loop for ever: its scroll runs on the test dispatcher, which it never lets run.)
     */
    private fun scrollClick(text: String) {
        // Asks the single scrollable node to scroll down by 2000 pixels. onNode fails if there are
        // zero or several such nodes.
        compose.onNode(hasScrollAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 2000f) }
        // Moves the main clock on by a second so the scroll and the recomposition it triggers can
        // finish.
        compose.mainClock.advanceTimeBy(1_000)
        waitFor(text); click(text)
    }
    private fun toast(text: String) = compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == text }

    /** The settings of [group], opened from the group's screen once that has loaded the group. */
    private fun openSettings(group: String) {
        waitFor(group); click(group)
        // Waits for both the settings icon and the group's name before tapping the icon.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription(str(R.string.group_settings_title))).fetchSemanticsNodes().isNotEmpty() && shown(group)
        }
        compose.onNodeWithContentDescription(str(R.string.group_settings_title)).performClick()
        // The join code label is taken as the sign that settings are open.
        waitFor(str(R.string.group_code_label))
    }

    /**
     * Reads the join code of a group as the receiver client. single() throws unless exactly one
     * code row is visible.
     */
    private suspend fun SupabaseClient.joinCode(gid: String) =
        from("group_join_codes").select { filter { eq("group_id", gid) } }.decodeList<JoinCodeRow>().single().code

    /**
     * Fetches Trip's view link as Ada. Its enabled flag and password are compared across changes.
     */
    private suspend fun viewLink() =
        supabase.postgrest.rpc("get_group_view_link", buildJsonObject { put("p_group_id", trip) }).decodeAs<GroupViewLink>()

    @Test fun turningOffAddExpensesStopsAMemberAddingOne() {
        openSettings("Trip")
        // The switches open once the group is known to be Ada's; "add expenses" is the second.
        compose.waitUntil(10_000) { compose.onAllNodes(isToggleable() and isEnabled()).fetchSemanticsNodes().size == 5 }
        // Toggles the second switch in tree order.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitUntil(10_000) {
            // Polls Bea's view of Trip until the flag reads false.
            runBlocking { bea.from("groups").select { filter { eq("id", trip) } }.decodeSingle<GroupRow>().allowAddExpenses } == false
        }
        // The expense attempt is wrapped so a rejected RPC becomes a failed Result instead of
        // ending the test.
        val added = runCatching {
            runBlocking {
                // Bea's own member id in Trip, found by matching her profile id.
                val me = bea.from("group_members").select { filter { eq("group_id", trip) } }.decodeList<GroupMemberRow>()
                    .first { it.profileId == bea.auth.currentUserOrNull()!!.id }.id
                bea.postgrest.rpc("create_group_expense", buildJsonObject {
                    put("p_id", UUID.randomUUID().toString()); put("p_group_id", trip); put("p_description", "Taxi")
                    put("p_total_minor", 1000); put("p_split_type", "custom"); put("p_payer_member_id", me)
                    put("p_participants", buildJsonArray { add(buildJsonObject { put("member_id", me); put("share_minor", 1000) }) })
                })
            }
        }
        assertTrue(added.isFailure)
    }

    @Test fun aRegeneratedJoinCodeReplacesTheOldOne() {
        // The current code is captured before the screen opens, so the old and new codes can be
        // compared.
        val old = runBlocking { supabase.joinCode(trip) }
        openSettings("Trip")
        waitFor(old)
        scrollClick(str(R.string.group_code_regenerate))
        click(str(R.string.group_code_regenerate_confirm))
        toast(str(R.string.group_code_regenerated))
        val new = runBlocking { supabase.joinCode(trip) }
        waitFor(new)
        runBlocking {
            val cid = otherClient().apply { signUp("Cid") }
            // The old code no longer joins: the RPC's result decodes to null.
            assertNull(cid.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", old) }).decodeAs<String?>())
            // The new code joins Cid, a newly signed-up user, to Trip and returns Trip's id.
            assertEquals(trip, cid.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", new) }).decodeAs<String?>())
        }
    }

    /**
     * Turns the view link on, regenerates its password, then turns it off, checking each step
     * against the RPC.
     */
    @Test fun enableRegenerateAndDisableTheViewLink() {
        openSettings("Trip")
        scrollClick(str(R.string.group_viewlink_enable))
        waitFor(str(R.string.group_viewlink_disable))
        val first = runBlocking { viewLink() }
        assertTrue(first.enabled)
        // The password from the backend has to be shown in settings.
        waitFor(first.password)
        scrollClick(str(R.string.group_viewlink_regen))
        click(str(R.string.group_viewlink_regen_confirm))
        // Polls until the backend returns a different password from the first one.
        compose.waitUntil(10_000) { runBlocking { viewLink().password } != first.password }
        waitFor(runBlocking { viewLink().password })
        scrollClick(str(R.string.group_viewlink_disable))
        waitFor(str(R.string.group_viewlink_enable))
        // After disabling, the link reports enabled as false.
        assertTrue(!runBlocking { viewLink() }.enabled)
    }

    /**
     * The creator is shown an error instead of a leave button. Ada then leaves Bea's Flat and
     * rejoins it from the contact view.
     */
    @Test fun theCreatorCantLeaveAMemberLeavesAndRejoins() {
        openSettings("Trip")
        waitFor(str(R.string.group_leave_error_creator))
        assertTrue(!shown(str(R.string.group_leave_button)))
        // Two back presses return to the groups list before Flat is opened.
        compose.onNodeWithContentDescription(str(R.string.common_back_cd)).performClick()
        compose.onNodeWithContentDescription(str(R.string.common_back_cd)).performClick()
        openSettings("Flat")
        scrollClick(str(R.string.group_leave_button))
        click(str(R.string.group_leave_action))
        toast(str(R.string.group_left_toast))
        // The settings screen closes once the leave has gone through.
        waitGone(str(R.string.group_code_label))
        // The Groups tab no longer lists it.
        waitFor("Trip"); assertTrue(!shown("Flat"))
        // Back through the contact view: the line of the group Ada left asks to rejoin.
        click(str(R.string.tab_contacts))
        waitFor("Bea"); click("Bea")
        waitFor("Flat"); click("Flat")
        waitFor(str(R.string.group_rejoin_title)); click(str(R.string.group_rejoin_action))
        // The group opens on its balances.
        waitFor(str(R.string.settle_system_accounts))
        val mine = runBlocking {
            supabase.from("group_members").select { filter { eq("group_id", flat) } }.decodeList<GroupMemberRow>()
                .single { it.profileId == supabase.auth.currentUserOrNull()!!.id }
        }
        // Rejoining cleared removedAt on Ada's own member row.
        assertNull(mine.removedAt)
        click(str(R.string.tab_groups)); waitFor("Flat")
    }

    /**
     * The creator deletes Trip from settings, and afterwards no row with its id is returned.
     */
    @Test fun theCreatorDeletesTheGroup() {
        openSettings("Trip")
        scrollClick(str(R.string.group_delete_button))
        click(str(R.string.common_delete))
        toast(str(R.string.group_deleted_toast))
        // Flat still being listed shows the groups list has reloaded without Trip.
        waitFor("Flat")
        waitGone("Trip")
        assertTrue(runBlocking { supabase.from("groups").select { filter { eq("id", trip) } }.decodeList<JsonObject>() }.isEmpty())
    }
}
