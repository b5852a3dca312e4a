package com.velvoza.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.velvoza.app.data.local.dao.FriendDao
import com.velvoza.app.data.local.dao.FriendDao_Impl
import com.velvoza.app.data.local.dao.FriendTransactionDao
import com.velvoza.app.data.local.dao.FriendTransactionDao_Impl
import com.velvoza.app.data.local.dao.GroupDao
import com.velvoza.app.data.local.dao.GroupDao_Impl
import com.velvoza.app.data.local.dao.GroupMemberDao
import com.velvoza.app.data.local.dao.GroupMemberDao_Impl
import com.velvoza.app.data.local.dao.GroupTransactionDao
import com.velvoza.app.data.local.dao.GroupTransactionDao_Impl
import com.velvoza.app.data.local.dao.GroupTransactionParticipantDao
import com.velvoza.app.data.local.dao.GroupTransactionParticipantDao_Impl
import com.velvoza.app.data.local.dao.NotificationDao
import com.velvoza.app.data.local.dao.NotificationDao_Impl
import com.velvoza.app.data.local.dao.OutboxDao
import com.velvoza.app.data.local.dao.OutboxDao_Impl
import com.velvoza.app.data.local.dao.ProfileDao
import com.velvoza.app.data.local.dao.ProfileDao_Impl
import com.velvoza.app.data.local.dao.ShoppingListDao
import com.velvoza.app.data.local.dao.ShoppingListDao_Impl
import com.velvoza.app.data.local.dao.ShoppingListItemDao
import com.velvoza.app.data.local.dao.ShoppingListItemDao_Impl
import com.velvoza.app.data.local.dao.ShoppingListMemberDao
import com.velvoza.app.data.local.dao.ShoppingListMemberDao_Impl

