/*
 * Synced link between one shopping list and one member, keyed by listId and memberId.
 */
package com.velvoza.app.data.local.entity

data class ShoppingListMemberEntity(
    override val id: String,
    val listId: String,
    val memberId: String,
    override val updatedAt: Long,
    override val deletedAt: Long? = null,
) : SyncEntity {
    companion object {
        /**
         * Joins both keys with a colon, e.g. listId "a" and memberId "b" give "a:b".
         */
        fun idOf(listId: String, memberId: String) = "$listId:$memberId"
    }
}
