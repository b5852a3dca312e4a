package com.velvoza.app.data

/**
 * A derived summary of one contact across the groups I share with them; never
 * persisted. [totalMinor] is the sum of the per-group
 * [ContactGroupLine.signedNetMinor].
 */
data class ContactSummary(
    val contactKey: String,
    val displayName: String,
    val status: FriendStatus,
    val avatarRef: String?,
    val groups: List<ContactGroupLine>,
    @Deprecated("Cross-group sum of the per-group nets: meaningless once groups can have different currencies. No UI reads it anymore; kept only for the aggregation unit tests.")
    val totalMinor: Long,
    /** Some group line has my receiver-pending to confirm. */
    val hasReceiverPending: Boolean,
    /**
     * No stable Friend record backs this contact: it shows up only through the
     * shared groups where a net is still open.
     */
    val isTemporary: Boolean = false,
)

/**
 * Map one counterparty member to its cross-group identity + card fields.
 * `null` = the member's Friend is archived, so it is hidden.
 */
private fun resolveContact(member: GroupMember, myFriends: List<Friend>): ResolvedContact? {
    // The name this member resolves to in the group (Friends-mirrored).
    val groupFallback = member.resolveName(myFriends)
    /**
     * Account members are keyed by profile and never by friendId, so the same person merges across
     * groups.
     */
    val profileId = member.profileId
    if (profileId != null) {
        // Several Friends can link the same profile; all of them feed the choice below.
        val linkedFriends = myFriends.filter { it.linkedProfileId == profileId }
        // Prefer the live record; an archived-only contact is hidden entirely.
        val f = linkedFriends.firstOrNull { !it.archived } ?: linkedFriends.firstOrNull()
        // Reached only when every Friend linked to this profile is archived, because a live one
        // would have been picked first.
        if (f != null && f.archived) return null
        return ResolvedContact(
            key = "profile:$profileId",
            displayName = groupFallback,
            status = f?.status ?: FriendStatus.REGISTERED,
            avatarRef = f?.avatar,
            // my Friend's username wins, else the member's own.
            username = f?.linkedUsername?.takeIf { it.isNotBlank() }
                ?: member.realUsername?.takeIf { it.isNotBlank() },
            isStable = f != null,
        )
    }
    // Non-account member: my Friend, by id (pulled link) then by sourceMemberId.
    val friend = member.friendId?.let { fid -> myFriends.firstOrNull { it.id == fid } }
        ?: myFriends.firstOrNull { it.sourceMemberId == member.id }
        // a member whose friendId equals MY Friend's sourceMemberId.
        ?: member.friendId?.let { fid -> myFriends.firstOrNull { it.sourceMemberId == fid } }
    if (friend != null) {
        // The lookup stops at the first match, so an archived match hides the member even if a
        // later rule would have found a live Friend.
        if (friend.archived) return null
        return ResolvedContact(
            key = "friend:${friend.id}",
            displayName = friend.displayName,
            status = friend.status,
            avatarRef = friend.avatar,
            username = friend.linkedUsername?.takeIf { it.isNotBlank() },
            isStable = true,
        )
    }
    // No Friend record: key by the member's friendId when present, else by the
    // member itself, so unrelated members sharing a name never merge.
    val embedded = member.friendId
    /**
     * Members in different groups that carry the same friendId merge into one temporary card.
     */
    return ResolvedContact(
        key = if (embedded != null) "friend:$embedded" else "member:${member.id}",
        displayName = groupFallback,
        status = FriendStatus.ADDED,
        avatarRef = null,
        username = null,
        isStable = false,
    )
}

/** The first pending settlement between me and the other member, with my role in it. */
private fun pendingFor(
    tx: List<GroupTransaction>,
    myMemberId: String,
    otherMemberId: String,
): PendingInfo? {
    // Set equality matches either direction, but only the payer and the first participant count. A
    // settlement whose payer is also its first participant never matches.
    val p = tx.firstOrNull { t ->
        t.kind == "settlement" && t.settlementStatus == "pending" &&
            setOfNotNull(t.payerMemberId, t.participants.firstOrNull()?.memberId) == setOf(myMemberId, otherMemberId)
    } ?: return null
    // Any non-payer here is the first participant, because the set matched both ids.
    val role = if (p.payerMemberId == myMemberId) PendingRole.PAYER else PendingRole.RECEIVER
    return PendingInfo(p.id, role)
}

/**
 * Disambiguates cards that share a shown name: two+ with the same trimmed,
 * lowercased displayName get " (username)" when they have a username. The
 * username-less ones, in key order, leave the first with the bare name and
 * give the others " (2)", " (3)", … Distinct names are left untouched.
 */
