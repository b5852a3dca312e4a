/*
 * Three fixed SubScreen constants whose ordinals follow declaration order, with NONE at 0.
 */
package com.velvoza.app.ui.components

enum class SubScreen { NONE, PAYER, SPLIT }
