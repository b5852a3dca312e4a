package com.velvoza.app.ui.components

/**
 * The steps of the add-expense wizard.
 */
internal enum class ExpenseWizardStep { DIRECTION, DESCRIPTION, AMOUNT, PAYMENT }
