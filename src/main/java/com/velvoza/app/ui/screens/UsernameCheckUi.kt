package com.velvoza.app.ui.screens

/** UI-only state of the live availability check shown beneath the username field. */
enum class UsernameCheckUi { None, Checking, Available, Taken, Invalid, NetworkError }
