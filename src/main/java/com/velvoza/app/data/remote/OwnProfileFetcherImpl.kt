package com.velvoza.app.data.remote

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

/**
 * [SupabaseProfileRepository.OwnProfileFetcher] über PostgREST:
 * `SELECT * FROM "profiles" WHERE "id" = <id>`; liefert die erste
 * gefundene Zeile oder `null`.
 */
internal object OwnProfileFetcherImpl : SupabaseProfileRepository.OwnProfileFetcher {
    /**
     * Reading a list and taking its first element gives null when no row matches, instead of
     * throwing.
     */
    override suspend fun fetch(id: String): ProfileRow? = supabase
        .from("profiles")
        .select(Columns.ALL) {
            // Restricts the query to the row whose "id" equals the argument.
            filter { eq("id", id) }
        }
        .decodeList<ProfileRow>()
        .firstOrNull()
}
