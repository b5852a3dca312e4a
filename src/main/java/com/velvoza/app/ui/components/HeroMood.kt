/*
 * Defines three fixed values, DEBT, CREDIT and EVEN, carrying no data.
 */
package com.velvoza.app.ui.components

enum class HeroMood { DEBT, CREDIT, EVEN }
