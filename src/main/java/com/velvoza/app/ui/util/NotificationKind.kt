package com.velvoza.app.ui.util

/**
 * Kind of a notification feed row.
 */
enum class NotificationKind {
    /**
     * Ordinals follow declaration order, so reordering entries changes ordinal and compareTo
     * results.
     */
    EXPENSE,
    PAYMENT,
    PAYMENT_CLAIMED,
    REMINDER,
    GROUP_ADD,
    INVITE_ACCEPTED,
    FRIEND_ADDED,
    SHOPPING_LIST_CREATED,
    SHOPPING_LIST_CONVERTED,
    FALLBACK,
}