private fun disambiguatedNames(accs: Collection<ContactAcc>): Map<String, String> {
    // Holds only the renamed keys; the caller falls back to the card's own name.
    val out = HashMap<String, String>()
    for ((_, cluster) in accs.groupBy { it.displayName.trim().lowercase() }) {
        if (cluster.size < 2) continue
        cluster.filter { !it.username.isNullOrBlank() }
            .forEach { out[it.key] = "${it.displayName} (${it.username})" }
        val noUser = cluster.filter { it.username.isNullOrBlank() }.sortedBy { it.key }
        // A lone username-less card in a cluster keeps the bare name. Example: three "Ana" cards,
        // one with username ana1, give "Ana (ana1)", "Ana" and "Ana (2)", the last two ordered by
        // key.
        if (noUser.size >= 2) {
            noUser.forEachIndexed { index, acc ->
                if (index > 0) out[acc.key] = "${acc.displayName} (${index + 1})"
            }
        }
    }
    return out
}

/**
 * Groups the counterparties of every group I belong to into one card per
 * contact, plus one card per live Friend.
 *
 * [myMemberIdByGroup] carries, per group, the id of MY OWN member row; a group
 * missing from the map contributes no contact. Members holding [myProfileId]
 * are me and make no contact.
 */
fun buildContactSummaries(
    myProfileId: String?,
    myMemberIdByGroup: Map<String, String>,
    groups: List<Group>,
    membersByGroup: Map<String, List<GroupMember>>,
    txByGroup: Map<String, List<GroupTransaction>>,
    myFriends: List<Friend>,
): List<ContactSummary> {
    val accs = LinkedHashMap<String, ContactAcc>()

    for (group in groups) {
        val me = myMemberIdByGroup[group.id] ?: continue
        val members = membersByGroup[group.id].orEmpty()
        val tx = txByGroup[group.id].orEmpty()
        val myMember = members.firstOrNull { it.id == me }
        // Whether MY own member row in this group was soft-removed.
        val viewerLeftGroup = myMember != null && myMember.isRemoved
        val ids = members.map { it.id }
        // Computed once per group over every member id, then read for each counterparty.
        val edges = simplifyGroupDebts(settlementNetByMember(tx, ids))
        for (m in members) {
            // "Me" is recognised three ways: my member id, the isCurrentUser flag, and my profile
            // on another member row.
            if (m.id == me || m.isCurrentUser) continue
            if (!m.isVisibleMember()) continue
            if (m.profileId != null && m.profileId == myProfileId) continue // me
            val c = resolveContact(m, myFriends) ?: continue
            val line = ContactGroupLine(
                groupId = group.id,
                groupName = group.name,
                groupCoverRef = group.category.coverName,
                groupCategory = group.category.name,
                groupCurrency = group.currency,
                signedNetMinor = edges.signedNetBetween(me, m.id),
                pending = pendingFor(tx, me, m.id),
                myMemberId = me,
                otherMemberId = m.id,
                groupArchived = group.archived,
                groupCreatedAt = group.createdAt ?: "",
                viewerLeftGroup = viewerLeftGroup,
            )
            // The first member resolved to a key fixes the card's name, status, avatar and
            // username. Later members only add lines.
            val acc = accs.getOrPut(c.key) {
                ContactAcc(c.key, c.displayName, c.status, c.avatarRef, c.username, c.isStable)
            }
            // Stability only ever turns on, so one stable resolution makes the whole card stable.
            if (c.isStable) acc.isStable = true
            acc.lines += line
        }
    }

    // Every live Friend is a stable contact, even without a shared group.
    for (f in myFriends) {
        if (f.archived) continue
        // Keys must follow resolveContact's "profile:"/"friend:" scheme so a Friend joins its
        // existing card instead of making a duplicate.
        val key = f.linkedProfileId?.let { "profile:$it" } ?: "friend:${f.id}"
        // An existing card keeps its fields from the group pass; only stability is forced on.
        accs.getOrPut(key) {
            ContactAcc(
                key,
                f.displayName,
                f.status,
                f.avatar,
                f.linkedUsername?.takeIf { it.isNotBlank() },
                true,
            )
        }.isStable = true
    }

    // Disambiguation runs over all cards BEFORE the filter below.
    val disambiguated = disambiguatedNames(accs.values)

    // A card is SHOWN when it is a stable contact or has a nonzero net in
    // some group.
    return accs.values
        .filter { it.isStable || it.lines.any { l -> l.signedNetMinor != 0L } }
        .map { acc ->
            val sortedLines = acc.lines.sortedWith(
                compareByDescending<ContactGroupLine> { it.signedNetMinor != 0L }
                    .thenByDescending { kotlin.math.abs(it.signedNetMinor) }
                    .thenBy { it.groupName.lowercase() },
            )
            ContactSummary(
                contactKey = acc.key,
                displayName = disambiguated[acc.key] ?: acc.displayName,
                status = acc.status,
                avatarRef = acc.avatarRef,
                groups = sortedLines,
                totalMinor = sortedLines.sumOf { it.signedNetMinor },
                hasReceiverPending = sortedLines.any { it.pending?.role == PendingRole.RECEIVER },
                isTemporary = !acc.isStable,
            )
        }
        .sortedWith(compareBy({ it.displayName.lowercase() }, { it.contactKey }))
}
