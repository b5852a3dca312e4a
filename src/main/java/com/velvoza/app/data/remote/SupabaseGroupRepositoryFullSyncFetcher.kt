/*
 * Downloads every row and column of the seven group and shopping-list tables and packs them into
 * one FullSyncPayload for a full sync. No filter is applied, so the payload holds whatever rows
 * the `supabase` client can read.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

/**
 * As a stateless singleton, it can be shared freely. If any one query or decode throws, the
 * exception propagates and no partial payload is returned.
 */
internal object SupabaseGroupRepositoryFullSyncFetcher : SupabaseGroupRepository.FullSyncFetcher {
    // Tables are fetched one after another, in this order.
    override suspend fun fetch(): SupabaseGroupRepository.FullSyncPayload = SupabaseGroupRepository.FullSyncPayload(
        groups = supabase.from("groups").select(Columns.ALL).decodeList<GroupRow>(),
        members = supabase.from("group_members").select(Columns.ALL).decodeList<GroupMemberRow>(),
        transactions = supabase.from("group_transactions").select(Columns.ALL).decodeList<GroupTransactionRow>(),
        participants = supabase.from("group_transaction_participants").select(Columns.ALL).decodeList<GroupParticipantRow>(),
        shoppingLists = supabase.from("shopping_lists").select(Columns.ALL).decodeList<ShoppingListRow>(),
        shoppingListMembers = supabase.from("shopping_list_members").select(Columns.ALL).decodeList<ShoppingListMemberRow>(),
        shoppingListItems = supabase.from("shopping_list_items").select(Columns.ALL).decodeList<ShoppingListItemRow>(),
    )
}
