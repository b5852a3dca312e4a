/*
 * Compose UI tests run under Robolectric at a fixed phone size and drive MainActivity's
 * shopping-list screens. They then check what reached the backend by reading tables through Bea's
 * separate client. The three rules run in a fixed order: the backend first, then the accounts and
 * the group, and only then the activity. Each test calls createGroceries, acts on nodes found by
 * text or by string resources, and then polls with waitUntil. It polls either for on-screen text
 * or for rows as Bea reads them.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.JoinCodeRow
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Shopping lists from MainActivity, signed in against the stand-in as Ada, creator of the group
 * "Flat" that Bea joined by its code; what the app writes is read back through Bea's own client.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ShoppingListTest {
    /**
     * A getter, so every use reads Robolectric's current application; it serves the string
     * resources and AppContextHolder.init.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var bea: SupabaseClient
    /**
     * The id of the group made in the users rule; it stays empty until that rule has run, and the
     * tests compare group_id values against it.
     */
    private var flat = ""

    /**
     * Order 0: the backend must be up before order 1 creates accounts on it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        // runBlocking<Unit> gives the block the Unit type that before() needs, although its last
        // call returns a value.
        override fun before() = runBlocking<Unit> {
            AppContextHolder.init(context)
            bea = otherClient()
            bea.signUp("Bea")
            // Ada signs up on the app's own client; Bea stays on her separate client, which is
            // used only for setup and reading back.
            supabase.signUp("Ada")
            // create_group answers with the new group's id as a JSON string, which is decoded into
            // flat; allow_all_edit is true.
            flat = supabase.postgrest.rpc("create_group", buildJsonObject {
                put("p_name", "Flat"); put("p_category", "HOME"); put("p_allow_all_edit", true); put("p_currency", "EUR")
            }).decodeAs<String>()
            // decodeSingle expects exactly one join-code row for the group and fails on none or
            // several.
            val code = supabase.from("group_join_codes").select { filter { eq("group_id", flat) } }.decodeSingle<JoinCodeRow>().code
            // After this join, Flat has two members, Ada and Bea; createAListForBothMembers relies
            // on that count.
            bea.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", code) })
        }
    }
    /**
     * Order 2: the activity starts only after the users rule has run, so Flat already exists when
     * the screen first loads.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private fun str(id: Int) = context.getString(id)
    /**
     * fetchSemanticsNodes on onAllNodes gives an empty list instead of failing when nothing
     * matches, so shown can be polled and negated.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil throws once 10 000 ms pass without the text, which fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    /**
     * When a text appears more than once, only the last matching node in the tree is clicked.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * This gives the content only for JSON strings; numbers, booleans, JSON null or a missing key
     * all give null, so checked and amounts are compared as JsonPrimitive instead.
     */
    private fun JsonObject.s(key: String) = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content
    /** Rows of [table] as Bea reads them. */
    private fun rows(table: String): List<JsonObject> = runBlocking { bea.from(table).select().decodeList<JsonObject>() }
    /**
     * The condition runs a fresh blocking query on every poll, so it sees Bea's rows as they
     * change.
     */
    private fun beaSees(table: String, check: (List<JsonObject>) -> Boolean) = compose.waitUntil(10_000) { check(rows(table)) }

    /** Opens Flat, creates "Groceries" for every member and lands in the new list. */
    private fun createGroceries() {
        waitFor("Flat"); click("Flat")
        waitFor(str(R.string.shopping_list_create_title)); click(str(R.string.shopping_list_create_title))
        // The last text field on screen is taken to be the list's name field.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("Groceries")
        click(str(R.string.common_next)); click(str(R.string.shopping_list_create_cta))
        waitFor(str(R.string.shopping_list_empty_hint))
        // The composer shows once the list and its members are loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun add(text: String) {
        // onNode needs exactly one node with a text action, so this works only while the composer
        // is the sole text field.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    @Test fun createAListForBothMembers() {
        createGroceries()
        waitFor("Groceries")
        beaSees("shopping_lists") { lists -> lists.any { it.s("name") == "Groceries" && it.s("group_id") == flat } }
        // Two rows: one per member of Flat.
        beaSees("shopping_list_members") { it.size == 2 }
    }

    @Test fun addItemsWarnOnADuplicateAndSkipABlankOne() {
        createGroceries()
        add("Milk"); waitFor("Milk")
        // "milk" differs from "Milk" only by case, yet it opens the duplicate warning; Cancel
        // closes it, and the final check proves no second row was added.
        add("milk"); waitFor(str(R.string.shopping_list_duplicate_title))
        click(str(R.string.common_cancel))
        // A blank entry must add nothing: an item with text "   " would break the exact sorted
        // comparison below.
        add("   ")
        add("Bread"); waitFor("Bread")
        add("Olives"); waitFor("Olives")
        add("Sparkling water"); waitFor("Sparkling water")
        // Each stays listed while the refreshes started by the adds' realtime events run out.
        val names = listOf("Bread", "Milk", "Olives", "Sparkling water")
        // The condition cannot pass for 2 000 ms, so the on-screen assertion keeps being re-run
        // for at least that long.
        val settled = System.currentTimeMillis() + 2_000
        // assertTrue throws on the first poll where any item has left the screen, failing at once
        // instead of waiting out the timeout.
        beaSees("shopping_list_items") { items -> assertTrue(names.all(::shown)); System.currentTimeMillis() > settled && items.mapNotNull { it.s("text") }.sorted() == names }
    }

    @Test fun checkAnItemAndBeaSeesItChecked() {
        createGroceries()
        add("Bread"); waitFor("Bread")
        click("Bread")
        // Listed under "In the cart".
        waitFor(str(R.string.shopping_list_section_taken))
        // This reads the top edge, in root coordinates, of the last node with that text.
        fun top(text: String) = compose.onAllNodesWithText(text).onLast().fetchSemanticsNode().boundsInRoot.top
        // The section header lies above Bread, so Bread is listed under it.
        assertTrue(top(str(R.string.shopping_list_section_taken)) < top("Bread"))
        // checked is a boolean, so it is compared as JsonPrimitive(true); s would give null for
        // it.
        beaSees("shopping_list_items") { items -> items.any { it.s("text") == "Bread" && it["checked"] == JsonPrimitive(true) } }
    }

    @Test fun deleteOneItem() {
        createGroceries()
        add("Milk"); waitFor("Milk")
        add("Bread"); waitFor("Bread")
        // A left swipe on the row is what reveals the delete action.
        compose.onAllNodesWithText("Milk").onLast().performTouchInput { swipeLeft() }
        waitFor(str(R.string.common_delete)); click(str(R.string.common_delete))
        compose.waitUntil(10_000) { !shown("Milk") }
        // Bea's items must be exactly ["Bread"], so a leftover Milk row, or any other row with
        // text, fails the check.
        beaSees("shopping_list_items") { items -> items.mapNotNull { it.s("text") } == listOf("Bread") }
    }

    @Test fun convertTheListIntoAnExpensePaidByBea() {
        createGroceries()
        add("Bread"); waitFor("Bread")
        click(str(R.string.shopping_list_convert_cta))
        waitFor(str(R.string.shopping_list_convert_title))
        // Index 1 is the second text field, taken as the amount; 12.50 is expected to be stored as
        // 1250 minor units.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("12.50")
        click("Bea")
        // The same text as the button that opened the form; onLast picks the form's confirm
        // button.
        click(str(R.string.shopping_list_convert_cta))
        // Seeing the create title again means the app has returned to the group screen.
        waitFor(str(R.string.shopping_list_create_title))
        // single throws unless exactly one member row, as Bea reads them, has the display name
        // Bea.
        val beaMember = rows("group_members").single { it.s("display_name") == "Bea" }
        beaSees("group_transactions") { txs ->
            txs.any { it.s("group_id") == flat && it.s("description") == "Groceries" && it["total_amount_minor"] == JsonPrimitive(1250) &&
                it.s("payer_member_id") == beaMember.s("id") }
        }
    }
}
