/*
 * Reads and writes group transaction rows through a Room database. Two observers emit live lists
 * of rows whose deleted_at is NULL, newest created_at first. Single-row and id-list reads run once
 * as suspend calls. Writes go either through the upsert adapter built in init, which tries the
 * INSERT and switches to the UPDATE keyed by id when the row already exists, or through a plain
 * tombstone UPDATE. Every read maps result columns to GroupTransactionEntity by column name, so
 * the column lists in the SQL, the bind positions and the constructor argument order must stay in
 * step whenever a column is added or renamed.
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

import com.velvoza.app.data.local.entity.GroupTransactionEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `group_transactions` table. Tombstoning a transaction leaves its
 * participant rows as they are.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class GroupTransactionDao_Impl(
  __db: RoomDatabase,
) : GroupTransactionDao {
  /**
   * Database shared by every method; createFlow and performSuspending take their connections from
   * it, and writes made through it invalidate the group_transactions table so the observing flows
   * re-run.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by upsert and upsertAll. Both adapters it wraps bind fields in
   * the same order, so a new entity field has to be added to both bind methods and both SQL
   * strings.
   */
  private val __upsertAdapterOfGroupTransactionEntity: EntityUpsertAdapter<GroupTransactionEntity>

  init {
    this.__db = __db
    // The insert half is tried first. The update half runs only when the insert hits a key
    // conflict, which is how an existing id ends up overwritten instead of duplicated.
    this.__upsertAdapterOfGroupTransactionEntity = EntityUpsertAdapter<GroupTransactionEntity>(object : EntityInsertAdapter<GroupTransactionEntity>() {
      // Plain INSERT with no conflict clause, so an existing id raises a constraint error instead
      // of being silently replaced. The upsert adapter relies on that error to switch to the
      // UPDATE.
      protected override fun createQuery(): String =
          "INSERT INTO `group_transactions` (`id`,`group_id`,`description`,`category`,`payer_member_id`,`total_amount_minor`,`split_type`,`note`,`occurred_on`,`created_at`,`created_by`,`kind`,`settlement_status`,`confirmed_at`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the 16 placeholders in the column order of the INSERT. id, groupId,
      // totalAmountMinor, occurredOn, kind and updatedAt are bound directly because they are
      // non-null. Every other field is checked first and bound as SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: GroupTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCategory)
        }
        val _tmpPayerMemberId: String? = entity.payerMemberId
        if (_tmpPayerMemberId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPayerMemberId)
        }
        // Stored as an INTEGER column, so the value round-trips exactly as a Long with no
        // rounding.
        statement.bindLong(6, entity.totalAmountMinor)
        val _tmpSplitType: String? = entity.splitType
        if (_tmpSplitType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSplitType)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpNote)
        }
        statement.bindText(9, entity.occurredOn)
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCreatedAt)
        }
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCreatedBy)
        }
        // kind is non-null and bound directly, whereas settlementStatus and confirmedAt beside it
        // may be NULL.
        statement.bindText(12, entity.kind)
        val _tmpSettlementStatus: String? = entity.settlementStatus
        if (_tmpSettlementStatus == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSettlementStatus)
        }
        val _tmpConfirmedAt: String? = entity.confirmedAt
        if (_tmpConfirmedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpConfirmedAt)
        }
        // updated_at and deleted_at are stored as INTEGER, while created_at and confirmed_at are
        // TEXT. Code comparing these timestamps must therefore convert between the two forms.
        statement.bindLong(15, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<GroupTransactionEntity>() {
      // Overwrites all 16 columns, including id, for the row whose id matches the 17th
      // placeholder. Because the same id is bound at both ends, the key never actually changes.
      protected override fun createQuery(): String =
          "UPDATE `group_transactions` SET `id` = ?,`group_id` = ?,`description` = ?,`category` = ?,`payer_member_id` = ?,`total_amount_minor` = ?,`split_type` = ?,`note` = ?,`occurred_on` = ?,`created_at` = ?,`created_by` = ?,`kind` = ?,`settlement_status` = ?,`confirmed_at` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Positions 1 to 16 mirror the insert binding exactly, so either half of the upsert writes
      // identical column values.
      protected override fun bind(statement: SQLiteStatement, entity: GroupTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCategory)
        }
        val _tmpPayerMemberId: String? = entity.payerMemberId
        if (_tmpPayerMemberId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPayerMemberId)
        }
        statement.bindLong(6, entity.totalAmountMinor)
        val _tmpSplitType: String? = entity.splitType
        if (_tmpSplitType == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSplitType)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpNote)
        }
        statement.bindText(9, entity.occurredOn)
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCreatedAt)
        }
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCreatedBy)
        }
        statement.bindText(12, entity.kind)
        val _tmpSettlementStatus: String? = entity.settlementStatus
        if (_tmpSettlementStatus == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSettlementStatus)
        }
        val _tmpConfirmedAt: String? = entity.confirmedAt
        if (_tmpConfirmedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpConfirmedAt)
        }
        statement.bindLong(15, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpDeletedAt)
        }
        // Binds the WHERE key. If an id does not match any row, the UPDATE changes nothing and
        // raises no error.
        statement.bindText(17, entity.id)
      }
    })
  }

  /**
   * Emits the non-deleted transactions of one group and emits again after every write to the
   * table. If the group has no such rows, it emits an empty list rather than null.
   */
  public override fun observeGroupTransactions(groupId: String): Flow<List<GroupTransactionEntity>> {
    // ORDER BY created_at compares TEXT values, so the order is chronological only if the stored
    // strings sort that way. SQLite sorts NULL lowest, so under DESC any row with a NULL
    // created_at comes last. For example, values "b", NULL and "a" come out as "b", "a", NULL.
    val _sql: String = "SELECT * FROM group_transactions WHERE group_id = ? AND deleted_at IS NULL ORDER BY created_at DESC"
    // The false argument runs the query outside a transaction. The table array tells Room which
    // invalidations should re-run this block and emit a fresh list.
    return createFlow(__db, false, arrayOf("group_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or row mapping throws, so
      // a failed emission does not leak it.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // Indexes are resolved by name once, before stepping, and then reused for every row.
        // getColumnIndexOrThrow fails the whole query if the table lacks any of these columns.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPayerMemberId: Int = getColumnIndexOrThrow(_stmt, "payer_member_id")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfSettlementStatus: Int = getColumnIndexOrThrow(_stmt, "settlement_status")
        val _columnIndexOfConfirmedAt: Int = getColumnIndexOrThrow(_stmt, "confirmed_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupTransactionEntity> = mutableListOf()
        // Each step() advances to the next row and returns false after the last one. A group with
        // no active rows therefore leaves _result empty.
        while (_stmt.step()) {
          val _item: GroupTransactionEntity
          val _tmpId: String
          // Non-null fields are read without an isNull check, so these columns must never hold
          // NULL in storage.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          // Nullable fields are checked with isNull first, so a SQL NULL becomes a Kotlin null
          // rather than being read as text.
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpPayerMemberId: String?
          if (_stmt.isNull(_columnIndexOfPayerMemberId)) {
            _tmpPayerMemberId = null
          } else {
            _tmpPayerMemberId = _stmt.getText(_columnIndexOfPayerMemberId)
          }
          val _tmpTotalAmountMinor: Long
          _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpSettlementStatus: String?
          if (_stmt.isNull(_columnIndexOfSettlementStatus)) {
            _tmpSettlementStatus = null
          } else {
            _tmpSettlementStatus = _stmt.getText(_columnIndexOfSettlementStatus)
          }
          val _tmpConfirmedAt: String?
          if (_stmt.isNull(_columnIndexOfConfirmedAt)) {
            _tmpConfirmedAt = null
          } else {
            _tmpConfirmedAt = _stmt.getText(_columnIndexOfConfirmedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are passed by position, so their order must match the GroupTransactionEntity
          // constructor exactly. Swapping two String fields would compile and silently corrupt the
          // data.
          _item = GroupTransactionEntity(_tmpId,_tmpGroupId,_tmpDescription,_tmpCategory,_tmpPayerMemberId,_tmpTotalAmountMinor,_tmpSplitType,_tmpNote,_tmpOccurredOn,_tmpCreatedAt,_tmpCreatedBy,_tmpKind,_tmpSettlementStatus,_tmpConfirmedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping and ordering as observeGroupTransactions but without the group filter. The
   * emitted list mixes all groups, sorted only by created_at.
   */
  public override fun observeAllTransactions(): Flow<List<GroupTransactionEntity>> {
    // Only rows with a NULL deleted_at are included, so a tombstone call makes its row drop out of
    // the next emission.
    val _sql: String = "SELECT * FROM group_transactions WHERE deleted_at IS NULL ORDER BY created_at DESC"
    return createFlow(__db, false, arrayOf("group_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPayerMemberId: Int = getColumnIndexOrThrow(_stmt, "payer_member_id")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfSettlementStatus: Int = getColumnIndexOrThrow(_stmt, "settlement_status")
        val _columnIndexOfConfirmedAt: Int = getColumnIndexOrThrow(_stmt, "confirmed_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpPayerMemberId: String?
          if (_stmt.isNull(_columnIndexOfPayerMemberId)) {
            _tmpPayerMemberId = null
          } else {
            _tmpPayerMemberId = _stmt.getText(_columnIndexOfPayerMemberId)
          }
          val _tmpTotalAmountMinor: Long
          _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpSettlementStatus: String?
          if (_stmt.isNull(_columnIndexOfSettlementStatus)) {
            _tmpSettlementStatus = null
          } else {
            _tmpSettlementStatus = _stmt.getText(_columnIndexOfSettlementStatus)
          }
          val _tmpConfirmedAt: String?
          if (_stmt.isNull(_columnIndexOfConfirmedAt)) {
            _tmpConfirmedAt = null
          } else {
            _tmpConfirmedAt = _stmt.getText(_columnIndexOfConfirmedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = GroupTransactionEntity(_tmpId,_tmpGroupId,_tmpDescription,_tmpCategory,_tmpPayerMemberId,_tmpTotalAmountMinor,_tmpSplitType,_tmpNote,_tmpOccurredOn,_tmpCreatedAt,_tmpCreatedBy,_tmpKind,_tmpSettlementStatus,_tmpConfirmedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks a row up by id with no deleted_at filter, so a tombstoned transaction is still returned.
   * Callers that need only live rows must check deletedAt themselves.
   */
  public override suspend fun getById(id: String): GroupTransactionEntity? {
    val _sql: String = "SELECT * FROM group_transactions WHERE id = ? LIMIT 1"
    // The arguments mark the work read-only and outside a transaction, and the call suspends until
    // the single query finishes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPayerMemberId: Int = getColumnIndexOrThrow(_stmt, "payer_member_id")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfSettlementStatus: Int = getColumnIndexOrThrow(_stmt, "settlement_status")
        val _columnIndexOfConfirmedAt: Int = getColumnIndexOrThrow(_stmt, "confirmed_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: GroupTransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpPayerMemberId: String?
          if (_stmt.isNull(_columnIndexOfPayerMemberId)) {
            _tmpPayerMemberId = null
          } else {
            _tmpPayerMemberId = _stmt.getText(_columnIndexOfPayerMemberId)
          }
          val _tmpTotalAmountMinor: Long
          _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpSettlementStatus: String?
          if (_stmt.isNull(_columnIndexOfSettlementStatus)) {
            _tmpSettlementStatus = null
          } else {
            _tmpSettlementStatus = _stmt.getText(_columnIndexOfSettlementStatus)
          }
          val _tmpConfirmedAt: String?
          if (_stmt.isNull(_columnIndexOfConfirmedAt)) {
            _tmpConfirmedAt = null
          } else {
            _tmpConfirmedAt = _stmt.getText(_columnIndexOfConfirmedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = GroupTransactionEntity(_tmpId,_tmpGroupId,_tmpDescription,_tmpCategory,_tmpPayerMemberId,_tmpTotalAmountMinor,_tmpSplitType,_tmpNote,_tmpOccurredOn,_tmpCreatedAt,_tmpCreatedBy,_tmpKind,_tmpSettlementStatus,_tmpConfirmedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Collects the id of every non-deleted row across all groups, in whatever order SQLite returns
   * them, since the query has no ORDER BY.
   */
  public override suspend fun allActiveIds(): List<String> {
    val _sql: String = "SELECT id FROM group_transactions WHERE deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only id, so it is read from column index 0 without a name lookup.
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
   * Same as allActiveIds, but limited to one group. An unknown groupId yields an empty list.
   */
  public override suspend fun activeIds(groupId: String): List<String> {
    val _sql: String = "SELECT id FROM group_transactions WHERE group_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the sole selected column, id, which is read as non-null text.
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
   * Runs as a write inside a transaction. A new id is inserted, and an existing id has all 16
   * columns overwritten with this entity's values, including nulls.
   */
  public override suspend fun upsert(transaction: GroupTransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupTransactionEntity.upsert(_connection, transaction)
  }

  /**
   * The whole list is upserted in one transaction. If any row throws, the exception propagates and
   * the transaction does not commit, so none of the list is kept. An empty list writes nothing.
   */
  public override suspend fun upsertAll(transactions: List<GroupTransactionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupTransactionEntity.upsert(_connection, transactions)
  }

  /**
   * Soft-deletes by setting both deleted_at and updated_at to ts. For example, ts = 1700 leaves
   * both columns at 1700. The row and its other columns stay in the table. Calling it again on an
   * already tombstoned row overwrites deleted_at with the newer ts, and an unknown id changes
   * nothing.
   */
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    // updated_at is bumped together with deleted_at, so anything keyed on updated_at sees the
    // delete as a fresh change.
    val _sql: String = "UPDATE group_transactions SET deleted_at = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE. Its boolean result is ignored, because an UPDATE
        // returns no rows to iterate.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room asks this companion for the type converter classes the DAO needs. The empty list means
   * that every field is bound and read directly as text or a long.
   */
  public companion object {
    /**
     * Every column maps to TEXT or INTEGER and booleans are handled inline, so no type
     * converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
