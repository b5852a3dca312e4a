/*
 * Turns a backend notification type string, along with the actor's name, an amount in minor units
 * and a description, into localized texts for list cards, the detail screen and reminder pushes.
 * Most text methods classify the type through kindOf and then pick one string resource per kind.
 * Where the expense-for-you type needs its own text, isExpenseForYou is tested before kindOf,
 * because kindOf folds that type into EXPENSE. Strings come from the context held by
 * AppContextHolder, which is read on each call, and amounts are rendered through money or through
 * formatSignedMinor with the current currency. body and categoryOf handle transaction category
 * labels rather than notification types.
 */
package com.velvoza.app.ui.util

import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.TransactionCategory

/**
 * Localized rendering of notifications, shared by the list, the detail and the
 * push texts. Strings are resolved through the application context with
 * parameterized resources (the actor and amounts are interpolated), never by
 * string concatenation.
 */
object NotificationText {

    /** Maps the backend notification `type` to its [NotificationKind]; null or blank counts as an expense. */
    fun kindOf(type: String?): NotificationKind = when {
        type == "reminder" -> NotificationKind.REMINDER
        type == "payment_claimed" -> NotificationKind.PAYMENT_CLAIMED
        type == "added_to_group" -> NotificationKind.GROUP_ADD
        type == "invite_accepted" -> NotificationKind.INVITE_ACCEPTED
        type == "friend_added" -> NotificationKind.FRIEND_ADDED
        type == "shopping_list_created" -> NotificationKind.SHOPPING_LIST_CREATED
        type == "shopping_list_converted" -> NotificationKind.SHOPPING_LIST_CONVERTED
        // Only "settlement_confirmed" reaches this branch, since isSettlement compares for that
        // exact string; it is checked after the exact matches above, so their order decides
        // nothing between them.
        isSettlement(type) -> NotificationKind.PAYMENT
        // Any non-blank type other than the two transaction types becomes FALLBACK, so "foo" gives
        // FALLBACK, while "transaction_added", "transaction_added_for_you", null and "" all fall
        // through to EXPENSE.
        type != "transaction_added" && type != "transaction_added_for_you" && !type.isNullOrBlank() ->
            NotificationKind.FALLBACK
        else -> NotificationKind.EXPENSE
    }

    /**
     * kindOf reports this same type as EXPENSE, so any caller that wants a separate text for it
     * must test this first.
     */
    fun isExpenseForYou(type: String?): Boolean = type == "transaction_added_for_you"

    /** Group name following the " · " separator in the description, or null if there is none. */
    fun groupFromDescription(description: String): String? =
        description.substringAfter(" \u00b7 ", "").trim().takeUnless { it.isBlank() }

    /** Title shown in cards and as the header of the detail. */
    fun listTitle(type: String?, actorName: String, description: String = "", amountMinor: Int? = null): String {
        val context = AppContextHolder.context
        return when {
            // Must stay above the EXPENSE branch, which would otherwise also match this type and
            // show the generic expense title.
            isExpenseForYou(type) -> context.getString(R.string.notif_expense_for_you, actorName)
            kindOf(type) == NotificationKind.EXPENSE -> context.getString(R.string.notif_expense_added, actorName)
            // A null amount counts as zero and gets the paid-you wording, while -2000 selects the
            // registered text.
            kindOf(type) == NotificationKind.PAYMENT -> {
                // A negative amount means the payment was registered rather than received.
                if ((amountMinor ?: 0) < 0) context.getString(R.string.notif_payment_registered, actorName)
                else context.getString(R.string.settle_contact_paid_you, actorName)
            }
            kindOf(type) == NotificationKind.PAYMENT_CLAIMED -> context.getString(R.string.notif_payment_claimed, actorName)
            kindOf(type) == NotificationKind.REMINDER -> context.getString(R.string.notif_reminder, actorName)
            // A non-blank description is passed in as the group name; a blank one uses the generic
            // text that carries only the actor.
            kindOf(type) == NotificationKind.GROUP_ADD -> description.takeIf(String::isNotBlank)
                ?.let { context.getString(R.string.notif_group_add, actorName, it) }
                ?: context.getString(R.string.notif_group_add_generic, actorName)
            kindOf(type) == NotificationKind.INVITE_ACCEPTED -> context.getString(R.string.notif_invite_accepted, actorName)
            kindOf(type) == NotificationKind.FRIEND_ADDED -> context.getString(R.string.notif_friend_added, actorName)
            // The list name comes from the description, or from the fallback name when the
            // description is blank.
            kindOf(type) == NotificationKind.SHOPPING_LIST_CREATED ->
                context.getString(R.string.notif_shopping_list_created, actorName, shoppingListName(description))
            // With a null amount the no-amount variant is used, so nothing is passed to money.
            kindOf(type) == NotificationKind.SHOPPING_LIST_CONVERTED ->
                if (amountMinor != null) {
                    context.getString(R.string.notif_shopping_list_converted, actorName, shoppingListName(description), money(amountMinor))
                } else {
                    context.getString(R.string.notif_shopping_list_converted_no_amount, actorName, shoppingListName(description))
                }
            else -> context.getString(R.string.notif_fallback, actorName)
        }
    }

