/*
 * Lists a friend's possible states, each paired with the string resource used as its label.
 */
package com.velvoza.app.data

import androidx.annotation.StringRes
import com.velvoza.app.R

enum class FriendStatus(@StringRes val labelRes: Int) {
    ADDED(R.string.status_added),
    INVITED(R.string.status_invited),
    REGISTERED(R.string.status_registered)
}
