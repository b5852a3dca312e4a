/*
 * Applies one realtime group row: the JSON is parsed into a GroupRow, rows that fail to parse are
 * dropped, and the rest are upserted into Room stamped with the current time.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter

import kotlinx.serialization.json.JsonObject

object GroupRowUpsertHandler : RealtimeRouter.RowUpsert {
    override suspend fun apply(json: JsonObject) {
        val row = SupabaseGroupRepository.parseRow(json, GroupRow.serializer()) ?: return
        SupabaseGroupRepository.db.groupDao().upsert(row.toEntity(System.currentTimeMillis()))
    }
}