    /**
     * A blank or whitespace-only description is replaced by the localized fallback list name, so
     * the shopping texts never show an empty name.
     */
    private fun shoppingListName(description: String): String =
        description.takeUnless { it.isBlank() }
            ?: AppContextHolder.context.getString(R.string.shopping_list_fallback_name)

    /** Header title of the detail (short version, without actor name). */
    fun detailTitle(type: String?): String {
        val context = AppContextHolder.context
        return when {
            isExpenseForYou(type) -> context.getString(R.string.notif_detail_expense_for_you)
            kindOf(type) == NotificationKind.EXPENSE -> context.getString(R.string.notif_detail_expense)
            kindOf(type) == NotificationKind.PAYMENT -> context.getString(R.string.notif_detail_payment)
            kindOf(type) == NotificationKind.PAYMENT_CLAIMED -> context.getString(R.string.notif_detail_payment_claimed)
            kindOf(type) == NotificationKind.REMINDER -> context.getString(R.string.notif_detail_reminder)
            kindOf(type) == NotificationKind.GROUP_ADD -> context.getString(R.string.notif_detail_group_add)
            kindOf(type) == NotificationKind.INVITE_ACCEPTED -> context.getString(R.string.notif_detail_invite)
            // A friend being added shares the invite header with an accepted invite.
            kindOf(type) == NotificationKind.FRIEND_ADDED -> context.getString(R.string.notif_detail_invite)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CREATED -> context.getString(R.string.notif_detail_shopping_created)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CONVERTED -> context.getString(R.string.notif_detail_shopping_converted)
            else -> context.getString(R.string.notif_detail_fallback)
        }
    }

    /**
     * Label of the detail card's amount: the whole amount for expenses for you,
     * payments and converted shopping lists, otherwise the user's share.
     */
    fun amountLabel(type: String?): String {
        val context = AppContextHolder.context
        return when {
            // Claimed payments and reminders have their own labels and are tested first, while
            // EXPENSE and FALLBACK both reach the share label at the end.
            kindOf(type) == NotificationKind.PAYMENT_CLAIMED -> context.getString(R.string.notif_amount_reported_paid)
            kindOf(type) == NotificationKind.REMINDER -> context.getString(R.string.notif_amount_to_settle)
            // The expense-for-you type must be named here, because kindOf reports it as EXPENSE,
            // which would otherwise get the share label.
            isExpenseForYou(type) || kindOf(type) == NotificationKind.PAYMENT || kindOf(type) == NotificationKind.SHOPPING_LIST_CONVERTED -> context.getString(R.string.expense_step_amount)
            else -> context.getString(R.string.notif_your_share)
        }
    }

    /** Localized call-to-action label by kind. */
    fun actionLabel(type: String?): String {
        val context = AppContextHolder.context
        return when {
            // The expense-for-you type also lands here, because kindOf reports it as EXPENSE.
            kindOf(type) == NotificationKind.EXPENSE -> context.getString(R.string.notif_action_see_group)
            kindOf(type) == NotificationKind.PAYMENT -> context.getString(R.string.notif_action_see_group)
            kindOf(type) == NotificationKind.PAYMENT_CLAIMED -> context.getString(R.string.notif_action_mark_received)
            kindOf(type) == NotificationKind.REMINDER -> context.getString(R.string.notif_action_mark_paid)
            kindOf(type) == NotificationKind.GROUP_ADD -> context.getString(R.string.notif_action_see_group_short)
            // Invite accepted and friend added both lead to the same contact action.
            kindOf(type) == NotificationKind.INVITE_ACCEPTED -> context.getString(R.string.notif_action_see_contact)
            kindOf(type) == NotificationKind.FRIEND_ADDED -> context.getString(R.string.notif_action_see_contact)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CREATED -> context.getString(R.string.notif_action_see_group)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CONVERTED -> context.getString(R.string.notif_action_see_group)
            else -> context.getString(R.string.notif_action_open)
        }
    }

