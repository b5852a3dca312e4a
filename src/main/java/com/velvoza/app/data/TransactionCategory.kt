package com.velvoza.app.data

import androidx.annotation.StringRes
import com.velvoza.app.R

/**
 * App-wide transaction categories. [labelRes] is the string resource shown as
 * the category's label.
 */
enum class TransactionCategory(@StringRes val labelRes: Int) {
    /**
     * Declaration order sets each ordinal and the order of entries, so inserting or moving a
     * constant shifts both.
     */
    RESTAURANT(R.string.txcategory_restaurant),
    GROCERIES(R.string.txcategory_groceries),
    BAR(R.string.txcategory_bar),
    LEISURE(R.string.txcategory_leisure),
    TRANSPORT(R.string.txcategory_transport),
    SHOPPING(R.string.txcategory_shopping),
    HOME(R.string.txcategory_home),
    TRAVEL(R.string.txcategory_travel),
    HEALTH(R.string.txcategory_health),
    OTHER(R.string.txcategory_other),
}
