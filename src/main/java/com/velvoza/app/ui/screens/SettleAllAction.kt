/*
 * Defines the three fixed choices for a settle-all action.
 */
package com.velvoza.app.ui.screens

internal enum class SettleAllAction { PAID, RECEIVED, FULL }
