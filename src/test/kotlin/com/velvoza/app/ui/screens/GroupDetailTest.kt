/*
 * Exercises a group's screen through MainActivity: adding, validating, editing, deleting and
 * filtering Trip's expenses, and deleting the example group. The users resource runs between the
 * backend rule and the activity rule. It creates a fresh account, seeds the example group, creates
 * Trip and adds two contacts to it, storing Trip's id in trip. Tests that need existing expenses
 * call seed before opening Trip, so the rows are on the server when the screen loads them. UI
 * steps find nodes by text or content description, and the waiting helpers poll for up to ten
 * seconds.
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
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.remote.GroupMemberRow
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.ui.util.money
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * A group's screen from MainActivity, signed in against the stand-in as a fresh user (Ada) who
 * has the example group and "Trip" with two contacts of hers, Bea and Cal.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupDetailTest {
    /**
     * Looked up through Robolectric's RuntimeEnvironment on every access.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Empty until createGroup returns Trip's id, which seed uses for its inserts.
     */
    private var trip = ""

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            // The first eight characters of a random UUID give a fresh username and email on each
            // run.
            val username = "ada" + UUID.randomUUID().toString().take(8)
            supabase.auth.signUpWith(Email) { email = "$username@example.com"; password = "secret-1" }
            // Sets the display name Ada, the name seed uses for the signed-in member.
            supabase.postgrest.rpc("set_profile_identity", buildJsonObject { put("p_username", username); put("p_display_name", "Ada") })
            // The example group seeded here is the one deleteTheExampleGroup opens and deletes.
            supabase.postgrest.rpc("seed_example_group")
            trip = SupabaseGroupRepository.createGroup("Trip", GroupCategory.HOLIDAY, true, "EUR")
            listOf("Bea", "Cal").forEach { name ->
                val friendId = UUID.randomUUID().toString()
                // A contact is written through sync-push, as the app's outbox does.
                supabase.functions.invoke("sync-push", buildJsonObject {
                    put("mutations", buildJsonArray {
                        add(buildJsonObject {
                            put("idempotencyKey", friendId); put("kind", "direct"); put("entityType", "friend")
                            put("entityId", friendId); put("operation", "insert")
                            put("payload", buildJsonObject { put("id", friendId); put("name", name); put("status", "added") })
                        })
                    })
                })
                // Adds the contact just pushed to Trip by that same id.
                supabase.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", trip); put("p_friend_id", friendId) })
            }
            // Refreshes contacts once both have been written.
            SupabaseFriendRepository.refresh()
        }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /** Expenses of Trip shared equally by all three: (description, category, total, payer name). */
    private fun seed(vararg expenses: List<Any>) = runBlocking {
        // Trip's member rows are read once per seed call and shared by every expense in it.
        val members = supabase.from("group_members").select { filter { eq("group_id", trip) } }.decodeList<GroupMemberRow>()
        // Matches a display name, with a missing one read as Ada. For "Ada" it also accepts any
        // row that has a profile id, and the first match wins.
        fun idOf(name: String) = members.first { (it.displayName ?: "Ada") == name || (name == "Ada" && it.profileId != null) }.id
        // Each list is destructured by position into four values and cast where used. A list
        // shorter than four throws.
        expenses.forEach { (what, category, total, payer) ->
            supabase.postgrest.rpc("create_group_expense", buildJsonObject {
                put("p_id", UUID.randomUUID().toString()); put("p_group_id", trip)
                put("p_description", what as String); put("p_category", category as String); put("p_note", null as String?)
                put("p_total_minor", total as Long); put("p_split_type", "equal"); put("p_payer_member_id", idOf(payer as String))
                put("p_participants", buildJsonArray {
                    // Every member gets total / 3 by integer division: 3000 gives 1000 each, and
                    // 4500 gives 1500.
                    members.forEach { add(JsonObject(mapOf("member_id" to JsonPrimitive(it.id), "share_minor" to JsonPrimitive(total / 3)))) }
                })
            })
        }
    }

    private fun str(id: Int) = context.getString(id)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /**
     * Clicks the last node with the text right away, without waiting for it.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * onNodeWithText needs exactly one match, so the text must be unique on screen.
     */
    private fun longPress(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }
    /**
     * Opens Trip, waits for the total-spend label, then lets the screen go idle before the test
     * acts.
     */
    private fun openTrip() { waitFor("Trip"); click("Trip"); waitFor(str(R.string.group_total_spend)); compose.waitForIdle() }
    private fun add() = compose.onNodeWithContentDescription(str(R.string.group_split_expense)).performClick()
    /**
     * The i-th editable node in tree order. The tests type the description into 1 and the amount
     * into 2.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    private fun eur(minor: Long) = money(minor, "EUR")

    /**
     * Adds 90 € split equally three ways and checks the share, the row and the header.
     */
    @Test fun addAnExpenseSplitEquallyAmongThreeShowsTotalsAndShares() {
        openTrip()
        waitFor(str(R.string.group_no_transactions))
        add()
        field(1).performTextInput("Dinner")
        field(2).performTextInput("90")
        // The equal-split summary lists "you" and both contacts, and the share is 9000 / 3 = 3000.
        waitFor("${str(R.string.expense_split_equally)} · ${str(R.string.common_you)}, Bea, Cal")
        waitFor("${str(R.string.expense_your_share)}: ${eur(3000)}")
        click(str(R.string.expense_save_action))
        waitFor("Dinner")
        // Ada paid 90 and owes 30 of it: she is owed 60, on the row and in the header.
        compose.waitUntil(10_000) {
            // Exactly two nodes show the 6000 credit: the row and the header.
            compose.onAllNodes(hasText("${str(R.string.group_balance_value_credit)} ${eur(6000)}")).fetchSemanticsNodes().size == 2
        }
        compose.onAllNodesWithText(eur(9000)).onFirst()
        waitFor(str(R.string.group_total_spend))
    }

    /**
     * Saving needs an amount and at least one participant.
     */
    @Test fun anExpenseWithoutAmountOrParticipantsCannotBeSaved() {
        openTrip()
        add()
        field(1).performTextInput("Taxi")
        // A description alone leaves save disabled.
        compose.onNodeWithText(str(R.string.expense_save_action)).assertIsNotEnabled()
        field(2).performTextInput("12")
        compose.onNodeWithText(str(R.string.expense_save_action)).assertIsEnabled()
        click("${str(R.string.expense_split_equally)} · ${str(R.string.common_you)}, Bea, Cal")
        // Deselects every participant from the split sheet opened by the summary line.
        click(str(R.string.expense_select_none))
        click(str(R.string.expense_done))
        waitFor(str(R.string.expense_no_participants))
        compose.onNodeWithText(str(R.string.expense_save_action)).assertIsNotEnabled()
    }

    /**
     * Edits a seeded expense's description and amount and checks the new balance.
     */
    @Test fun editAnExpense() {
        seed(listOf("Taxi ride", "transport", 3000L, "Bea"))
        openTrip()
        waitFor("Taxi ride")
        click("Taxi ride")
        field(1).performTextReplacement("Night taxi")
        // Replaces 30 with 60, so each share becomes 6000 / 3 = 2000.
        field(2).performTextReplacement("60")
        click(str(R.string.expense_save_action))
        waitFor("Night taxi")
        waitGone("Taxi ride")
        // Bea paid 60 for three: Ada owes her 20.
        waitFor("${str(R.string.group_balance_value_debit)} ${eur(2000)}")
    }

    /**
     * Deletes one selected transaction, then two at once, until the list is empty.
     */
    @Test fun deleteOneTransactionAndThenSeveral() {
        seed(listOf("Taxi ride", "transport", 3000L, "Bea"), listOf("Weekly shop", "groceries", 6000L, "Ada"), listOf("Museum", "entertainment", 4500L, "Cal"))
        openTrip()
        waitFor("Museum")
        longPress("Taxi ride")
        compose.onNodeWithContentDescription(str(R.string.friend_delete_selected_cd)).performClick()
        // The confirmation uses the plural form for one transaction.
        waitFor(context.resources.getQuantityString(R.plurals.delete_transactions, 1, 1))
        click(str(R.string.common_delete))
        waitGone("Taxi ride")
        // A long press starts selection, and a plain click then adds Museum to it.
        longPress("Weekly shop"); click("Museum")
        compose.onNodeWithContentDescription(str(R.string.friend_delete_selected_cd)).performClick()
        waitFor(context.resources.getQuantityString(R.plurals.delete_transactions, 2, 2))
        click(str(R.string.common_delete))
        // The longer wait allows for both deletions to complete before the empty state shows.
        compose.waitUntil(30_000) { shown(str(R.string.group_no_transactions)) }
    }

    /**
     * Filters by payer, then by category, each time checking which of the two seeded rows is left.
     */
    @Test fun filtersOnPayerAndOnCategoryNarrowTheList() {
        seed(listOf("Taxi ride", "transport", 3000L, "Bea"), listOf("Weekly shop", "groceries", 6000L, "Ada"))
        openTrip()
        waitFor("Weekly shop")
        compose.onNodeWithContentDescription(str(R.string.filter_open_cd)).performClick()
        click("Bea") // the last "Bea" chip is the payer's
        click(str(R.string.filter_apply))
        waitGone("Weekly shop")
        waitFor("Taxi ride")
        // The total's label switches to the filtered one while a filter is applied.
        waitFor(str(R.string.group_total_filtered))
        click("${str(R.string.filter_payer)} Bea") // removing the chip lifts the filter
        waitFor("Weekly shop")
        compose.onNodeWithContentDescription(str(R.string.filter_open_cd)).performClick()
        // Picks the groceries category, which keeps only Weekly shop.
        click(str(R.string.category_groceries))
        click(str(R.string.filter_apply))
        waitGone("Taxi ride")
        waitFor("Weekly shop")
    }

    /**
     * Opens the seeded example group, which is read-only, and deletes it through its own button.
     */
    @Test fun deleteTheExampleGroup() {
        waitFor("Weekend trip")
        click("Weekend trip")
        waitFor(str(R.string.group_example_readonly))
        click(str(R.string.group_example_delete_button))
        click(str(R.string.group_example_delete_confirm))
        waitFor("Trip")
        // Trip stays listed while the example group disappears.
        waitGone("Weekend trip")
    }
}
