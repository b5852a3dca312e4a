package com.velvoza.app.ui.screens.group

/** One removable chip of the active filters above the group's transactions. */
sealed class TxFilterChipId {
    data class Category(val key: String) : TxFilterChipId()
    data class Member(val id: String) : TxFilterChipId()
    data class Payer(val id: String) : TxFilterChipId()
    data object Amount : TxFilterChipId()
    data object Date : TxFilterChipId()
}
