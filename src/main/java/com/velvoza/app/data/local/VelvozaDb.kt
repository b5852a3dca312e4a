/*
 * Declares the Room database: twelve entity tables at schema version 10, each reached through an
 * abstract DAO accessor whose body Room generates at build time. LocalDatabase opens it once per
 * process and registers migrations from 4 up to 10. The builder sets no destructive fallback, so
 * an installed schema outside that chain makes Room throw when the database opens instead of
 * wiping it.
 */
package com.velvoza.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.velvoza.app.data.local.dao.FriendDao
import com.velvoza.app.data.local.dao.FriendTransactionDao
import com.velvoza.app.data.local.dao.GroupDao
import com.velvoza.app.data.local.dao.GroupMemberDao
import com.velvoza.app.data.local.dao.GroupTransactionDao
import com.velvoza.app.data.local.dao.GroupTransactionParticipantDao
import com.velvoza.app.data.local.dao.NotificationDao
import com.velvoza.app.data.local.dao.OutboxDao
import com.velvoza.app.data.local.dao.ProfileDao
import com.velvoza.app.data.local.dao.ShoppingListDao
import com.velvoza.app.data.local.dao.ShoppingListItemDao
import com.velvoza.app.data.local.dao.ShoppingListMemberDao
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.entity.GroupMemberEntity
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.entity.NotificationEntity
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity

/**
 * The single app database. Every schema change bumps [version] and adds a
 * [androidx.room.migration.Migration] in LocalDatabase.kt.
 */
@Database(
    entities = [
        GroupEntity::class,
        GroupMemberEntity::class,
        FriendEntity::class,
        GroupTransactionEntity::class,
        GroupTransactionParticipantEntity::class,
        FriendTransactionEntity::class,
        ProfileEntity::class,
        OutboxEntity::class,
        NotificationEntity::class,
        ShoppingListEntity::class,
        ShoppingListMemberEntity::class,
        ShoppingListItemEntity::class,
    ],
    version = 10,
    exportSchema = false,
)
/**
 * Kept abstract because Room generates the concrete subclass; obtain it only through
 * LocalDatabase.db so the process shares one instance.
 */
abstract class VelvozaDb : RoomDatabase() {
    abstract fun groupDao(): GroupDao
    /**
     * Backs group_members, whose archived_at, muted and removal_reason columns arrive through the
     * 7→8 and 8→9 migrations.
     */
    abstract fun groupMemberDao(): GroupMemberDao
    abstract fun friendDao(): FriendDao
    abstract fun groupTransactionDao(): GroupTransactionDao
    abstract fun groupTransactionParticipantDao(): GroupTransactionParticipantDao
    abstract fun friendTransactionDao(): FriendTransactionDao
    abstract fun profileDao(): ProfileDao
    abstract fun outboxDao(): OutboxDao
    /**
     * The notifications' payment_url and claimed_at columns come from the 6→7 migration, so the
     * entity and that migration must stay in step.
     */
    abstract fun notificationDao(): NotificationDao
    /**
     * These three shopping-list DAOs cover the tables created in the 4→5 migration, and
     * shopping_lists also carries items_policy, which defaults to 'all' from 5→6.
     */
    abstract fun shoppingListDao(): ShoppingListDao
    abstract fun shoppingListMemberDao(): ShoppingListMemberDao
    abstract fun shoppingListItemDao(): ShoppingListItemDao
}
