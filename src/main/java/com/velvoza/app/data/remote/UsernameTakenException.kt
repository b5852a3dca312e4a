package com.velvoza.app.data.remote

/** Username già occupato da un altro utente */
class UsernameTakenException : Exception("Username già in uso")
