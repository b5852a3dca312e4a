/*
 * Holds one group's settings and permissions as an immutable value; by default a group is not
 * archived, not an example, and allows members, expenses, edits and deletes.
 */
package com.velvoza.app.data

data class Group(
    val id: String,
    val name: String,
    val category: GroupCategory,
    val currency: String,
    val allowAllEdit: Boolean,
    val archived: Boolean = false,
    val createdBy: String? = null,
    val createdAt: String? = null,
    // Permessi gruppo
    val allowAddMembers: Boolean = true,
    val allowAddExpenses: Boolean = true,
    val allowEdit: Boolean = true,
    val allowDelete: Boolean = true,
    val isExample: Boolean = false
)
