package com.velvoza.app.ui.screens

/**
 * Up to two initials of [name]: the first letters of its first two words, upper-cased.
 */
fun contactInitials(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
        .joinToString("") { it.first().uppercase() }
