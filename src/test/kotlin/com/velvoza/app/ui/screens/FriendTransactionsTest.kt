/*
 * Exercises one-to-one expenses and loans on a contact's page through MainActivity, with two
 * signed-up users who are each other's contact. Writes made in the app or through the friend
 * repository go to an outbox, whose drain is WorkManager unique work. drain() lets any enqueued
 * run proceed. onBeasSide polls the other user's own rows until a check passes, draining on every
 * pass. Amounts are in minor units, and the checks expect Bea's rows to be signed from her own
 * side.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import com.velvoza.app.ui.util.money
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * One-to-one expenses and loans on a contact's page, from MainActivity, signed in against the
 * stand-in as Ada; Bea is another user and each is the other's contact. What Ada writes reaches
 * Bea's side through the outbox (its drain runs as WorkManager runs it on a device with a
 * network); Bea's side is read through her own client.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FriendTransactionsTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Client signed in as Bea, used only to read her rows and notifications.
     */
    private lateinit var bea: SupabaseClient
    private var beaId = ""
    /** Ada's contact for Bea. */
    private var friendId = ""

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            bea = otherClient()
            bea.signUp("Bea")
            beaId = bea.auth.currentUserOrNull()!!.id
            val ada = supabase.signUp("Ada")
            // Adding by username makes each the other's contact.
            bea.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", ada) })
            SupabaseFriendRepository.refresh()
            // The id of Ada's contact row for Bea, which addTransaction needs.
            friendId = supabase.from("friends").select { filter { eq("linked_profile_id", beaId) } }.decodeSingle<JsonObject>().s("id")!!
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())


    private fun JsonObject.s(key: String) = (get(key) as? JsonPrimitive)?.content
    /**
     * Null when the field is absent, is not a primitive, or does not parse as a whole number.
     */
    private fun JsonObject.l(key: String) = (get(key) as? JsonPrimitive)?.longOrNull
    private fun JsonObject.b(key: String) = (get(key) as? JsonPrimitive)?.booleanOrNull

    private fun str(id: Int, vararg args: Any) = context.getString(id, *args)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /** The newest of the nodes showing [text]: a sheet or a dialog comes last. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * This picks the last text field rather than the only one, so it works while the page's search
     * field and a wizard field are both on screen.
     */
    private fun type(text: String) = compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement(text)

    /** Runs the queued outbox drains, as WorkManager does on a device with a network. */
    private fun drain() {
        // Fails unless WorkManager was set up for tests. Only work still waiting is released; runs
        // already finished or running are left alone.
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("outbox_drain_now").get()
            .filter { it.state == WorkInfo.State.ENQUEUED }.forEach { driver.setAllConstraintsMet(it.id) }
    }

    /** Waits until Bea's own transactions, read through her client, pass [check]. */
    private fun onBeasSide(check: (Map<String, JsonObject>) -> Boolean) = compose.waitUntil(20_000) {
        // Drained on every poll, because each new write may have queued another run.
        drain()
        // Keyed by description, so rows sharing a description keep only the last one. A missing
        // description maps to the empty key.
        check(runBlocking { bea.from("friend_transactions").select().decodeList<JsonObject>() }.associateBy { it.s("description").orEmpty() })
    }

    /**
     * Ada's transaction with Bea of [amountMinor] (Bea owes her when positive), written before the
     * page opens, once the app is signed in (its outbox then schedules the drain).
     */
    private fun added(description: String, amountMinor: Int) {
        // The Contacts tab only shows once the app is signed in, so waiting on it first means the
        // outbox can schedule its drain.
        waitFor(str(R.string.tab_contacts))
        // The absolute amount and a flag that is true only for a positive amount are passed
        // alongside the signed amount; for example, -900 passes 900 and false. The time passed is
        // now.
        SupabaseFriendRepository.addTransaction(
            friendId, amountMinor, description, null, null, abs(amountMinor).toLong(), "full", amountMinor > 0, System.currentTimeMillis(),
        )
    }

    /** Bea's page from the Contacts tab. */
    private fun openBea() {
        waitFor(str(R.string.tab_contacts)); click(str(R.string.tab_contacts))
        waitFor("Bea"); click("Bea")
        // The Open filter appearing marks the page as loaded.
        waitFor(str(R.string.friend_filter_open))
    }

    /** The add wizard, from the direction (its [option]) to the amount step with [amount] typed. */
    private fun wizard(option: Int, description: String, amount: String, loan: Boolean = false) {
        compose.onNodeWithContentDescription(str(R.string.friend_new_expense_cd)).performClick()
        waitFor(str(R.string.expense_dir_title))
        // A loan first switches the wizard to its loan directions.
        if (loan) { click(str(R.string.loan_new_title)); waitFor(str(R.string.loan_dir_title)) }
        click(str(option))
        waitFor(str(R.string.expense_step_description)); type(description); click(str(R.string.common_next))
        waitFor(str(R.string.expense_step_amount)); type(amount)
    }

    @Test fun anExpenseAndALoanAreSeenFromBothSides() {
        openBea()
        wizard(R.string.expense_dir_owes_you, "Dinner", "20")
        click(str(R.string.common_next)); click(str(R.string.expense_save_action))
        // After Dinner, Ada is owed 20.00.
        waitFor("Dinner"); waitFor(str(R.string.balance_owed))
        wizard(R.string.loan_they_lent, "Bike", "50", loan = true)
        click(str(R.string.common_next)); click(str(R.string.loan_save_action))
        // Bea then lends 50.00, which exceeds the 20.00, so the label switches to owing.
        waitFor("Bike"); waitFor(str(R.string.balance_owe))
        // On Bea's side, her contact for Ada: she owes the dinner and lent the money.
        val beasAda = runBlocking { bea.from("friends").select { filter { eq("linked_profile_id", supabase.auth.currentUserOrNull()!!.id) } }.decodeSingle<JsonObject>() }
        // From Bea's side, Dinner is -2000 and was not paid by her, while the 50.00 she lent is
        // +5000.
        onBeasSide { rows ->
            rows["Dinner"]?.l("amount_minor") == -2000L && rows["Dinner"]?.b("paid_by_owner") == false &&
                rows["Bike"]?.l("amount_minor") == 5000L && rows.values.all { it.s("friend_id") == beasAda.s("id") && it.s("owner_id") == beaId }
        }
    }

    @Test fun aZeroAmountCantBeSaved() {
        openBea()
        wizard(R.string.expense_dir_you_owe, "Coffee", "0")
        // Zero leaves Next disabled; replacing the amount with 3 enables it.
        compose.onAllNodesWithText(str(R.string.common_next)).onLast().assertIsNotEnabled()
        type("3")
        compose.onAllNodesWithText(str(R.string.common_next)).onLast().assertIsEnabled()
    }

    @Test fun settleInPartThenInFull() {
        // Bea owes 30.00 for Tickets.
        added("Tickets", 3000)
        openBea()
        waitFor("Tickets"); click("Tickets")
        click(str(R.string.settle_pareggia))
        waitFor(str(R.string.settle_confirm_received_full)); waitFor(str(R.string.settle_will_close))
        // Typing 10 against 30.00 turns the confirmation to partial with 20.00 still open, since
        // 3000 - 1000 = 2000.
        type("10")
        waitFor(str(R.string.settle_confirm_received_partial)); waitFor(str(R.string.settle_remaining_open, money(2000L, "EUR")))
        click(str(R.string.settle_pareggia))
        waitFor(money(2000L, "EUR"))
        // Bea's row shows 1000 settled and stays open.
        onBeasSide { it["Tickets"]?.l("settled_amount_minor") == 1000L && it["Tickets"]?.b("settled") == false }
        click(str(R.string.settle_pareggia))
        // The second settle defaults to the full remaining 20.00 and closes the row, which then
        // shows only under Closed.
        waitFor(str(R.string.settle_confirm_received_full)); click(str(R.string.settle_pareggia))
        waitFor(str(R.string.friend_empty_open))
        click(str(R.string.friend_filter_closed)); waitFor("Tickets")
        onBeasSide { it["Tickets"]?.b("settled") == true }
    }

    @Test fun remindSendsANotificationToTheOtherUser() {
        added("Lunch", 1500)
        // Waits until the row has reached Bea, so the reminder refers to a row she already holds.
        onBeasSide { "Lunch" in it }
        openBea()
        waitFor("Lunch"); click("Lunch")
        click(str(R.string.settle_ricorda))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == str(R.string.friend_reminder_sent) }
        // Read once the toast has shown, through Bea's client.
        val notes = runBlocking { bea.from("notifications").select().decodeList<JsonObject>() }
        assertTrue(notes.any { it.s("type") == "reminder" && it.s("description") == "Lunch" && it.l("amount_minor") == 1500L })
    }

    @Test fun anEditReachesTheOtherSide() {
        added("Gift", 1000)
        onBeasSide { "Gift" in it }
        openBea()
        waitFor("Gift"); click("Gift")
        compose.onNodeWithContentDescription(str(R.string.expense_edit_cd)).performClick()
        // Switching the direction to you-owe and the amount to 25 flips who owes. Bea's side then
        // holds +2500, positive because she is now owed.
        waitFor(str(R.string.expense_dir_title)); click(str(R.string.expense_dir_you_owe))
        click(str(R.string.common_next)); waitFor(str(R.string.expense_step_amount)); type("25")
        click(str(R.string.common_next)); click(str(R.string.expense_save_action))
        waitFor(str(R.string.balance_owe)); waitFor(money(2500L, "EUR"))
        onBeasSide { it["Gift"]?.l("amount_minor") == 2500L }
    }

    @Test fun changingTheDateReachesTheOtherSide() {
        val today = LocalDate.now()
        // The first of this month, or the second when today is the first, so the day is never
        // today and always in the current month.
        val day = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        added("Pizza", 700)
        openBea()
        waitFor("Pizza"); compose.onNodeWithText("Pizza").performTouchInput { longClick() }
        compose.onNodeWithContentDescription(str(R.string.expense_change_date_cd)).performClick()
        waitFor(str(R.string.common_ok))
        // The picker's days read as e.g. "Tuesday, December 1, 2026".
        compose.onNode(hasText(day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true)).performClick()
        click(str(R.string.common_ok))
        // occurred_on is compared with LocalDate's ISO text, in year-month-day order.
        onBeasSide { it["Pizza"]?.s("occurred_on") == day.toString() }
    }

    @Test fun filtersAndSearchNarrowTheList() {
        // One row goes each way and both stay open. Neither is settled nor from a group, which is
        // why Closed and From groups show their empty messages.
        added("Taxi", 1200); added("Books", -900)
        openBea()
        waitFor("Taxi"); waitFor("Books")
        type("tax"); waitGone("Books"); waitFor("Taxi")
        type("nothing"); waitFor(str(R.string.friend_empty_filtered))
        // Clearing the search keeps it from hiding rows under the other filters.
        type("")
        click(str(R.string.friend_filter_closed)); waitFor(str(R.string.friend_empty_closed))
        click(str(R.string.friend_filter_from_groups)); waitFor(str(R.string.friend_empty_from_groups))
        click(str(R.string.friend_filter_open)); waitFor("Books")
    }

    @Test fun deletingSeveralRemovesThemOnBothSides() {
        added("Taxi", 1200); added("Museum", -800); added("Snacks", 400)
        onBeasSide { it.keys.containsAll(listOf("Taxi", "Museum", "Snacks")) }
        openBea()
        waitFor("Taxi"); waitFor("Museum")
        // A long press starts a selection with Taxi, a tap adds Museum, and the count 2 confirms
        // both are selected before deleting.
        compose.onNodeWithText("Taxi").performTouchInput { longClick() }
        click("Museum")
        waitFor("2"); compose.onNodeWithContentDescription(str(R.string.friend_delete_selected_cd)).performClick()
        waitFor(str(R.string.friend_delete_tx_title)); click(str(R.string.common_delete))
        waitGone("Taxi"); waitGone("Museum"); waitFor("Snacks")
        // Bea's side must hold exactly Snacks, so both deletes reached her too.
        onBeasSide { it.keys == setOf("Snacks") }
    }
}
