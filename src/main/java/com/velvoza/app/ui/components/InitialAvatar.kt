package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.velvoza.app.ui.screens.contactInitials

/**
 * Initial-avatar for member/contact rows. Pass [name] for the initials (and the seed when
 * [seedKey] is null); a stable [seedKey] (e.g. the contact id) keeps the avatar's blob stable
 * while the visible [name] — and so the initials — can change. Same [seedKey] → same blob.
 */
@Composable
fun InitialAvatar(name: String, modifier: Modifier = Modifier, size: Dp = 44.dp, seedKey: String? = null) {
    // Initials always come from name; without seedKey the blob seed is name too, so a rename also
    // changes the blob.
    BlobAvatar(seedKey ?: name, contactInitials(name), size, modifier)
}
