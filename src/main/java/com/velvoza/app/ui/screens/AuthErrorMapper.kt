/*
 * Maps an authentication failure to a localized message. Network exceptions, whether thrown
 * directly or as the immediate cause, give the network text. Otherwise the lowercased message is
 * searched for known phrases in order, and the first match wins. Anything unmatched gets the
 * generic text.
 */
package com.velvoza.app.ui.screens

import android.content.Context
import com.velvoza.app.R
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun authErrorMessage(e: Throwable, context: Context): String {
    if (e is IOException || e is UnknownHostException || e is SocketTimeoutException) {
        return context.getString(R.string.auth_error_network)
    }
    // Only the immediate cause is checked, not deeper nesting.
    if (e.cause is IOException) {
        return context.getString(R.string.auth_error_network)
    }
    // A null message becomes empty, matches nothing, and so gets the generic text.
    val msg = e.message.orEmpty().lowercase()
    return when {
        msg.contains("invalid login credentials") || msg.contains("invalid_grant") ->
            context.getString(R.string.auth_error_invalid_credentials)
        msg.contains("already registered") || msg.contains("already been registered") ||
            msg.contains("user_already_exists") ->
            context.getString(R.string.auth_error_email_taken)
        msg.contains("password should be at least") || msg.contains("weak_password") ->
            context.getString(R.string.auth_error_weak_password)
        msg.contains("failed to connect") || msg.contains("timeout") || msg.contains("unable to resolve host") ->
            context.getString(R.string.auth_error_network)
        else -> context.getString(R.string.auth_error_generic)
    }
}
