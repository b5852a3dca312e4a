package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupCategory
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the payload take these defaults: every permission flag reads as true, archived
 * and isExample read as false, and currency falls back to "EUR".
 */
@Serializable
data class GroupRow(
    val id: String,
    val name: String,
    val category: String? = null,
    val currency: String = "EUR",
    @SerialName("allow_all_edit") val allowAllEdit: Boolean = true,
    val archived: Boolean = false,
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("allow_add_members") val allowAddMembers: Boolean = true,
    @SerialName("allow_add_expenses") val allowAddExpenses: Boolean = true,
    @SerialName("allow_edit") val allowEdit: Boolean = true,
    @SerialName("allow_delete") val allowDelete: Boolean = true,
    @SerialName("allow_join_by_code") val allowJoinByCode: Boolean = true,
    @SerialName("is_example") val isExample: Boolean = false,
) {
    /**
     * Arguments are positional, so their order must follow Group's constructor. The nullable
     * category string is handed to GroupCategory.fromKey as it is.
     */
    fun toDomain() = Group(
        id, name, GroupCategory.fromKey(category), currency,
        allowAllEdit, archived, createdBy, createdAt,
        allowAddMembers, allowAddExpenses, allowEdit, allowDelete,
        isExample,
    )
}
