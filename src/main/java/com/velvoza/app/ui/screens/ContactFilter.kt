/*
 * Lists the contact filter choices: all, to settle, even, or archived.
 */
package com.velvoza.app.ui.screens

enum class ContactFilter { ALL, TO_SETTLE, EVEN, ARCHIVED }
