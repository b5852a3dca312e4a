/*
 * Exercises the Contacts tab and the contact pages through MainActivity on a fixed phone-sized
 * screen with Compose UI tests. The rules run in order: BackendRule first, then a setup that signs
 * up three users and builds data on the backend, then the activity. The app therefore starts with
 * contacts, a shared group and balances already present. Small helpers wrap text lookups, waits of
 * up to ten seconds and clicks. Each test drives the UI and waits on visible text rather than
 * asserting at once, since loading is asynchronous.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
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
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.junit.Assert.assertFalse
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
 * The Contacts tab and the contact pages from MainActivity, signed in against the stand-in as a
 * fresh user (Ada). Bea is a contact with the group "Trip", where Ada owes her 10.00; the example
 * group makes Sam a temporary contact who owes Ada 25.00, and its Alex was added to Ada's contacts
 * (unregistered, even). Cleo is a user Ada doesn't know yet.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ContactsTabTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Signed in separately as another user, so tests can act on that side, for example to fetch
     * its invite code.
     */
    private lateinit var cleo: SupabaseClient
    /**
     * The username that signUp returned for that user, typed in the add-by-username test.
     */
    private var cleoName = ""

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(context)
            // Two extra clients sign up first; the default client signs up last and stays the
            // app's signed-in user.
            val bea = otherClient()
            cleo = otherClient()
            bea.signUp("Bea")
            cleoName = cleo.signUp("Cleo")
            val adaName = supabase.signUp("Ada")
            val ada = supabase.auth.currentUserOrNull()!!.id
            val beaId = bea.auth.currentUserOrNull()!!.id
            // Adding by username makes each the other's contact.
            bea.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", adaName) })
            // Bea's row for the new contact, found by the linked profile. decodeSingle fails
            // unless exactly one row matches.
            val adaFriend = bea.from("friends").select { filter { eq("linked_profile_id", ada) } }.decodeSingle<JsonObject>().s("id")
            val trip = bea.postgrest.rpc("create_group", buildJsonObject {
                put("p_name", "Trip"); put("p_category", "HOLIDAY"); put("p_allow_all_edit", true); put("p_currency", "EUR")
            }).decodeAs<String>()
            bea.postgrest.rpc("add_group_member", buildJsonObject { put("p_group_id", trip); put("p_friend_id", adaFriend) })
            val members = bea.from("group_members").select { filter { eq("group_id", trip) } }.decodeList<JsonObject>()
            val beaMember = members.first { it.s("profile_id") == beaId }.s("id")
            // Once the contact joins, the group holds Bea and Ada, so the equal split gives each
            // 1000 of the 2000 total. Bea pays, which leaves Ada owing 1000, shown on the contact
            // page as 10.00 EUR.
            bea.postgrest.rpc("create_group_expense", buildJsonObject {
                put("p_id", UUID.randomUUID().toString()); put("p_group_id", trip); put("p_description", "Taxi")
                put("p_total_minor", 2000); put("p_split_type", "equal"); put("p_payer_member_id", beaMember)
                putJsonArray("p_participants") {
                    members.forEach { m -> addJsonObject { put("member_id", m.s("id")); put("share_minor", 1000) } }
                }
            })
            // Runs as the signed-in user, so the example group belongs to Ada. Alex is looked up
            // by display name and must match exactly one row.
            supabase.postgrest.rpc("seed_example_group")
            val alex = supabase.from("group_members").select { filter { eq("display_name", "Alex") } }.decodeSingle<JsonObject>().s("id")
            supabase.postgrest.rpc("add_member_contact", buildJsonObject { put("p_member_id", alex) })
            // Loads the contacts into the repository before the activity starts, so the first
            // screen already has them.
            SupabaseFriendRepository.refresh()
        }
    }
    // Effects on a test dispatcher run on the test's thread, as on the main thread of a device.
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())


    /**
     * The content of a primitive field. It is null when the key is absent or holds an object or
     * array.
     */
    private fun JsonObject.s(key: String) = (get(key) as? JsonPrimitive)?.content

    private fun str(id: Int) = context.getString(id)
    /**
     * Matches whole text only, so "Bea" does not match a longer label that contains it.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /** The newest of the nodes showing [text]: a sheet, a dialog or the bottom bar comes last. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * Swiping a row left reveals its actions. onNodeWithText fails if the text shows on more than
     * one node.
     */
    private fun swipe(text: String) = compose.onNodeWithText(text).performTouchInput { swipeLeft() }
    /**
     * Replaces the text of the one editable field on screen; it fails if there are none or
     * several.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)
    /** The Contacts tab, its list loaded (Alex is there from the start). */
    private fun contacts() { waitFor(str(R.string.tab_contacts)); click(str(R.string.tab_contacts)); waitFor("Alex") }
    /**
     * Opens the add menu by its icon's description, then picks the option with the given string
     * id.
     */
    private fun addVia(option: Int) {
        compose.onNodeWithContentDescription(str(R.string.contacts_add_title)).performClick()
        click(str(option))
    }
    /**
     * Opens the contact's page, waits until its edit button exists, then opens the edit screen.
     */
    private fun openEdit(name: String) {
        click(name)
        val edit = str(R.string.contact_edit_cd)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(edit).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(edit).performClick()
    }
    /** The text of the first node whose text holds [part]. */
    private fun textWith(part: String): String {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(part, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val node = compose.onAllNodes(hasText(part, substring = true)).fetchSemanticsNodes().first()
        // A node's Text holds a list of strings. The one containing part is returned whole, for
        // example the full link from which a test cuts the code after "?p=".
        return node.config.getOrNull(SemanticsProperties.Text)!!.first { part in it.text }.text
    }

    @Test fun addAContactByNameAndByUsername() {
        contacts()
        addVia(R.string.contacts_add_option_contact)
        type("Dora"); click(str(R.string.common_create))
        waitFor("Dora")
        addVia(R.string.contacts_add_option_username)
        // A made-up username shows the not-found message and leaves the dialog open, so the same
        // field then takes the real username. The dialog closing is the sign that the username was
        // accepted.
        type("nobody_here"); click(str(R.string.username_add_action)); click(str(R.string.common_ok))
        waitFor(str(R.string.username_not_found))
        type(cleoName); click(str(R.string.username_add_action)); click(str(R.string.common_ok))
        waitGone(str(R.string.username_add_title))
        waitFor("Cleo")
    }

    @Test fun redeemAnotherUsersInviteCode() {
        // The code is fetched on Cleo's side before the UI starts. The wrong code shows the
        // invalid message, and the same field is reused for the real code.
        val code = runBlocking { cleo.postgrest.rpc("get_or_create_personal_token").decodeAs<String>() }
        contacts()
        addVia(R.string.contacts_add_option_invite)
        type("WRONG1"); click(str(R.string.invite_redeem_action))
        waitFor(str(R.string.invite_invalid_code))
        type(code); click(str(R.string.invite_redeem_action))
        waitFor(context.getString(R.string.link_connected_with, "Cleo"))
        click(str(R.string.common_close))
        waitFor("Cleo")
    }

    @Test fun sharedPersonalLinkRedeemedByAnotherUser() {
        contacts()
        addVia(R.string.contacts_add_option_invite_link)
        // The shared link is read from the screen, and its token is redeemed through Cleo's
        // client, as if she had opened it.
        val token = textWith("?p=").substringAfter("?p=")
        runBlocking { cleo.postgrest.rpc("redeem_invite", buildJsonObject { put("p_code", token) }) }
        click(str(R.string.common_close))
        // Coming back to the tab reloads the contacts.
        click(str(R.string.tab_groups)); contacts()
        waitFor("Cleo")
    }

    @Test fun filtersAndSearchNarrowTheList() {
        contacts()
        waitFor("Bea"); waitFor("Sam")
        // Bea has an open balance and Alex is even. The to-settle filter therefore keeps Bea but
        // not Alex, while the even section shows Alex but hides Bea and Sam, who both have
        // balances.
        click(str(R.string.contacts_filter_to_settle))
        waitGone("Alex"); waitFor("Bea")
        click(str(R.string.contacts_section_even))
        waitFor("Alex"); waitGone("Bea"); waitGone("Sam")
        click(str(R.string.contacts_filter_archived))
        waitFor(str(R.string.contacts_empty_archived))
        click(str(R.string.contacts_filter_all))
        compose.onNodeWithContentDescription(str(R.string.common_search_cd)).performClick()
        // performTextInput types into the empty field. The query "be" is lower case while the name
        // starts with a capital, so the list is expected to match regardless of case.
        compose.onNode(hasSetTextAction()).performTextInput("be")
        waitGone("Alex"); waitFor("Bea")
        // Replaces the query, so the earlier "be" is gone.
        type("nobody")
        waitFor(str(R.string.contacts_empty_search))
    }

    @Test fun archiveIsRefusedWithAnOpenBalanceAndWorksWhenEven() {
        contacts(); waitFor("Bea")
        // Bea's open 10.00 blocks archiving outright. Even Alex instead gets an explanation and a
        // second Archive press, and restoring him empties the archived filter again.
        swipe("Bea"); click(str(R.string.common_archive))
        waitFor(str(R.string.contact_archive_blocked_body)); click(str(R.string.common_ok))
        waitFor("Bea")
        swipe("Alex"); click(str(R.string.common_archive))
        waitFor(str(R.string.contact_archive_explanation)); click(str(R.string.common_archive))
        waitGone("Alex")
        click(str(R.string.contacts_filter_archived))
        waitFor("Alex")
        swipe("Alex"); click(str(R.string.common_restore))
        waitFor(str(R.string.contacts_empty_archived))
        click(str(R.string.contacts_filter_all))
        waitFor("Alex")
    }

    @Test fun deleteWarnsOnAnOpenBalance() {
        contacts(); waitFor("Bea")
        // On an open balance, delete warns and can be cancelled, which leaves Bea listed. On even
        // Alex it asks for confirmation and then removes him.
        swipe("Bea"); click(str(R.string.common_delete))
        waitFor(str(R.string.contact_delete_open_balance_body)); click(str(R.string.common_cancel))
        swipe("Alex"); click(str(R.string.common_delete))
        waitFor(str(R.string.contact_delete_explanation)); click(str(R.string.common_delete))
        waitGone("Alex")
        waitFor("Bea")
    }

    @Test fun aTemporaryContactIsAddedToMyContacts() {
        contacts(); waitFor(str(R.string.contact_temporary_chip))
        // Sam is only a temporary contact from the example group, so delete is blocked and adding
        // him is offered instead. The toast names Sam, and the temporary chip disappears while Sam
        // stays listed.
        swipe("Sam"); click(str(R.string.common_delete))
        waitFor(str(R.string.contact_temporary_block_body)); click(str(R.string.contact_temporary_add_friend))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == context.getString(R.string.contact_temporary_added_toast, "Sam") }
        waitGone(str(R.string.contact_temporary_chip))
        waitFor("Sam")
    }

    @Test fun theContactViewShowsASharedGroupsBalance() {
        contacts(); waitFor("Bea")
        click("Bea")
        waitFor("Trip")
        waitFor(str(R.string.contact_shared_groups_label).uppercase())
        // The 10.00 EUR that Ada owes in Trip must show exactly once. money formats minor units,
        // so 1000 becomes 10.00.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(money(1000L, "EUR"))).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithContentDescription(str(R.string.common_back_cd)).performClick()
        waitFor("Alex")
        // A contact left open behind another tab takes no back press there: at the Groups tab's root it goes to the system.
        click("Bea"); waitFor("Trip")
        click(str(R.string.tab_groups)); compose.waitForIdle()
        // No enabled back callback means a back press would reach the system rather than the
        // hidden contact page.
        assertFalse(compose.activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }

    @Test fun settlingAllWithAContactBringsTheNetToZero() {
        contacts(); waitFor("Bea")
        click("Bea")
        waitFor("Trip")
        // Settling everything with Bea pays off the 10.00 owed in Trip, so the pair reads as
        // settled and the net as 0.00.
        click(str(R.string.contact_settle_all_paid))
        waitFor(str(R.string.contact_settle_all_paid_confirm)); click(str(R.string.common_confirm))
        waitFor(str(R.string.balance_settled_pair))
        waitFor(money(0L, "EUR"))
    }

    @Test fun renameAContact() {
        contacts()
        openEdit("Alex")
        compose.onNode(hasSetTextAction()).performTextInput("Lex")
        // Both the contact page and the edit screen have a back button; the last one is the edit
        // screen's. Leaving that screen is what brings the new name into the list.
        compose.onAllNodesWithContentDescription(str(R.string.common_back_cd)).onLast().performClick()
        waitFor("Lex"); waitGone("Alex")
    }

    @Test fun anUnregisteredContactGetsAnInviteLink() {
        contacts()
        openEdit("Alex")
        waitFor(str(R.string.invite_section_title))
        // An unregistered contact's invite link carries "?c=". textWith waits for it and fails if
        // it never appears.
        textWith("?c=")
        waitFor(str(R.string.invite_via_whatsapp))
    }

    @Test fun removeAContactFromItsPage() {
        contacts()
        openEdit("Alex")
        // Below the fold: the button's own click action, as scrolling there is not what this tests.
        compose.onNodeWithText(str(R.string.contact_delete_action)).performSemanticsAction(SemanticsActions.OnClick)
        // Confirming the removal returns to the list, where Bea shows and Alex is gone.
        waitFor(str(R.string.contact_delete_title)); click(str(R.string.common_delete))
        waitFor("Bea"); waitGone("Alex")
    }
}
