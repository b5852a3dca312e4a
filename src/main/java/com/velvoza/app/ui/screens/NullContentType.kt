package com.velvoza.app.ui.screens

/** Default content type for rows: none. */
private val NullContentType: (Any?) -> Nothing? = { null }
