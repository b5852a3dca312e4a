package com.velvoza.app.data.remote

/** Username cercato ma non trovato */
class UsernameNotFoundException : Exception("Username non trovato")