    /** Fixed push-notification title for reminders. */
    val reminderPushTitle: String
        get() = AppContextHolder.context.getString(R.string.notif_detail_reminder)

    /**
     * The amount is passed to money exactly as given, with its sign, unlike impactLine, which
     * formats the absolute value. The title above is a getter, so it resolves the string again on
     * every access and reuses the detail header text for reminders.
     */
    fun reminderPushBody(actorName: String, description: String, amountMinor: Int): String {
        val context = AppContextHolder.context
        // "The expense" only when there's no description.
        val what = description.ifBlank { context.getString(R.string.notif_the_expense) }
        // The resource takes three arguments in order: the actor, the subject (description or
        // fallback) and the formatted amount.
        return context.getString(R.string.notif_reminder_push_body, actorName, what, money(amountMinor))
    }

    /**
     * Localized sentence of the detail explaining what the amount means for the
     * user. Empty for the generic fallback.
     */
    fun impactLine(type: String?, actorName: String, amountMinor: Int): String {
        val context = AppContextHolder.context
        // The amount is formatted without its sign, and the sign only chooses the wording below.
        // For example, an expense of -1250 formats 1250 and picks the debit sentence.
        val amount = money(kotlin.math.abs(amountMinor))
        return when {
            // Tested before EXPENSE, and this sentence carries no amount even though one was
            // formatted.
            isExpenseForYou(type) -> context.getString(R.string.notif_impact_expense_for_you, actorName)
            kindOf(type) == NotificationKind.EXPENSE ->
                if (amountMinor < 0) context.getString(R.string.notif_impact_expense_debit, actorName, amount)
                else context.getString(R.string.notif_impact_expense_credit, actorName, amount)
            // A negative amount means the user sent the payment, matching the registered title
            // that listTitle picks for negative payments.
            kindOf(type) == NotificationKind.PAYMENT ->
                if (amountMinor < 0) context.getString(R.string.notif_impact_payment_sent, actorName, amount)
                else context.getString(R.string.notif_impact_payment, actorName, amount)
            // Only the actor is passed, so the formatted amount goes unused for this kind and for
            // the kinds below it other than reminders.
            kindOf(type) == NotificationKind.PAYMENT_CLAIMED -> context.getString(R.string.notif_impact_payment_claimed, actorName)
            kindOf(type) == NotificationKind.REMINDER -> context.getString(R.string.notif_impact_reminder, actorName, amount)
            kindOf(type) == NotificationKind.GROUP_ADD -> context.getString(R.string.notif_impact_group_add)
            kindOf(type) == NotificationKind.INVITE_ACCEPTED -> context.getString(R.string.notif_impact_invite, actorName)
            kindOf(type) == NotificationKind.FRIEND_ADDED -> context.getString(R.string.notif_impact_friend_added, actorName)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CREATED -> context.getString(R.string.notif_impact_shopping_created)
            kindOf(type) == NotificationKind.SHOPPING_LIST_CONVERTED -> context.getString(R.string.notif_impact_shopping_converted)
            else -> ""
        }
    }

    /** True if the notification is a confirmed settlement. */
    fun isSettlement(type: String?): Boolean =
        type == "settlement_confirmed"

    /**
     * Category label and signed amount in the current currency, joined by a
     * middle dot, followed by the description when it isn't blank.
     */
    fun body(category: TransactionCategory, amountMinor: Int?, description: String): String {
        // The separator and dash come from string resources, so both follow the current locale.
        val context = AppContextHolder.context
        val segments = buildList {
            add(context.getString(category.labelRes))
            // A null amount drops this segment, leaving only the category label and no separator.
            amountMinor?.let { add(formatSignedMinor(it, CurrencyController.current)) }
        }
        // With both segments this gives the label, then the middot string, then the signed amount.
        val head = segments.joinToString(context.getString(R.string.common_middot))
        // A blank or whitespace-only description adds nothing, so the dash never trails at the
        // end.
        return if (description.isNotBlank()) head + context.getString(R.string.common_dash) + description else head
    }

    /**
     * Resolves a category name (case-insensitive) to the [TransactionCategory];
     * unknown → [TransactionCategory.OTHER].
     */
    fun categoryOf(value: String?): TransactionCategory =
        TransactionCategory.entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
            ?: TransactionCategory.OTHER
}
