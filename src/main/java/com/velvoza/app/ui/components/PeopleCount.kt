/*
 * Declares a plain three-constant enum whose constants carry no data or behavior.
 */
package com.velvoza.app.ui.components

enum class PeopleCount { TWO, MULTI, JOIN }
