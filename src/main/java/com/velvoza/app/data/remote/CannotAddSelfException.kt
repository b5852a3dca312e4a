package com.velvoza.app.data.remote

/** Tentativo di aggiungere se stessi. */
class CannotAddSelfException : Exception("Non puoi aggiungere te stesso")
