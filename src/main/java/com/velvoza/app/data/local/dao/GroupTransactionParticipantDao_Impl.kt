/*
 * Implements the participant DAO over Room's connection API: each read prepares a statement, binds
 * its arguments by position, maps each result row into a GroupTransactionParticipantEntity and
 * closes the statement in a finally block. One-shot calls go through performSuspending, reads
 * read-only outside a transaction and writes inside one, while the observe methods hand the same
 * read to createFlow, which reruns it whenever a listed table changes. Both upserts share one
 * adapter built in init.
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
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(
  "NAME_SHADOWING",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "RemoveRedundantQualifierName",
  "USELESS_CAST"
)
public class GroupTransactionParticipantDao_Impl(
  __db: RoomDatabase,
) : GroupTransactionParticipantDao {
  private val __db: RoomDatabase

  /**
   * Shared by upsert and upsertAll; it pairs the INSERT and UPDATE below so that each entity
   * either becomes a new row or overwrites the row with the same id.
   */
  private val __upsertAdapterOfGroupTransactionParticipantEntity:
      EntityUpsertAdapter<GroupTransactionParticipantEntity>

  init {
    this.__db = __db
    // EntityUpsertAdapter runs the insert first and falls back to the update only when the insert
    // fails on a unique constraint.
    this.__upsertAdapterOfGroupTransactionParticipantEntity = EntityUpsertAdapter<GroupTransactionParticipantEntity>(object : EntityInsertAdapter<GroupTransactionParticipantEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `group_transaction_participants` (`id`,`transaction_id`,`member_id`,`share_minor`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?)"

      // Positions 1 to 6 follow the column list of the INSERT above; reordering the columns there
      // means renumbering these binds too.
      protected override fun bind(statement: SQLiteStatement, entity: GroupTransactionParticipantEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.transactionId)
        statement.bindText(3, entity.memberId)
        statement.bindLong(4, entity.shareMinor.toLong())
        statement.bindLong(5, entity.updatedAt)
        // A live row has no deletedAt, so SQL NULL is bound here, which is what the deleted_at IS
        // NULL filters in the read queries match.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<GroupTransactionParticipantEntity>() {
      // Rewrites every column including id, but matches on that same id, so the key itself never
      // changes.
      protected override fun createQuery(): String =
          "UPDATE `group_transaction_participants` SET `id` = ?,`transaction_id` = ?,`member_id` = ?,`share_minor` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: GroupTransactionParticipantEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.transactionId)
        statement.bindText(3, entity.memberId)
        statement.bindLong(4, entity.shareMinor.toLong())
        statement.bindLong(5, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
        // The seventh placeholder is the WHERE id and gets the same value as position 1, so the
        // update touches only the row with this id.
        statement.bindText(7, entity.id)
      }
    })
  }

  /**
   * Runs as a write inside a transaction, so a failing statement leaves no partial change.
   */
  public override suspend fun upsert(participant: GroupTransactionParticipantEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupTransactionParticipantEntity.upsert(_connection, participant)
  }

  /**
   * The whole list shares one transaction: one failing entity rolls back all of them, and an empty
   * list writes nothing.
   */
  public override suspend fun upsertAll(participants: List<GroupTransactionParticipantEntity>):
      Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupTransactionParticipantEntity.upsert(_connection, participants)
  }

  /**
   * Matches on id only, so a tombstoned row comes back with deletedAt set; null means that no row
   * has this id.
   */
  public override suspend fun getById(id: String): GroupTransactionParticipantEntity? {
    val _sql: String = "SELECT * FROM group_transaction_participants WHERE id = ?"
    // Read-only and outside a transaction; the lambda's last expression, _result, becomes the
    // return value.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Indexes are looked up by name once before stepping; a column missing from the result
        // throws instead of filling the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfShareMinor: Int = getColumnIndexOrThrow(_stmt, "share_minor")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // step() is called at most once, so only the first matching row is read and any further
        // row is ignored.
        val _result: GroupTransactionParticipantEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTransactionId: String
          _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpShareMinor: Int
          // The 64-bit value is narrowed with toInt(), which keeps the low 32 bits: a stored
          // 2147483648 would read back as -2147483648.
          _tmpShareMinor = _stmt.getLong(_columnIndexOfShareMinor).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // NULL is tested first because reading a NULL integer yields 0, which would look like a
          // real timestamp of 0.
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are positional and follow the entity's parameter order: id, transactionId,
          // memberId, shareMinor, updatedAt, deletedAt.
          _result =
              GroupTransactionParticipantEntity(_tmpId,_tmpTransactionId,_tmpMemberId,_tmpShareMinor,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, stepping or mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits a fresh list each time the query reruns; an unknown transactionId emits an empty list
   * rather than failing.
   */
  public override fun observeParticipants(transactionId: String):
      Flow<List<GroupTransactionParticipantEntity>> {
    val _sql: String =
        "SELECT * FROM group_transaction_participants WHERE transaction_id = ? AND deleted_at IS NULL"
    // false runs the query outside a transaction, and only writes to the listed table trigger a
    // rerun.
    return createFlow(__db, false, arrayOf("group_transaction_participants")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, transactionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfShareMinor: Int = getColumnIndexOrThrow(_stmt, "share_minor")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupTransactionParticipantEntity> = mutableListOf()
        // Loops until step() returns false, collecting every match; with no ORDER BY, the order is
        // whatever SQLite returns.
        while (_stmt.step()) {
          val _item: GroupTransactionParticipantEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTransactionId: String
          _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpShareMinor: Int
          _tmpShareMinor = _stmt.getLong(_columnIndexOfShareMinor).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupTransactionParticipantEntity(_tmpId,_tmpTransactionId,_tmpMemberId,_tmpShareMinor,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both tables are watched, so tombstoning the parent transaction re-emits the list without its
   * participants even though their rows are unchanged.
   */
  public override fun observeParticipantsForGroup(groupId: String):
      Flow<List<GroupTransactionParticipantEntity>> {
    val _sql: String =
        "SELECT p.* FROM group_transaction_participants p JOIN group_transactions t ON p.transaction_id = t.id WHERE t.group_id = ? AND t.deleted_at IS NULL AND p.deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("group_transaction_participants",
        "group_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // p.* yields only participant columns, so these lookups resolve to the same six columns as
        // in the single-table queries.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfShareMinor: Int = getColumnIndexOrThrow(_stmt, "share_minor")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupTransactionParticipantEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupTransactionParticipantEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTransactionId: String
          _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpShareMinor: Int
          _tmpShareMinor = _stmt.getLong(_columnIndexOfShareMinor).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupTransactionParticipantEntity(_tmpId,_tmpTransactionId,_tmpMemberId,_tmpShareMinor,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Nothing is bound: the list spans live participants of every transaction and group.
   */
  public override fun observeAllParticipants():
      Flow<List<GroupTransactionParticipantEntity>> {
    val _sql: String =
        "SELECT * FROM group_transaction_participants WHERE deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("group_transaction_participants")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfShareMinor: Int = getColumnIndexOrThrow(_stmt, "share_minor")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupTransactionParticipantEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupTransactionParticipantEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTransactionId: String
          _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpShareMinor: Int
          _tmpShareMinor = _stmt.getLong(_columnIndexOfShareMinor).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item =
              GroupTransactionParticipantEntity(_tmpId,_tmpTransactionId,_tmpMemberId,_tmpShareMinor,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeIds(transactionId: String): List<String> {
    val _sql: String =
        "SELECT id FROM group_transaction_participants WHERE transaction_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, transactionId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is read directly because the SELECT has exactly one column, the id.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft delete: the row stays with all its other values, and only the two timestamps change.
   */
  public override suspend fun tombstone(
    id: String,
    ts: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE group_transaction_participants SET deleted_at = ?, updated_at = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // ts fills both the first and second placeholders, so deleted_at and updated_at end up
      // equal; for example, ts 5000 sets both columns to 5000.
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // The step result is not checked, so an id with no row updates nothing and raises nothing.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to String, Int or Long, so no type converter is
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
