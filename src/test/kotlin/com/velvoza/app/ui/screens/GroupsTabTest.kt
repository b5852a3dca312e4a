/*
 * Drives the Groups tab of MainActivity through Compose UI tests on Robolectric, with a backend
 * from BackendRule for each test. The rules run in order. The backend comes first. The users rule
 * then signs up a second client and the app's own client and creates the contact and groups. Only
 * then does the compose rule launch the activity, so the first screen already has that data. Each
 * test polls for text with a ten-second limit instead of sleeping, because list loads and server
 * calls finish asynchronously.
 */
package com.velvoza.app.ui.screens

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.remote.JoinCodeRow
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import com.velvoza.app.signUp
import com.velvoza.app.ui.util.money
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The Groups tab from MainActivity, signed in against the stand-in as a fresh user (Ada) who has
 * another user (Bea) as contact, the example group (open balances) and a settled "Home bills";
 * Bea owns "Flat", which Ada may join by its code.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupsTabTest {
    /**
     * A getter, so each access returns the application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Join code of the second user's "Flat" group, filled in by the users rule before each test
     * and empty until then.
     */
    private var code = ""

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val users = object : ExternalResource() {
        // Order 1 runs before the compose rule at order 2, so every server call here has finished
        // before the activity starts.
        override fun before() = runBlocking {
            // Initialised ahead of any call through the app's own client or repositories below.
            AppContextHolder.init(context)
            val bea = otherClient()
            val beaName = bea.signUp("Bea")
            // create_group returns the new group's id, decoded as a string and used only to look
            // up its join code.
            val flat = bea.postgrest.rpc("create_group", buildJsonObject {
                put("p_name", "Flat"); put("p_category", "HOME"); put("p_allow_all_edit", true); put("p_currency", "EUR")
            }).decodeAs<String>()
            // Read by the second client, which owns the group; decodeSingle expects exactly one
            // code row for it.
            code = bea.from("group_join_codes").select { filter { eq("group_id", flat) } }.decodeSingle<JoinCodeRow>().code
            supabase.signUp("Ada")
            // Makes the second user a contact of the app user, so the create wizard lists her by
            // name.
            supabase.postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", beaName) })
            // The seeded group appears in the tests as "Weekend trip", with open balances, so the
            // server refuses to delete it.
            supabase.postgrest.rpc("seed_example_group")
            // Created through the app's repository with no expenses, so it is settled and may be
            // archived or deleted.
            SupabaseGroupRepository.createGroup("Home bills", GroupCategory.HOME, true, "EUR")
            // Reloads the contacts so the friend added over RPC is known when the screen first
            // loads.
            SupabaseFriendRepository.refresh()
        }
    }
    // Effects on a test dispatcher run on the test's thread, as on the main thread of a device.
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private fun str(id: Int) = context.getString(id)
    /**
     * Counts matches without asserting, so it can be polled; the text must match in full.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }
    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }
    /** The newest of the nodes showing [text]: a sheet or dialog over the list comes last. */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performClick()
    /**
     * onNodeWithText needs exactly one match, so the swipe fails if the label is shown twice.
     */
    private fun swipe(text: String) = compose.onNodeWithText(text).performTouchInput { swipeLeft() }
    /** Back from the group a create or join opened, to the list. */
    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * Opens the create menu from the list's icon and picks the option whose label is the given
     * resource: two-person, multi-person or join.
     */
    private fun newGroup(count: Int) {
        compose.onNodeWithContentDescription(str(R.string.groups_create_cd)).performClick()
        click(str(count))
    }

    @Test fun createTwoAndMultiPersonGroupsListedWithBalanceAndDuplicateFlagged() {
        waitFor("Home bills")
        newGroup(R.string.group_count_two)
        // Picks the contact, moves past member selection and creates straight away.
        click("Bea"); click(str(R.string.common_next)); click(str(R.string.common_create))
        // The details title going away marks that creation finished and the new group opened.
        waitGone(str(R.string.group_wizard_details)); back()
        // The two-person group is titled after Bea ("Me & Bea" once its members are loaded).
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Bea", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // A local helper so the same multi-person flow can run twice, the second time to meet the
        // duplicate check.
        fun multi() {
            newGroup(R.string.group_count_multi)
            click("Bea"); click(str(R.string.common_next))
            // Next stays disabled until the name field has text.
            compose.onNodeWithText(str(R.string.common_next)).assertIsNotEnabled()
            compose.onNode(hasSetTextAction()).performTextInput("Trip")
            compose.onNodeWithText(str(R.string.common_next)).assertIsEnabled().performClick()
            click(str(R.string.group_category_holiday)); click(str(R.string.common_create))
        }
        multi()
        waitGone(str(R.string.group_wizard_category)); back()
        waitFor("Trip")
        // Bea, Trip and Home bills are even; the example group has open balances.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(money(0L, "EUR"))).fetchSemanticsNodes().size == 3 }
        // The example group's open balance, passed in minor units to money so the text matches the
        // list's own formatting.
        waitFor(money(2500L, "EUR"))
        // Same members, name and category again: the multi-person duplicate warning must appear.
        multi()
        waitFor(str(R.string.group_dup_multi))
    }

    @Test fun searchNarrowsTheList() {
        waitFor("Home bills")
        compose.onNodeWithContentDescription(str(R.string.common_search_cd)).performClick()
        // "week" keeps "Weekend trip" and drops "Home bills", so matching is by substring and
        // ignores case.
        compose.onNode(hasSetTextAction()).performTextInput("week")
        waitGone("Home bills")
        waitFor("Weekend trip")
        // Replaces the query rather than appending, so it becomes exactly "nothing", which matches
        // no group and shows the empty-search text.
        compose.onNode(hasSetTextAction()).performTextReplacement("nothing")
        waitFor(str(R.string.groups_empty_search))
    }

    @Test fun archiveMovesAGroupToTheArchivedViewAndBack() {
        waitFor("Home bills")
        // The swipe reveals the row's actions; archive needs no confirmation, unlike delete.
        swipe("Home bills"); click(str(R.string.common_archive))
        waitGone("Home bills")
        // Switches the list to archived groups, where the archived one must show.
        click(str(R.string.groups_toggle_archived))
        waitFor("Home bills")
        swipe("Home bills"); click(str(R.string.common_restore))
        // After restore the archived view is empty and shows its empty text.
        waitFor(str(R.string.groups_empty_archived))
        click(str(R.string.groups_toggle_active))
        waitFor("Home bills")
    }

    @Test fun deleteASettledGroupButNotAnUnsettledOne() {
        waitFor("Home bills")
        // The first delete is the swipe action and the second is the confirmation button, which
        // click picks as the newest node with that label.
        swipe("Home bills"); click(str(R.string.common_delete)); click(str(R.string.common_delete))
        waitGone("Home bills")
        // The example group still has open balances, so the server refuses the delete.
        swipe("Weekend trip"); click(str(R.string.common_delete)); click(str(R.string.common_delete))
        // A toast is not part of the Compose tree, so its text is read from ShadowToast.
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == str(R.string.group_delete_not_settled) }
        waitFor("Weekend trip")
    }

    @Test fun joinAnotherUsersGroupByItsCode() {
        waitFor("Home bills")
        newGroup(R.string.group_count_join)
        // A code that no group has: the join sheet must report it invalid and stay open.
        compose.onNode(hasSetTextAction()).performTextInput("ZZZ999")
        click(str(R.string.group_join_action))
        waitFor(str(R.string.group_join_invalid))
        // The real code from setup replaces the bad one in the same field.
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        click(str(R.string.group_join_action))
        // The join title going away marks the sheet closed and the group opened; from the list,
        // Flat must then show.
        waitGone(str(R.string.group_join_title)); back()
        waitFor("Flat")
    }
}
