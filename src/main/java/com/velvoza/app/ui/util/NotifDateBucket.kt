package com.velvoza.app.ui.util

/**
 * The day bucket a notification falls into: today, yesterday or earlier.
 */
enum class NotifDateBucket { TODAY, YESTERDAY, EARLIER }
