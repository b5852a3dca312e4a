/*
 * Computes the title shown for a group: a private group with exactly two members gets a localized
 * title built from the current user's name and the other member's name, and every other group
 * keeps its stored name. The composable observes the group's members, the friends list and the
 * user's own profile, then hands these values to the plain function groupDisplayTitle.
 */
package com.velvoza.app.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.resolveName
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase
import io.github.jan.supabase.auth.auth

/**
 * Titre affiché d’un groupe : pour un groupe « Privé » à deux membres, titre formé du nom de l’utilisateur
 * et de celui de l’autre membre ; sinon [Group.name].
 */
@Composable
fun rememberGroupDisplayTitle(group: Group): String {
    // Returning here means groups that are not private never start observing members or profiles.
    if (group.category != GroupCategory.PRIVATE) {
        return group.name
    }
    // The member flow is keyed on the group id, so it is rebuilt only when the id changes. While
    // the list is still empty, the stored name is shown.
    val members by remember(group.id) {
        SupabaseGroupRepository.observeGroupMembersRoom(group.id)
    }.collectAsState(initial = emptyList())
    val myFriends by SupabaseFriendRepository.friends.collectAsState()
    val meFallbackName = rememberCurrentUserName()
    val context = LocalContext.current
    return groupDisplayTitle(
        context = context,
        category = group.category,
        storedName = group.name,
        members = members,
        myFriends = myFriends,
        meName = meFallbackName,
    )
}

fun groupDisplayTitle(
    context: Context,
    category: GroupCategory,
    storedName: String,
    members: List<GroupMember>,
    myFriends: List<Friend>,
    meName: String,
): String {
    // For example, a private group whose member list is empty or has three entries falls back to
    // storedName.
    if (category != GroupCategory.PRIVATE || members.size != 2) {
        return storedName
    }
    // If neither member is marked as another user, the stored name is kept.
    val peer = members.firstOrNull { !it.isCurrentUser } ?: return storedName
    return context.getString(R.string.group_private_title, meName, peer.resolveName(myFriends))
}

@Composable
fun rememberCurrentUserName(): String {
    // With no signed-in user, an empty id is passed on to observeOwnProfile.
    val userId = supabase.auth.currentUserOrNull()?.id
    val profile by remember(userId) {
        SupabaseProfileRepository.observeOwnProfile(userId.orEmpty())
    }.collectAsState(initial = null)
    // Until the profile emits a resolved name, the localized fallback string is used.
    return profile?.resolvedName ?: stringResource(R.string.group_me_fallback)
}