import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class VelvozaDb_Impl : VelvozaDb() {
  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDao_Impl(this)
  }

  private val _friendDao: Lazy<FriendDao> = lazy {
    FriendDao_Impl(this)
  }

  private val _friendTransactionDao: Lazy<FriendTransactionDao> = lazy {
    FriendTransactionDao_Impl(this)
  }

  private val _groupDao: Lazy<GroupDao> = lazy {
    GroupDao_Impl(this)
  }

  private val _groupMemberDao: Lazy<GroupMemberDao> = lazy {
    GroupMemberDao_Impl(this)
  }

  private val _groupTransactionDao: Lazy<GroupTransactionDao> = lazy {
    GroupTransactionDao_Impl(this)
  }

  private val _groupTransactionParticipantDao: Lazy<GroupTransactionParticipantDao> = lazy {
    GroupTransactionParticipantDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  private val _outboxDao: Lazy<OutboxDao> = lazy {
    OutboxDao_Impl(this)
  }

  private val _shoppingListDao: Lazy<ShoppingListDao> = lazy {
    ShoppingListDao_Impl(this)
  }

  private val _shoppingListMemberDao: Lazy<ShoppingListMemberDao> = lazy {
    ShoppingListMemberDao_Impl(this)
  }

  private val _shoppingListItemDao: Lazy<ShoppingListItemDao> = lazy {
    ShoppingListItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10,
        "5b23a2a9f0b74c9f793e409113c08679", "c4295d1d04d2615a6ef9d85c716030f8") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` TEXT NOT NULL, `username` TEXT, `display_name` TEXT, `notification_prefs` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friends` (`id` TEXT NOT NULL, `owner_id` TEXT NOT NULL, `name` TEXT NOT NULL, `alias` TEXT, `email` TEXT, `relationship` TEXT, `status` TEXT NOT NULL, `linked_profile_id` TEXT, `source_member_id` TEXT, `archived` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_friends_owner_id` ON `friends` (`owner_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `friend_transactions` (`id` TEXT NOT NULL, `owner_id` TEXT NOT NULL, `friend_id` TEXT NOT NULL, `amount_minor` INTEGER NOT NULL, `description` TEXT, `category` TEXT, `note` TEXT, `total_amount_minor` INTEGER, `split_type` TEXT, `paid_by_owner` INTEGER, `occurred_on` TEXT NOT NULL, `settled` INTEGER NOT NULL, `settled_at` TEXT, `settled_amount_minor` INTEGER NOT NULL, `created_at` TEXT, `origin_group_id` TEXT, `origin_group_transaction_id` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_friend_transactions_friend_id` ON `friend_transactions` (`friend_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_friend_transactions_owner_id` ON `friend_transactions` (`owner_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT, `currency` TEXT NOT NULL, `allow_all_edit` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `created_by` TEXT, `created_at` TEXT, `allow_add_members` INTEGER NOT NULL, `allow_add_expenses` INTEGER NOT NULL, `allow_edit` INTEGER NOT NULL, `allow_delete` INTEGER NOT NULL, `is_example` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `group_members` (`id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `friend_id` TEXT, `profile_id` TEXT, `display_name` TEXT, `removed_at` TEXT, `removal_reason` TEXT, `archived_at` TEXT, `muted` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_members_group_id` ON `group_members` (`group_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `group_transactions` (`id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `description` TEXT, `category` TEXT, `payer_member_id` TEXT, `total_amount_minor` INTEGER NOT NULL, `split_type` TEXT, `note` TEXT, `occurred_on` TEXT NOT NULL, `created_at` TEXT, `created_by` TEXT, `kind` TEXT NOT NULL, `settlement_status` TEXT, `confirmed_at` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_transactions_group_id` ON `group_transactions` (`group_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `group_transaction_participants` (`id` TEXT NOT NULL, `transaction_id` TEXT NOT NULL, `member_id` TEXT NOT NULL, `share_minor` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_group_transaction_participants_transaction_id` ON `group_transaction_participants` (`transaction_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`id` TEXT NOT NULL, `owner_id` TEXT NOT NULL, `type` TEXT, `actor_profile_id` TEXT, `actor_name` TEXT, `transaction_id` TEXT, `settlement_tx_id` TEXT, `group_id` TEXT, `friend_id` TEXT, `amount_minor` INTEGER, `category` TEXT, `description` TEXT, `occurred_on` TEXT, `payment_url` TEXT, `claimed_at` INTEGER, `is_read` INTEGER NOT NULL, `created_at` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_notifications_owner_id` ON `notifications` (`owner_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbox` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `status` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `entity_type` TEXT, `entity_id` TEXT, `operation` TEXT, `payload_json` TEXT, `rpc_name` TEXT, `params_json` TEXT, `attempts` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_status` ON `outbox` (`status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_entity_id` ON `outbox` (`entity_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shopping_lists` (`id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `name` TEXT, `status` TEXT NOT NULL, `items_policy` TEXT NOT NULL, `created_by` TEXT, `transaction_id` TEXT, `created_at` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_lists_group_id` ON `shopping_lists` (`group_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shopping_list_members` (`id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `member_id` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_list_members_list_id` ON `shopping_list_members` (`list_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shopping_list_items` (`id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `text` TEXT, `added_by_member_id` TEXT, `checked` INTEGER NOT NULL, `created_at` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_list_items_list_id` ON `shopping_list_items` (`list_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b23a2a9f0b74c9f793e409113c08679')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `friends`")
        connection.execSQL("DROP TABLE IF EXISTS `friend_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `groups`")
        connection.execSQL("DROP TABLE IF EXISTS `group_members`")
        connection.execSQL("DROP TABLE IF EXISTS `group_transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `group_transaction_participants`")
        connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        connection.execSQL("DROP TABLE IF EXISTS `outbox`")
        connection.execSQL("DROP TABLE IF EXISTS `shopping_lists`")
        connection.execSQL("DROP TABLE IF EXISTS `shopping_list_members`")
        connection.execSQL("DROP TABLE IF EXISTS `shopping_list_items`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProfiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("username", TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("display_name", TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("notification_prefs", TableInfo.Column("notification_prefs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles, _indicesProfiles)
        val _existingProfiles: TableInfo = TableInfo.read(connection, "profiles")
        if (!_infoProfiles.equals(_existingProfiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |profiles(com.velvoza.app.data.local.entity.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfiles + """
              |
              | Found:
              |""".trimMargin() + _existingProfiles)
        }
        val _columnsFriends: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFriends.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("owner_id", TableInfo.Column("owner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("alias", TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("email", TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("relationship", TableInfo.Column("relationship", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("linked_profile_id", TableInfo.Column("linked_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("source_member_id", TableInfo.Column("source_member_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriends.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFriends: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFriends: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFriends.add(TableInfo.Index("index_friends_owner_id", false, listOf("owner_id"), listOf("ASC")))
        val _infoFriends: TableInfo = TableInfo("friends", _columnsFriends, _foreignKeysFriends, _indicesFriends)
        val _existingFriends: TableInfo = TableInfo.read(connection, "friends")
        if (!_infoFriends.equals(_existingFriends)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |friends(com.velvoza.app.data.local.entity.FriendEntity).
              | Expected:
              |""".trimMargin() + _infoFriends + """
              |
              | Found:
              |""".trimMargin() + _existingFriends)
        }
        val _columnsFriendTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFriendTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("owner_id", TableInfo.Column("owner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("friend_id", TableInfo.Column("friend_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("amount_minor", TableInfo.Column("amount_minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("total_amount_minor", TableInfo.Column("total_amount_minor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("split_type", TableInfo.Column("split_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("paid_by_owner", TableInfo.Column("paid_by_owner", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("occurred_on", TableInfo.Column("occurred_on", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("settled", TableInfo.Column("settled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("settled_at", TableInfo.Column("settled_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("settled_amount_minor", TableInfo.Column("settled_amount_minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("origin_group_id", TableInfo.Column("origin_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("origin_group_transaction_id", TableInfo.Column("origin_group_transaction_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFriendTransactions.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFriendTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFriendTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFriendTransactions.add(TableInfo.Index("index_friend_transactions_friend_id", false, listOf("friend_id"), listOf("ASC")))
        _indicesFriendTransactions.add(TableInfo.Index("index_friend_transactions_owner_id", false, listOf("owner_id"), listOf("ASC")))
        val _infoFriendTransactions: TableInfo = TableInfo("friend_transactions", _columnsFriendTransactions, _foreignKeysFriendTransactions, _indicesFriendTransactions)
        val _existingFriendTransactions: TableInfo = TableInfo.read(connection, "friend_transactions")
        if (!_infoFriendTransactions.equals(_existingFriendTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |friend_transactions(com.velvoza.app.data.local.entity.FriendTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoFriendTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingFriendTransactions)
        }
        val _columnsGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroups.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("allow_all_edit", TableInfo.Column("allow_all_edit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("archived", TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("created_by", TableInfo.Column("created_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("allow_add_members", TableInfo.Column("allow_add_members", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("allow_add_expenses", TableInfo.Column("allow_add_expenses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("allow_edit", TableInfo.Column("allow_edit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("allow_delete", TableInfo.Column("allow_delete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("is_example", TableInfo.Column("is_example", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroups.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroups: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGroups: TableInfo = TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups)
        val _existingGroups: TableInfo = TableInfo.read(connection, "groups")
        if (!_infoGroups.equals(_existingGroups)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |groups(com.velvoza.app.data.local.entity.GroupEntity).
              | Expected:
              |""".trimMargin() + _infoGroups + """
              |
              | Found:
              |""".trimMargin() + _existingGroups)
        }
        val _columnsGroupMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroupMembers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("group_id", TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("friend_id", TableInfo.Column("friend_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("profile_id", TableInfo.Column("profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("display_name", TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("removed_at", TableInfo.Column("removed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("removal_reason", TableInfo.Column("removal_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("archived_at", TableInfo.Column("archived_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("muted", TableInfo.Column("muted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupMembers.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroupMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroupMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGroupMembers.add(TableInfo.Index("index_group_members_group_id", false, listOf("group_id"), listOf("ASC")))
        val _infoGroupMembers: TableInfo = TableInfo("group_members", _columnsGroupMembers, _foreignKeysGroupMembers, _indicesGroupMembers)
        val _existingGroupMembers: TableInfo = TableInfo.read(connection, "group_members")
        if (!_infoGroupMembers.equals(_existingGroupMembers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |group_members(com.velvoza.app.data.local.entity.GroupMemberEntity).
              | Expected:
              |""".trimMargin() + _infoGroupMembers + """
              |
              | Found:
              |""".trimMargin() + _existingGroupMembers)
        }
        val _columnsGroupTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroupTransactions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("group_id", TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("payer_member_id", TableInfo.Column("payer_member_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("total_amount_minor", TableInfo.Column("total_amount_minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("split_type", TableInfo.Column("split_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("occurred_on", TableInfo.Column("occurred_on", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("created_by", TableInfo.Column("created_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("settlement_status", TableInfo.Column("settlement_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("confirmed_at", TableInfo.Column("confirmed_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactions.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroupTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroupTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGroupTransactions.add(TableInfo.Index("index_group_transactions_group_id", false, listOf("group_id"), listOf("ASC")))
        val _infoGroupTransactions: TableInfo = TableInfo("group_transactions", _columnsGroupTransactions, _foreignKeysGroupTransactions, _indicesGroupTransactions)
        val _existingGroupTransactions: TableInfo = TableInfo.read(connection, "group_transactions")
        if (!_infoGroupTransactions.equals(_existingGroupTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |group_transactions(com.velvoza.app.data.local.entity.GroupTransactionEntity).
              | Expected:
              |""".trimMargin() + _infoGroupTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingGroupTransactions)
        }
        val _columnsGroupTransactionParticipants: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGroupTransactionParticipants.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactionParticipants.put("transaction_id", TableInfo.Column("transaction_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactionParticipants.put("member_id", TableInfo.Column("member_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactionParticipants.put("share_minor", TableInfo.Column("share_minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactionParticipants.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGroupTransactionParticipants.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGroupTransactionParticipants: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGroupTransactionParticipants: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesGroupTransactionParticipants.add(TableInfo.Index("index_group_transaction_participants_transaction_id", false, listOf("transaction_id"), listOf("ASC")))
        val _infoGroupTransactionParticipants: TableInfo = TableInfo("group_transaction_participants", _columnsGroupTransactionParticipants, _foreignKeysGroupTransactionParticipants, _indicesGroupTransactionParticipants)
        val _existingGroupTransactionParticipants: TableInfo = TableInfo.read(connection, "group_transaction_participants")
        if (!_infoGroupTransactionParticipants.equals(_existingGroupTransactionParticipants)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |group_transaction_participants(com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity).
              | Expected:
              |""".trimMargin() + _infoGroupTransactionParticipants + """
              |
              | Found:
              |""".trimMargin() + _existingGroupTransactionParticipants)
        }
        val _columnsNotifications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotifications.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("owner_id", TableInfo.Column("owner_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("actor_profile_id", TableInfo.Column("actor_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("actor_name", TableInfo.Column("actor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("transaction_id", TableInfo.Column("transaction_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("settlement_tx_id", TableInfo.Column("settlement_tx_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("group_id", TableInfo.Column("group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("friend_id", TableInfo.Column("friend_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("amount_minor", TableInfo.Column("amount_minor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("occurred_on", TableInfo.Column("occurred_on", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("payment_url", TableInfo.Column("payment_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("claimed_at", TableInfo.Column("claimed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("is_read", TableInfo.Column("is_read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("created_at", TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotifications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNotifications.add(TableInfo.Index("index_notifications_owner_id", false, listOf("owner_id"), listOf("ASC")))
        val _infoNotifications: TableInfo = TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications)
        val _existingNotifications: TableInfo = TableInfo.read(connection, "notifications")
        if (!_infoNotifications.equals(_existingNotifications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notifications(com.velvoza.app.data.local.entity.NotificationEntity).
              | Expected:
              |""".trimMargin() + _infoNotifications + """
              |
              | Found:
              |""".trimMargin() + _existingNotifications)
        }
        val _columnsOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOutbox.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("entity_type", TableInfo.Column("entity_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("entity_id", TableInfo.Column("entity_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("operation", TableInfo.Column("operation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("payload_json", TableInfo.Column("payload_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("rpc_name", TableInfo.Column("rpc_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("params_json", TableInfo.Column("params_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutbox.add(TableInfo.Index("index_outbox_status", false, listOf("status"), listOf("ASC")))
        _indicesOutbox.add(TableInfo.Index("index_outbox_entity_id", false, listOf("entity_id"), listOf("ASC")))
        val _infoOutbox: TableInfo = TableInfo("outbox", _columnsOutbox, _foreignKeysOutbox, _indicesOutbox)
        val _existingOutbox: TableInfo = TableInfo.read(connection, "outbox")
        if (!_infoOutbox.equals(_existingOutbox)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |outbox(com.velvoza.app.data.local.entity.OutboxEntity).
              | Expected:
              |""".trimMargin() + _infoOutbox + """
              |
              | Found:
              |""".trimMargin() + _existingOutbox)
        }
        val _columnsShoppingLists: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShoppingLists.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("group_id", TableInfo.Column("group_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("items_policy", TableInfo.Column("items_policy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("created_by", TableInfo.Column("created_by", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("transaction_id", TableInfo.Column("transaction_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingLists.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShoppingLists: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShoppingLists: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesShoppingLists.add(TableInfo.Index("index_shopping_lists_group_id", false, listOf("group_id"), listOf("ASC")))
        val _infoShoppingLists: TableInfo = TableInfo("shopping_lists", _columnsShoppingLists, _foreignKeysShoppingLists, _indicesShoppingLists)
        val _existingShoppingLists: TableInfo = TableInfo.read(connection, "shopping_lists")
        if (!_infoShoppingLists.equals(_existingShoppingLists)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shopping_lists(com.velvoza.app.data.local.entity.ShoppingListEntity).
              | Expected:
              |""".trimMargin() + _infoShoppingLists + """
              |
              | Found:
              |""".trimMargin() + _existingShoppingLists)
        }
        val _columnsShoppingListMembers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShoppingListMembers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListMembers.put("list_id", TableInfo.Column("list_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListMembers.put("member_id", TableInfo.Column("member_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListMembers.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListMembers.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShoppingListMembers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShoppingListMembers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesShoppingListMembers.add(TableInfo.Index("index_shopping_list_members_list_id", false, listOf("list_id"), listOf("ASC")))
        val _infoShoppingListMembers: TableInfo = TableInfo("shopping_list_members", _columnsShoppingListMembers, _foreignKeysShoppingListMembers, _indicesShoppingListMembers)
        val _existingShoppingListMembers: TableInfo = TableInfo.read(connection, "shopping_list_members")
        if (!_infoShoppingListMembers.equals(_existingShoppingListMembers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shopping_list_members(com.velvoza.app.data.local.entity.ShoppingListMemberEntity).
              | Expected:
              |""".trimMargin() + _infoShoppingListMembers + """
              |
              | Found:
              |""".trimMargin() + _existingShoppingListMembers)
        }
        val _columnsShoppingListItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsShoppingListItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("list_id", TableInfo.Column("list_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("text", TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("added_by_member_id", TableInfo.Column("added_by_member_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("created_at", TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShoppingListItems.put("deleted_at", TableInfo.Column("deleted_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShoppingListItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShoppingListItems: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesShoppingListItems.add(TableInfo.Index("index_shopping_list_items_list_id", false, listOf("list_id"), listOf("ASC")))
        val _infoShoppingListItems: TableInfo = TableInfo("shopping_list_items", _columnsShoppingListItems, _foreignKeysShoppingListItems, _indicesShoppingListItems)
        val _existingShoppingListItems: TableInfo = TableInfo.read(connection, "shopping_list_items")
        if (!_infoShoppingListItems.equals(_existingShoppingListItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shopping_list_items(com.velvoza.app.data.local.entity.ShoppingListItemEntity).
              | Expected:
              |""".trimMargin() + _infoShoppingListItems + """
              |
              | Found:
              |""".trimMargin() + _existingShoppingListItems)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles", "friends", "friend_transactions", "groups", "group_members", "group_transactions", "group_transaction_participants", "notifications", "outbox", "shopping_lists", "shopping_list_members", "shopping_list_items")
  }

  public override fun clearAllTables() {
    super.performClear(false, "profiles", "friends", "friend_transactions", "groups", "group_members", "group_transactions", "group_transaction_participants", "notifications", "outbox", "shopping_lists", "shopping_list_members", "shopping_list_items")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProfileDao::class, ProfileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FriendDao::class, FriendDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FriendTransactionDao::class, FriendTransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupDao::class, GroupDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupMemberDao::class, GroupMemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupTransactionDao::class, GroupTransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(GroupTransactionParticipantDao::class,
        GroupTransactionParticipantDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OutboxDao::class, OutboxDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShoppingListDao::class, ShoppingListDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShoppingListMemberDao::class,
        ShoppingListMemberDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ShoppingListItemDao::class,
        ShoppingListItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun profileDao(): ProfileDao = _profileDao.value

  public override fun friendDao(): FriendDao = _friendDao.value

  public override fun friendTransactionDao(): FriendTransactionDao = _friendTransactionDao.value

  public override fun groupDao(): GroupDao = _groupDao.value

  public override fun groupMemberDao(): GroupMemberDao = _groupMemberDao.value

  public override fun groupTransactionDao(): GroupTransactionDao = _groupTransactionDao.value

  public override fun groupTransactionParticipantDao(): GroupTransactionParticipantDao = _groupTransactionParticipantDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value

  public override fun outboxDao(): OutboxDao = _outboxDao.value

  public override fun shoppingListDao(): ShoppingListDao = _shoppingListDao.value

  public override fun shoppingListMemberDao(): ShoppingListMemberDao = _shoppingListMemberDao.value

  public override fun shoppingListItemDao(): ShoppingListItemDao = _shoppingListItemDao.value
}
