package com.velvoza.app.data

/**
 * createdAt is compared as a plain string, so values must sort lexicographically.
 */
data class AllocLine(
    val groupId: String,
    val capMinor: Long,
    val archived: Boolean,
    /** ISO timestamp or lexicographically sortable string, e.g. created_at. */
    val createdAt: String,
)
