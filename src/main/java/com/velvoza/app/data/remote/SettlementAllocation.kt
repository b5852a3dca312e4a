/*
 * Plain, unserialized value tying a group and two member ids to a Long amount.
 */
package com.velvoza.app.data.remote

    data class SettlementAllocation(
        val groupId: String,
        val groupName: String,
        val myMemberId: String,
        val otherMemberId: String,
        val amountMinor: Long,
    )
