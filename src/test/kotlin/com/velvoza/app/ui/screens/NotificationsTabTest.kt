/*
 * Drives the Notifications tab of MainActivity through Compose UI tests on Robolectric, with a
 * backend from BackendRule for each test. Before the activity starts, the users rule has the
 * second client add the app user as a contact, then to a group, then send her a reminder. The app
 * user reminds back, and the second client reports paying that reminder. Tests open the tab and
 * act on rows through a click helper that picks the newest matching node. They check each result
 * on screen and by reading the notifications table through the app's client.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.FriendRow
import com.velvoza.app.data.remote.GroupMemberRow
import com.velvoza.app.data.remote.GroupTransactionRow
import com.velvoza.app.data.remote.NotificationRow
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * The Notifications tab from MainActivity, signed in against the stand-in as a fresh user (Ada).
 * Another user (Bea, PayPal handle saved) adds Ada as a contact and to her group "Flat", reminds her
 * there, and reports paying what Ada reminded her of: four notifications of today.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NotificationsTabTest {
    /**
     * A getter, so each access returns the application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The second user's client, kept so the settlement test can read her group transactions;
     * lateinit, so it is usable only after the users rule runs.
     */
    private lateinit var bea: SupabaseClient

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            // A separate session, so two users are signed in at once alongside the app's own
            // client.
            bea = otherClient()
            bea.signUp("Bea")
            // signUp returns the new user's username, which the contact RPC needs.
            val adaName = supabase.signUp("Ada")
            bea.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", adaName) })
            val flat = bea.postgrest.rpc("create_group", buildJsonObject {
                put("p_name", "Flat"); put("p_category", "HOME"); put("p_allow_all_edit", true); put("p_currency", "EUR")
            }).decodeAs<String>()
            // The second user has exactly one contact at this point, so single finds the app user
            // and fails on none or several.
            val ada = bea.from("friends").select().decodeList<FriendRow>().single()
            bea.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", flat); put("p_friend_id", ada.id) })
            // Read after both members exist, so the remind helper can map a profile id to its
            // member id.
            val members = bea.from("group_members").select { filter { eq("group_id", flat) } }.decodeList<GroupMemberRow>()
            // An extension on a client, so each user sends a reminder from her own session; single
            // requires exactly one member with that profile id.
            suspend fun SupabaseClient.remind(profileId: String?, amountMinor: Long) = postgrest.rpc("remind_group_member", buildJsonObject {
                put("p_group_id", flat); put("p_member_id", members.single { it.profileId == profileId }.id); put("p_amount_minor", amountMinor)
            })
            bea.postgrest.rpc("set_paypal_handle", buildJsonObject { put("p_handle", "beapays") })
            // The second user reminds the app user of 1500 minor units; the tests open and pay
            // this reminder.
            bea.remind(ada.linkedProfileId, 1500)
            // The app user reminds back 2500, giving the second client a reminder to report as
            // paid.
            supabase.remind(bea.auth.currentUserOrNull()!!.id, 2500)
            // single proves the second client reads exactly one notification, the reminder just
            // sent to it.
            val reminder = bea.from("notifications").select().decodeList<NotificationRow>().single()
            // Reporting that reminder as paid creates the app user's payment-claimed notification.
            bea.postgrest.rpc("claim_payment", buildJsonObject { put("p_notification_id", reminder.id) })
            // runBlocking's block must end in Unit so before() matches the overridden signature.
            Unit
        }
    }
    // Effects on a test dispatcher run on the test's thread, as on the main thread of a device.
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * Formats a string resource with arguments, so labels match the app's localized notification
     * text.
     */
    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)
    /**
     * Each row label is rebuilt from the resource and sender name the app uses.
     */
    private val reminder get() = str(R.string.notif_reminder, "Bea")
    private val reported get() = str(R.string.notif_payment_claimed, "Bea")
    private val addedToFlat get() = str(R.string.notif_group_add, "Bea", "Flat")
    private val contact get() = str(R.string.notif_friend_added, "Bea")
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /** The newest of the nodes showing [text]: a sheet or dialog over the list comes last. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /** Ada's notifications as the server holds them. */
    private fun onServer() = runBlocking { supabase.from("notifications").select().decodeList<NotificationRow>() }
    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * Switches to the tab, then waits for the Today header and the contact row, so the list has
     * loaded before a test acts.
     */
    private fun openTab() {
        waitFor(str(R.string.tab_notifications))
        compose.onNodeWithText(str(R.string.tab_notifications)).performClick()
        waitFor(str(R.string.notif_section_today))
        waitFor(contact)
    }

    @Test fun aReminderFromAnotherUserShowsUnderTodayAndOpeningItMarksItRead() {
        openTab()
        // Bounds in the root let the test check order: the reminder row must start at or below the
        // bottom of the Today header.
        val today = compose.onNodeWithText(str(R.string.notif_section_today)).fetchSemanticsNode().boundsInRoot
        assertTrue(compose.onNodeWithText(reminder).fetchSemanticsNode().boundsInRoot.top >= today.bottom)
        click(reminder)
        waitFor(str(R.string.notif_detail_reminder))
        waitFor(str(R.string.notif_action_mark_paid))
        // Opening the detail marks the reminder read on the server; polled because the write is
        // asynchronous.
        compose.waitUntil(10_000) { onServer().single { it.type == "reminder" }.isRead }
        click(str(R.string.notif_action_pay_paypal))
        // The link carries the handle and the reminded 1500 minor units as 15.00; Robolectric
        // records the started intent instead of opening it.
        assertEquals("https://paypal.me/beapays/15.00", shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test fun confirmingReceiptOfAReportedPaymentSettlesIt() {
        // Ada paid 50.00 in Flat for both of them: Bea owes her the 25.00 Bea reports paying.
        runBlocking {
            // Flat is the app user's only group in this setup, so members[0].groupId is its id.
            val members = supabase.from("group_members").select().decodeList<GroupMemberRow>()
            // Each of the two members takes a 2500 share of 5000, and the app user paid, so the
            // second user owes 2500, the amount her claim reports.
            supabase.postgrest.rpc("create_group_expense", buildJsonObject {
                // A fresh random id for each run, since the RPC takes the expense id from the
                // caller.
                put("p_id", UUID.randomUUID().toString()); put("p_group_id", members[0].groupId); put("p_total_minor", 5000)
                put("p_payer_member_id", members.single { it.profileId == supabase.auth.currentUserOrNull()!!.id }.id)
                put("p_participants", JsonArray(members.map { buildJsonObject { put("member_id", it.id); put("share_minor", 2500) } }))
            })
        }
        openTab()
        click(reported)
        // Confirming receipt hides the button and sets claimedAt on the server's payment-claimed
        // row.
        click(str(R.string.notif_action_mark_received))
        waitGone(str(R.string.notif_action_mark_received))
        compose.waitUntil(10_000) { onServer().single { it.type == "payment_claimed" }.claimedAt != null }
        // Reopening the row shows the received state instead of the action.
        click(reported)
        waitFor(str(R.string.notif_received))
        // Flat holds the payment as a settlement from Bea, which her client reads: she and Ada are even.
        click(contact); click(str(R.string.notif_action_see_contact))
        waitFor(str(R.string.balance_settled_pair))
        // Read through the second user's client: exactly one settlement, of 2500.
        assertEquals(listOf(2500L), runBlocking { bea.from("group_transactions").select().decodeList<GroupTransactionRow>() }
            .filter { it.kind == "settlement" }.map { it.totalAmountMinor })
    }

    @Test fun seeGroupLeavesTheListForTheGroup() {
        openTab()
        click(addedToFlat)
        click(str(R.string.notif_action_see_group_short))
        // The opened group takes the tab's place until back.
        waitFor(str(R.string.group_tab_balances))
        // The list row is hidden while the group is open.
        waitGone(addedToFlat)
        back()
        waitFor(addedToFlat)
        // After back the list returns with the detail's actions closed.
        waitGone(str(R.string.notif_action_see_group_short))
    }

    @Test fun seeContactOpensTheContactOnTheContactsTab() {
        openTab()
        click(contact)
        click(str(R.string.notif_action_see_contact))
        waitFor(str(R.string.balance_settled_pair))
        // The contact screen lists the group the two share.
        waitFor("Flat")
    }

    @Test fun deleteOneBySwipeAndTwoBySelection() {
        openTab()
        // The swipe reveals delete; the second delete confirms in the dialog.
        compose.onNodeWithText(contact).performTouchInput { swipeLeft() }
        click(str(R.string.common_delete)); click(str(R.string.common_delete))
        waitGone(contact)
        // A long press starts selection with the reminder; a plain click then adds the payment
        // row, making two.
        compose.onNodeWithText(reminder).performTouchInput { longClick() }
        click(reported)
        // The plural text for two selected items, formatted with the count.
        waitFor(context.resources.getQuantityString(R.plurals.selected_count, 2, 2))
        // The selection bar's delete icon stands right of "Select all".
        val selectAll = compose.onNodeWithText(str(R.string.notif_select_all)).fetchSemanticsNode().boundsInRoot
        // The icon has no text, so it is found as the clickable node whose left edge is at or
        // beyond Select all's right edge and whose top is above Select all's bottom.
        compose.onNode(hasClickAction() and SemanticsMatcher("right of select all") {
            it.boundsInRoot.left >= selectAll.right && it.boundsInRoot.top < selectAll.bottom
        }).performClick()
        click(str(R.string.common_delete))
        waitGone(reminder); waitGone(reported)
        waitFor(addedToFlat)
        // Only the group notification remains on the server, compared by its type.
        compose.waitUntil(10_000) { onServer().map { it.type } == listOf("added_to_group") }
    }
}
