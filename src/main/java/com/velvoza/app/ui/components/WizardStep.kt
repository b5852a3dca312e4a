/*
 * Five WizardStep constants whose ordinals follow declaration order, from COUNT at 0 to CATEGORY
 * at 4.
 */
package com.velvoza.app.ui.components

enum class WizardStep { COUNT, PEOPLE_PRIVATE, PEOPLE_MULTI, DETAILS, CATEGORY }
