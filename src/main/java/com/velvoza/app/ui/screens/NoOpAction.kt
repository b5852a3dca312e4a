/*
 * An action that does nothing when invoked, for callers that need a callback.
 */
package com.velvoza.app.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
