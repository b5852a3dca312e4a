package com.velvoza.app.data.sync

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.serialization.json.JsonObject

/**
 * Routes Realtime Postgres changes to the handler registered for their table.
 * Inserts and updates go to the upsert handler, deletes to the delete handler with the old record.
 * Events for tables without a handler are ignored.
 */
object RealtimeRouter {

    fun interface RowUpsert {
        suspend fun apply(record: JsonObject)
    }

    fun interface RowDelete {
        suspend fun apply(oldRecord: JsonObject)
    }

    class TableHandler(
        val onUpsert: RowUpsert,
        val onDelete: RowDelete,
    )

    /**
     * Keyed by table name; only one handler is kept per table.
     */
    private val handlers = HashMap<String, TableHandler>()

    /** Register the handler for a table (last writer wins). */
    fun register(table: String, handler: TableHandler) {
        synchronized(handlers) { handlers[table] = handler }
    }

    suspend fun dispatch(table: String, action: PostgresAction) {
        // The handler is read under the lock but called outside it, so a suspending handler never
        // blocks register.
        val handler = synchronized(handlers) { handlers[table] } ?: return
        // Updates reuse the upsert handler with the new record; any other action is dropped.
        when (action) {
            is PostgresAction.Insert -> handler.onUpsert.apply(action.record)
            is PostgresAction.Update -> handler.onUpsert.apply(action.record)
            is PostgresAction.Delete -> handler.onDelete.apply(action.oldRecord)
            else -> Unit
        }
    }
}
