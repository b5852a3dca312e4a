/*
 * Immutable record of one group's settings; id, updatedAt and deletedAt satisfy SyncEntity.
 */
package com.velvoza.app.data.local.entity

/**
 * Omitted arguments give every allow flag true, archived and isExample false, and currency EUR.
 */
data class GroupEntity(
    override val id: String,
    val name: String,
    val category: String? = null,
    val currency: String = "EUR",
    val allowAllEdit: Boolean = true,
    val archived: Boolean = false,
    val createdBy: String? = null,
    val createdAt: String? = null,
    val allowAddMembers: Boolean = true,
    val allowAddExpenses: Boolean = true,
    val allowEdit: Boolean = true,
    val allowDelete: Boolean = true,
    val isExample: Boolean = false,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity
