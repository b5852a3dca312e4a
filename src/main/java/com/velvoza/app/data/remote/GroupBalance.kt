/*
 * Pairs two Long values: a group's total and the current user's own balance.
 */
package com.velvoza.app.data.remote

data class GroupBalance(val totalMinor: Long, val myBalanceMinor: Long)
