package com.velvoza.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.velvoza.app.data.local.entity.GroupMemberEntity

import javax.`annotation`.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class GroupMemberDao_Impl(
  __db: RoomDatabase,
) : GroupMemberDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfGroupMemberEntity: EntityUpsertAdapter<GroupMemberEntity>

  init {
    this.__db = __db
    // Upsert: tries the insert first, then the update by id if the row already exists.
    this.__upsertAdapterOfGroupMemberEntity = EntityUpsertAdapter<GroupMemberEntity>(object :
        EntityInsertAdapter<GroupMemberEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `group_members` (`id`,`group_id`,`friend_id`,`profile_id`,`display_name`,`removed_at`,`removal_reason`,`archived_at`,`muted`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupMemberEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        val _tmpFriendId: String? = entity.friendId
        if (_tmpFriendId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpFriendId)
        }
        val _tmpProfileId: String? = entity.profileId
        if (_tmpProfileId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpProfileId)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDisplayName)
        }
        val _tmpRemovedAt: String? = entity.removedAt
        if (_tmpRemovedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRemovedAt)
        }
        val _tmpRemovalReason: String? = entity.removalReason
        if (_tmpRemovalReason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRemovalReason)
        }
        val _tmpArchivedAt: String? = entity.archivedAt
        if (_tmpArchivedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpArchivedAt)
        }
        val _tmp: Int = if (entity.muted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDeletedAt)
        }
      }
    }
    , object : EntityDeleteOrUpdateAdapter<GroupMemberEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `group_members` SET `id` = ?,`group_id` = ?,`friend_id` = ?,`profile_id` = ?,`display_name` = ?,`removed_at` = ?,`removal_reason` = ?,`archived_at` = ?,`muted` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroupMemberEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        val _tmpFriendId: String? = entity.friendId
        if (_tmpFriendId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpFriendId)
        }
        val _tmpProfileId: String? = entity.profileId
        if (_tmpProfileId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpProfileId)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDisplayName)
        }
        val _tmpRemovedAt: String? = entity.removedAt
        if (_tmpRemovedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRemovedAt)
        }
        val _tmpRemovalReason: String? = entity.removalReason
        if (_tmpRemovalReason == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpRemovalReason)
        }
        val _tmpArchivedAt: String? = entity.archivedAt
        if (_tmpArchivedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpArchivedAt)
        }
        val _tmp: Int = if (entity.muted) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpDeletedAt)
        }
        statement.bindText(12, entity.id)
      }
    }
    )
  }

  public override suspend fun upsert(member: GroupMemberEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfGroupMemberEntity.upsert(_connection, member)
  }

  public override suspend fun upsertAll(members: List<GroupMemberEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfGroupMemberEntity.upsert(_connection, members)
      }

  public override suspend fun getById(id: String): GroupMemberEntity? {
    val _sql: String = "SELECT * FROM group_members WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfRemovedAt: Int = getColumnIndexOrThrow(_stmt, "removed_at")
        val _columnIndexOfRemovalReason: Int = getColumnIndexOrThrow(_stmt, "removal_reason")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archived_at")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: GroupMemberEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpProfileId: String?
          if (_stmt.isNull(_columnIndexOfProfileId)) {
            _tmpProfileId = null
          } else {
            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpRemovedAt: String?
          if (_stmt.isNull(_columnIndexOfRemovedAt)) {
            _tmpRemovedAt = null
          } else {
            _tmpRemovedAt = _stmt.getText(_columnIndexOfRemovedAt)
          }
          val _tmpRemovalReason: String?
          if (_stmt.isNull(_columnIndexOfRemovalReason)) {
            _tmpRemovalReason = null
          } else {
            _tmpRemovalReason = _stmt.getText(_columnIndexOfRemovalReason)
          }
          val _tmpArchivedAt: String?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getText(_columnIndexOfArchivedAt)
          }
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              GroupMemberEntity(_tmpId,_tmpGroupId,_tmpFriendId,_tmpProfileId,_tmpDisplayName,_tmpRemovedAt,_tmpRemovalReason,_tmpArchivedAt,_tmpMuted,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeIds(groupId: String): List<String> {
    val _sql: String = "SELECT id FROM group_members WHERE group_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun allActiveIds(): List<String> {
    val _sql: String = "SELECT id FROM group_members WHERE deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAllMembers(): Flow<List<GroupMemberEntity>> {
    val _sql: String = "SELECT * FROM group_members WHERE deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfRemovedAt: Int = getColumnIndexOrThrow(_stmt, "removed_at")
        val _columnIndexOfRemovalReason: Int = getColumnIndexOrThrow(_stmt, "removal_reason")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archived_at")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpProfileId: String?
          if (_stmt.isNull(_columnIndexOfProfileId)) {
            _tmpProfileId = null
          } else {
            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpRemovedAt: String?
          if (_stmt.isNull(_columnIndexOfRemovedAt)) {
            _tmpRemovedAt = null
          } else {
            _tmpRemovedAt = _stmt.getText(_columnIndexOfRemovedAt)
          }
          val _tmpRemovalReason: String?
          if (_stmt.isNull(_columnIndexOfRemovalReason)) {
            _tmpRemovalReason = null
          } else {
            _tmpRemovalReason = _stmt.getText(_columnIndexOfRemovalReason)
          }
          val _tmpArchivedAt: String?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getText(_columnIndexOfArchivedAt)
          }
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupMemberEntity(_tmpId,_tmpGroupId,_tmpFriendId,_tmpProfileId,_tmpDisplayName,_tmpRemovedAt,_tmpRemovalReason,_tmpArchivedAt,_tmpMuted,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun memberByProfile(groupId: String, profileId: String):
      GroupMemberEntity? {
    val _sql: String =
        "SELECT * FROM group_members WHERE group_id = ? AND profile_id = ? AND deleted_at IS NULL AND removed_at IS NULL LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfRemovedAt: Int = getColumnIndexOrThrow(_stmt, "removed_at")
        val _columnIndexOfRemovalReason: Int = getColumnIndexOrThrow(_stmt, "removal_reason")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archived_at")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: GroupMemberEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpProfileId: String?
          if (_stmt.isNull(_columnIndexOfProfileId)) {
            _tmpProfileId = null
          } else {
            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpRemovedAt: String?
          if (_stmt.isNull(_columnIndexOfRemovedAt)) {
            _tmpRemovedAt = null
          } else {
            _tmpRemovedAt = _stmt.getText(_columnIndexOfRemovedAt)
          }
          val _tmpRemovalReason: String?
          if (_stmt.isNull(_columnIndexOfRemovalReason)) {
            _tmpRemovalReason = null
          } else {
            _tmpRemovalReason = _stmt.getText(_columnIndexOfRemovalReason)
          }
          val _tmpArchivedAt: String?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getText(_columnIndexOfArchivedAt)
          }
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result =
              GroupMemberEntity(_tmpId,_tmpGroupId,_tmpFriendId,_tmpProfileId,_tmpDisplayName,_tmpRemovedAt,_tmpRemovalReason,_tmpArchivedAt,_tmpMuted,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeGroupMembers(groupId: String): Flow<List<GroupMemberEntity>> {
    val _sql: String = "SELECT * FROM group_members WHERE group_id = ? AND deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfRemovedAt: Int = getColumnIndexOrThrow(_stmt, "removed_at")
        val _columnIndexOfRemovalReason: Int = getColumnIndexOrThrow(_stmt, "removal_reason")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archived_at")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpProfileId: String?
          if (_stmt.isNull(_columnIndexOfProfileId)) {
            _tmpProfileId = null
          } else {
            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpRemovedAt: String?
          if (_stmt.isNull(_columnIndexOfRemovedAt)) {
            _tmpRemovedAt = null
          } else {
            _tmpRemovedAt = _stmt.getText(_columnIndexOfRemovedAt)
          }
          val _tmpRemovalReason: String?
          if (_stmt.isNull(_columnIndexOfRemovalReason)) {
            _tmpRemovalReason = null
          } else {
            _tmpRemovalReason = _stmt.getText(_columnIndexOfRemovalReason)
          }
          val _tmpArchivedAt: String?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getText(_columnIndexOfArchivedAt)
          }
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupMemberEntity(_tmpId,_tmpGroupId,_tmpFriendId,_tmpProfileId,_tmpDisplayName,_tmpRemovedAt,_tmpRemovalReason,_tmpArchivedAt,_tmpMuted,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActiveGroupMembers(groupId: String): Flow<List<GroupMemberEntity>> {
    val _sql: String =
        "SELECT * FROM group_members WHERE group_id = ? AND deleted_at IS NULL AND removed_at IS NULL"
    return createFlow(__db, false, arrayOf("group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profile_id")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfRemovedAt: Int = getColumnIndexOrThrow(_stmt, "removed_at")
        val _columnIndexOfRemovalReason: Int = getColumnIndexOrThrow(_stmt, "removal_reason")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archived_at")
        val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpProfileId: String?
          if (_stmt.isNull(_columnIndexOfProfileId)) {
            _tmpProfileId = null
          } else {
            _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpRemovedAt: String?
          if (_stmt.isNull(_columnIndexOfRemovedAt)) {
            _tmpRemovedAt = null
          } else {
            _tmpRemovedAt = _stmt.getText(_columnIndexOfRemovedAt)
          }
          val _tmpRemovalReason: String?
          if (_stmt.isNull(_columnIndexOfRemovalReason)) {
            _tmpRemovalReason = null
          } else {
            _tmpRemovalReason = _stmt.getText(_columnIndexOfRemovalReason)
          }
          val _tmpArchivedAt: String?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmpArchivedAt = null
          } else {
            _tmpArchivedAt = _stmt.getText(_columnIndexOfArchivedAt)
          }
          val _tmpMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMuted).toInt()
          _tmpMuted = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupMemberEntity(_tmpId,_tmpGroupId,_tmpFriendId,_tmpProfileId,_tmpDisplayName,_tmpRemovedAt,_tmpRemovalReason,_tmpArchivedAt,_tmpMuted,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun tombstone(id: String, ts: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE group_members SET deleted_at = ?, updated_at = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
