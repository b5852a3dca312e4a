package com.velvoza.app.data

import android.content.Context

/**
 * Application context bridge so non-UI code (data layer) can reach the application context.
 */
object AppContextHolder {
    private var appContext: Context? = null

    /**
     * Later calls replace the stored context; context throws until this runs.
     */
    fun init(context: Context) {
        appContext = context
    }

    val context: Context
        get() = appContext ?: error("AppContextHolder.init() must be called before use")
}
