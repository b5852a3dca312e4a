/*
 * Persists friend records in the SQLite table `friends` through Room and reads them back as
 * FriendEntity values. Every write goes through one upsert adapter that runs its INSERT and, on a
 * uniqueness conflict, runs its UPDATE instead; both statements bind the same twelve columns in
 * the same order. Reads prepare a statement on a connection from the RoomDatabase, look up each
 * column by name, copy the row into a FriendEntity and close the statement in a finally block.
 * Deletion is soft: tombstone stamps deleted_at, most reads then filter on deleted_at IS NULL, and
 * the Flow-returning queries re-run whenever Room sees the `friends` table change.
 */
package com.velvoza.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.velvoza.app.data.local.entity.FriendEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class FriendDao_Impl(
  __db: RoomDatabase,
) : FriendDao {
  /**
   * Database shared by every query and write below; it hands out the connections and drives the
   * table invalidation that the observe* flows depend on.
   */
  private val __db: RoomDatabase

  /**
   * The single write path for friend rows: upsert and upsertAll both use it, so any new column
   * must be added to both the INSERT and the UPDATE half below.
   */
  private val __upsertAdapterOfFriendEntity: EntityUpsertAdapter<FriendEntity>
  init {
    this.__db = __db
    // The first adapter supplies the INSERT that is tried first; the second supplies the UPDATE
    // that Room's upsert adapter falls back to when the insert hits a uniqueness conflict.
    this.__upsertAdapterOfFriendEntity = EntityUpsertAdapter<FriendEntity>(object : EntityInsertAdapter<FriendEntity>() {
      // Placeholder positions 1 to 12 follow this column list exactly, and bind() below fills them
      // in the same order, so reordering columns here without changing the bind indexes would
      // store values in the wrong columns.
      protected override fun createQuery(): String = "INSERT INTO `friends` (`id`,`owner_id`,`name`,`alias`,`email`,`relationship`,`status`,`linked_profile_id`,`source_member_id`,`archived`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // id, ownerId, name, status and updatedAt are bound directly because they are non-null on
      // the entity; each nullable field is checked first and bound as SQL NULL when absent, since
      // bindText and bindLong take non-null values.
      protected override fun bind(statement: SQLiteStatement, entity: FriendEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        statement.bindText(3, entity.name)
        val _tmpAlias: String? = entity.alias
        if (_tmpAlias == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAlias)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEmail)
        }
        val _tmpRelationship: String? = entity.relationship
        if (_tmpRelationship == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRelationship)
        }
        statement.bindText(7, entity.status)
        val _tmpLinkedProfileId: String? = entity.linkedProfileId
        if (_tmpLinkedProfileId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLinkedProfileId)
        }
        val _tmpSourceMemberId: String? = entity.sourceMemberId
        if (_tmpSourceMemberId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSourceMemberId)
        }
        // The Boolean is stored as an integer: true is written as 1 and false as 0, which is what
        // the archived = 0 and archived = 1 filters in the observe queries match.
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.updatedAt)
        // A null deletedAt is written as NULL, so upserting an entity whose deletedAt is null over
        // a tombstoned row makes it visible again to the deleted_at IS NULL queries.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<FriendEntity>() {
      // Thirteen placeholders: 1 to 12 mirror the INSERT's column order and the 13th is the id
      // used in the WHERE clause to pick the row to overwrite.
      protected override fun createQuery(): String = "UPDATE `friends` SET `id` = ?,`owner_id` = ?,`name` = ?,`alias` = ?,`email` = ?,`relationship` = ?,`status` = ?,`linked_profile_id` = ?,`source_member_id` = ?,`archived` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Same binding as the insert adapter for positions 1 to 12; any change to one bind block has
      // to be made in the other as well, or inserts and updates will store fields differently.
      protected override fun bind(statement: SQLiteStatement, entity: FriendEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        statement.bindText(3, entity.name)
        val _tmpAlias: String? = entity.alias
        if (_tmpAlias == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAlias)
        }
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEmail)
        }
        val _tmpRelationship: String? = entity.relationship
        if (_tmpRelationship == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRelationship)
        }
        statement.bindText(7, entity.status)
        val _tmpLinkedProfileId: String? = entity.linkedProfileId
        if (_tmpLinkedProfileId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLinkedProfileId)
        }
        val _tmpSourceMemberId: String? = entity.sourceMemberId
        if (_tmpSourceMemberId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSourceMemberId)
        }
        val _tmp: Int = if (entity.archived) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.updatedAt)
        // As in the insert path, a null deletedAt clears any existing tombstone on update, because
        // every column including deleted_at is overwritten.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpDeletedAt)
        }
        // The id is bound a second time for the WHERE clause; since position 1 sets id to the same
        // value, the update never changes a row's key.
        statement.bindText(13, entity.id)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction (the false, true arguments), so the
   * insert-or-update pair for one friend is applied as one unit.
   */
  public override suspend fun upsert(friend: FriendEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFriendEntity.upsert(_connection, friend)
  }

  /**
   * The whole list is written in a single transaction, each element taking the insert-then-update
   * path on its own; an empty list writes nothing.
   */
  public override suspend fun upsertAll(friends: List<FriendEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFriendEntity.upsert(_connection, friends)
  }

  /**
   * Unlike observeFriend, this lookup does not filter on deleted_at, so a tombstoned friend is
   * still returned with its deletedAt set; callers that must hide deleted rows have to check that
   * field.
   */
  public override suspend fun getById(id: String): FriendEntity? {
    val _sql: String = "SELECT * FROM friends WHERE id = ?"
    // Read-only and outside a transaction (the true, false arguments); the lambda's return value
    // becomes the function's result.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Columns are resolved by name because the query uses SELECT *; if a column is missing
        // from the table, this throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLinkedProfileId: Int = getColumnIndexOrThrow(_stmt, "linked_profile_id")
        val _columnIndexOfSourceMemberId: Int = getColumnIndexOrThrow(_stmt, "source_member_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: FriendEntity?
        if (_stmt.step()) {
          val _tmpId: String
          // Non-null columns are read without an isNull check; the nullable ones below use isNull
          // first so that SQL NULL becomes Kotlin null instead of being read as text.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpRelationship: String?
          if (_stmt.isNull(_columnIndexOfRelationship)) {
            _tmpRelationship = null
          } else {
            _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLinkedProfileId: String?
          if (_stmt.isNull(_columnIndexOfLinkedProfileId)) {
            _tmpLinkedProfileId = null
          } else {
            _tmpLinkedProfileId = _stmt.getText(_columnIndexOfLinkedProfileId)
          }
          val _tmpSourceMemberId: String?
          if (_stmt.isNull(_columnIndexOfSourceMemberId)) {
            _tmpSourceMemberId = null
          } else {
            _tmpSourceMemberId = _stmt.getText(_columnIndexOfSourceMemberId)
          }
          val _tmpArchived: Boolean
          val _tmp: Int
          // Any nonzero stored value counts as archived: 1 gives true, 0 gives false, and a stray
          // 2 would also give true.
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = FriendEntity(_tmpId,_tmpOwnerId,_tmpName,_tmpAlias,_tmpEmail,_tmpRelationship,_tmpStatus,_tmpLinkedProfileId,_tmpSourceMemberId,_tmpArchived,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        // The statement is closed in the finally block below even on this return path, and also
        // when a column lookup or read throws.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of every non-deleted friend of one owner, archived ones included, in whatever
   * order SQLite yields them; an owner with no rows gives an empty list.
   */
  public override suspend fun activeIdsForOwner(ownerId: String): List<String> {
    val _sql: String = "SELECT id FROM friends WHERE owner_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is used directly because the query selects only the id column, so no name
          // lookup is needed.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the friend while it exists and is not tombstoned, and emits null once tombstone runs or
   * if the id never existed; the flow stays open and re-queries on later changes.
   */
  public override fun observeFriend(id: String): Flow<FriendEntity?> {
    val _sql: String = "SELECT * FROM friends WHERE id = ? AND deleted_at IS NULL"
    // The false means the query is not wrapped in a transaction; listing "friends" makes Room
    // re-run this lambda whenever that table is invalidated, even by writes to unrelated rows.
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLinkedProfileId: Int = getColumnIndexOrThrow(_stmt, "linked_profile_id")
        val _columnIndexOfSourceMemberId: Int = getColumnIndexOrThrow(_stmt, "source_member_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: FriendEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpRelationship: String?
          if (_stmt.isNull(_columnIndexOfRelationship)) {
            _tmpRelationship = null
          } else {
            _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLinkedProfileId: String?
          if (_stmt.isNull(_columnIndexOfLinkedProfileId)) {
            _tmpLinkedProfileId = null
          } else {
            _tmpLinkedProfileId = _stmt.getText(_columnIndexOfLinkedProfileId)
          }
          val _tmpSourceMemberId: String?
          if (_stmt.isNull(_columnIndexOfSourceMemberId)) {
            _tmpSourceMemberId = null
          } else {
            _tmpSourceMemberId = _stmt.getText(_columnIndexOfSourceMemberId)
          }
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = FriendEntity(_tmpId,_tmpOwnerId,_tmpName,_tmpAlias,_tmpEmail,_tmpRelationship,_tmpStatus,_tmpLinkedProfileId,_tmpSourceMemberId,_tmpArchived,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        // Each emission is a freshly built FriendEntity from the current row, so collectors
        // receive a new value on every re-query even when the data did not change.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every non-deleted friend, archived and not, across all owners, since the query has no
   * owner_id filter.
   */
  public override fun observeAllFriends(): Flow<List<FriendEntity>> {
    // NOCASE makes the name sort ignore ASCII case, so "alice" sorts before "Bob" instead of after
    // it as it would under plain binary ordering.
    val _sql: String = "SELECT * FROM friends WHERE deleted_at IS NULL ORDER BY name COLLATE NOCASE ASC"
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLinkedProfileId: Int = getColumnIndexOrThrow(_stmt, "linked_profile_id")
        val _columnIndexOfSourceMemberId: Int = getColumnIndexOrThrow(_stmt, "source_member_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // A new list is built for each run of the query; an empty table, or one with only
        // tombstoned rows, emits an empty list rather than nothing.
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpRelationship: String?
          if (_stmt.isNull(_columnIndexOfRelationship)) {
            _tmpRelationship = null
          } else {
            _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLinkedProfileId: String?
          if (_stmt.isNull(_columnIndexOfLinkedProfileId)) {
            _tmpLinkedProfileId = null
          } else {
            _tmpLinkedProfileId = _stmt.getText(_columnIndexOfLinkedProfileId)
          }
          val _tmpSourceMemberId: String?
          if (_stmt.isNull(_columnIndexOfSourceMemberId)) {
            _tmpSourceMemberId = null
          } else {
            _tmpSourceMemberId = _stmt.getText(_columnIndexOfSourceMemberId)
          }
          val _tmpArchived: Boolean
          val _tmp: Int
          // Archived is decoded the same way as in getById: any nonzero integer maps to true.
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = FriendEntity(_tmpId,_tmpOwnerId,_tmpName,_tmpAlias,_tmpEmail,_tmpRelationship,_tmpStatus,_tmpLinkedProfileId,_tmpSourceMemberId,_tmpArchived,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Friends that are neither tombstoned nor archived, in the same case-insensitive name order as
   * observeAllFriends.
   */
  public override fun observeActiveFriends(): Flow<List<FriendEntity>> {
    // Because upsert always writes archived as exactly 0 or 1, for rows written through it this
    // query and observeArchivedFriends together cover the same rows as observeAllFriends.
    val _sql: String = "SELECT * FROM friends WHERE deleted_at IS NULL AND archived = 0 ORDER BY name COLLATE NOCASE ASC"
    // Re-runs on any change to the friends table, so archiving a friend through upsert removes it
    // from this flow's next emission and adds it to observeArchivedFriends.
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLinkedProfileId: Int = getColumnIndexOrThrow(_stmt, "linked_profile_id")
        val _columnIndexOfSourceMemberId: Int = getColumnIndexOrThrow(_stmt, "source_member_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpRelationship: String?
          if (_stmt.isNull(_columnIndexOfRelationship)) {
            _tmpRelationship = null
          } else {
            _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLinkedProfileId: String?
          if (_stmt.isNull(_columnIndexOfLinkedProfileId)) {
            _tmpLinkedProfileId = null
          } else {
            _tmpLinkedProfileId = _stmt.getText(_columnIndexOfLinkedProfileId)
          }
          val _tmpSourceMemberId: String?
          if (_stmt.isNull(_columnIndexOfSourceMemberId)) {
            _tmpSourceMemberId = null
          } else {
            _tmpSourceMemberId = _stmt.getText(_columnIndexOfSourceMemberId)
          }
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = FriendEntity(_tmpId,_tmpOwnerId,_tmpName,_tmpAlias,_tmpEmail,_tmpRelationship,_tmpStatus,_tmpLinkedProfileId,_tmpSourceMemberId,_tmpArchived,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Non-deleted friends whose archived flag is 1, ordered like the other list flows; tombstoned
   * archived friends do not appear here.
   */
  public override fun observeArchivedFriends(): Flow<List<FriendEntity>> {
    val _sql: String = "SELECT * FROM friends WHERE deleted_at IS NULL AND archived = 1 ORDER BY name COLLATE NOCASE ASC"
    // Like the other flows, this listens only to the friends table and runs outside a transaction.
    return createFlow(__db, false, arrayOf("friends")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfRelationship: Int = getColumnIndexOrThrow(_stmt, "relationship")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLinkedProfileId: Int = getColumnIndexOrThrow(_stmt, "linked_profile_id")
        val _columnIndexOfSourceMemberId: Int = getColumnIndexOrThrow(_stmt, "source_member_id")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<FriendEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAlias: String?
          if (_stmt.isNull(_columnIndexOfAlias)) {
            _tmpAlias = null
          } else {
            _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          }
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpRelationship: String?
          if (_stmt.isNull(_columnIndexOfRelationship)) {
            _tmpRelationship = null
          } else {
            _tmpRelationship = _stmt.getText(_columnIndexOfRelationship)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLinkedProfileId: String?
          if (_stmt.isNull(_columnIndexOfLinkedProfileId)) {
            _tmpLinkedProfileId = null
          } else {
            _tmpLinkedProfileId = _stmt.getText(_columnIndexOfLinkedProfileId)
          }
          val _tmpSourceMemberId: String?
          if (_stmt.isNull(_columnIndexOfSourceMemberId)) {
            _tmpSourceMemberId = null
          } else {
            _tmpSourceMemberId = _stmt.getText(_columnIndexOfSourceMemberId)
          }
          val _tmpArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = FriendEntity(_tmpId,_tmpOwnerId,_tmpName,_tmpAlias,_tmpEmail,_tmpRelationship,_tmpStatus,_tmpLinkedProfileId,_tmpSourceMemberId,_tmpArchived,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Soft delete: stamps deleted_at instead of removing the row
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    // Both timestamps receive the same ts, so after this call deleted_at equals updated_at for the
    // row; for example, ts = 1000 sets both columns to 1000.
    val _sql: String = "UPDATE friends SET deleted_at = ?, updated_at = ? WHERE id = ?"
    // Runs as a writable transaction like upsert, so it invalidates the friends table and every
    // observe* flow re-queries; the tombstoned row then drops out of them all.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Positions 1 and 2 both take ts and position 3 takes the id, in the order of the
        // placeholders in the SQL above.
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE; its result is not checked, so an id with no matching
        // row changes nothing and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to text, integer or Boolean values bound
     * directly above, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
