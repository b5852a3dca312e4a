/*
 * Mutable per-contact holder: fixed identity fields plus a growable list of group lines.
 */
package com.velvoza.app.data

internal class ContactAcc(
    val key: String,
    val displayName: String,
    val status: FriendStatus,
    val avatarRef: String?,
    val username: String?,
    var isStable: Boolean,
) {
    val lines = mutableListOf<ContactGroupLine>()
}
