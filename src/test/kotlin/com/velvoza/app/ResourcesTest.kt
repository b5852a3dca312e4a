/*
 * Robolectric tests that load the app's string and plural resources in the default locale and in
 * Italian. The first test only checks that each entry resolves to non-empty text and that each
 * plural formats. The second compares the placeholder set of each entry across both locales. It
 * then formats each string with made-up values of the kinds that `callArgs` records for it, and
 * requires every value to appear in the output. Strings absent from `callArgs` must hold no
 * placeholder, unless `unusedFormatted` names them.
 */
package com.velvoza.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies real resource loading on the JVM, so each locale's values are read without
 * a device.
 */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun everyStringAndPluralResolvesInEnglishAndItalian() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Only the emptiness of `qualifiers` is read: "" keeps the default resources, and any
        // other value builds a copy of the configuration with Italian set through `setLocale`.
        for (qualifiers in listOf("", "it")) {
            val res = if (qualifiers.isEmpty()) ctx.resources else ctx.createConfigurationContext(
                android.content.res.Configuration(ctx.resources.configuration).apply { setLocale(java.util.Locale.ITALIAN) }).resources
            // Each public static field of `R.string` holds a resource id, so reflection reaches
            // every string; the assertion message is the field name, which identifies the failing
            // entry.
            R.string::class.java.fields.forEach { assertTrue(it.name, res.getString(it.getInt(null)).isNotEmpty()) }
            // Quantity 2 and argument 2 are used, and nothing is asserted, so a plural passes as
            // long as lookup and formatting do not throw.
            R.plurals::class.java.fields.forEach { res.getQuantityString(it.getInt(null), 2, 2) }
        }
    }

    /** The kinds of the arguments each formatted string's calls pass (s text, d whole number). */
    private val callArgs = mapOf(
        "s" to "balance_legend_credit balance_legend_debit contact_temporary_added_toast expense_from_group " +
            "expense_only_for group_reactivate_toast group_remove_member_cd group_remove_member_not_settled " +
            "group_remove_member_toast invite_sheet_body invite_sheet_title link_connected_with notif_context_expense " +
            "notif_context_payment notif_context_reminder notif_expense_added notif_expense_for_you notif_fallback " +
            "notif_friend_added notif_group_add_generic notif_impact_expense_for_you notif_impact_friend_added " +
            "notif_impact_invite notif_impact_payment_claimed notif_invite_accepted notif_payment_claimed " +
            "notif_payment_registered notif_reminder profile_greeting registra_title_paying registra_title_receiving " +
            "settle_awaiting_confirm settle_contact_paid_you settle_extra settle_manage_invite_note " +
            "settle_manage_remind_confirm settle_max settle_missing settle_owe_to settle_owes_you settle_you_paid_contact " +
            "support_no_mail_app update_available username_add_confirm_body username_added_toast",
        "ss" to "group_private_title notif_group_add notif_impact_expense_credit notif_impact_expense_debit " +
            "notif_impact_payment notif_impact_payment_sent notif_impact_reminder notif_shopping_list_converted_no_amount " +
            "notif_shopping_list_created registra_confirm_paying registra_confirm_receiving settle_allocated_of",
        "sss" to "notif_reminder_push_body notif_shopping_list_converted settle_others_confirm",
        "sd" to "profile_version",
        "d" to "update_downloading_pct",
    ).flatMap { (kinds, names) -> names.split(" ").map { it to kinds } }.toMap()

    /** Strings no call reads yet; each keeps the placeholder its name tells of. */
    private val unusedFormatted = setOf("group_add_count", "group_created_by", "settle_manage_named", "settle_remaining_open")

    @Test fun formatArgumentsMatchTheirCallsInEnglishAndItalian() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val en = ctx.resources
        val it = ctx.createConfigurationContext(
            android.content.res.Configuration(en.configuration).apply { setLocale(java.util.Locale.ITALIAN) }).resources
        // Matches `%s`, `%d`, a positional form such as `%1$s`, and the literal `%%`.
        val placeholder = Regex("%(\\d+\\$)?[a-zA-Z%]")
        // A sorted set ignores order and repeats, so "%2$s … %1$s" and "%1$s … %2$s" both give
        // {%1$s, %2$s}; a translation may reorder arguments but must use the same ones.
        fun marks(text: CharSequence) = placeholder.findAll(text).map { m -> m.value }.toSortedSet()
        val fields = R.string::class.java.fields
        // Every name in `callArgs` must be a real `R.string` field, so a renamed or deleted
        // resource fails here instead of being skipped by the loop.
        assertTrue(callArgs.keys.all { name -> fields.any { f -> f.name == name } })
        for (f in fields) {
            val id = f.getInt(null)
            assertEquals(f.name, marks(en.getString(id)), marks(it.getString(id)))
            val kinds = callArgs[f.name]
            if (kinds == null) {
                // A string read without arguments shows its text as written, so it holds no placeholder.
                assertTrue(f.name, marks(en.getString(id)).isEmpty() || f.name in unusedFormatted)
                continue
            }
            // Each position gets a distinct value so its presence can be checked: for "sd" the
            // arguments are ["Arg0", 41].
            val args = Array<Any>(kinds.length) { i -> if (kinds[i] == 'd') 40 + i else "Arg$i" }
            for (res in listOf(en, it)) {
                val out = res.getString(id, *args)
                // Fails if a placeholder drops an argument; a `%d` given a text value would
                // already throw inside `getString`.
                assertTrue("${f.name}: $out", args.all { a -> out.contains(a.toString()) })
            }
        }
        // Counts 1 and 7 are both tried, so plurals with different forms for one and many are each
        // checked.
        for (f in R.plurals::class.java.fields) for (n in listOf(1, 7)) {
            val id = f.getInt(null)
            assertEquals(f.name, marks(en.getQuantityString(id, n)), marks(it.getQuantityString(id, n)))
            // The count is passed both as the quantity and as the format argument, and it must
            // show up in the text of both locales.
            assertTrue(f.name, en.getQuantityString(id, n, n).contains("$n") && it.getQuantityString(id, n, n).contains("$n"))
        }
    }
}
