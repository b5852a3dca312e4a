/*
 * Maps FriendTransactionEntity objects to and from rows of the friend_transactions table through
 * Room's SQLite driver API. All writes other than the tombstone go through one upsert adapter
 * built in init. That adapter pairs an INSERT with an UPDATE matched on id, so saving an entity
 * whose id already exists rewrites that row instead of adding a second one. One-shot reads and the
 * soft-delete tombstone run on a database connection inside performSuspending. The two observe
 * methods return Flows that re-run their query whenever Room reports a change to
 * friend_transactions. Each read prepares a statement, resolves column indices by name, copies
 * every row into a new entity and closes the statement in a finally block, so a mapping that
 * throws still releases it.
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
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class FriendTransactionDao_Impl(
  __db: RoomDatabase,
) : FriendTransactionDao {
  /**
   * Database that every query, write and Flow in this class runs against; assigned once in init
   * from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Shared by upsert and upsertAll. It holds an insert half and an update half, and each half's
   * bind method must write its values in the same order as the column list in its own SQL string.
   */
  private val __upsertAdapterOfFriendTransactionEntity:
      EntityUpsertAdapter<FriendTransactionEntity>
  /**
   * The constructor parameter shadows the property, so the property has to be reached through
   * this.
   */
  init {
    this.__db = __db
    // Room's upsert adapter first runs the insert statement. When that insert fails on a
    // unique-key conflict, it runs the update statement for the same entity instead.
    this.__upsertAdapterOfFriendTransactionEntity = EntityUpsertAdapter<FriendTransactionEntity>(object : EntityInsertAdapter<FriendTransactionEntity>() {
      // The column order in this list fixes the placeholder numbers used by bind below:
      // placeholder 1 is id, 4 is amount_minor, 18 is updated_at and 19 is deleted_at.
      protected override fun createQuery(): String =
          "INSERT INTO `friend_transactions` (`id`,`owner_id`,`friend_id`,`amount_minor`,`description`,`category`,`note`,`total_amount_minor`,`split_type`,`paid_by_owner`,`occurred_on`,`settled`,`settled_at`,`settled_amount_minor`,`created_at`,`origin_group_id`,`origin_group_transaction_id`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills all 19 placeholders from the entity. Every nullable field goes through bindNull when
      // absent, so a missing value is stored as SQL NULL rather than as a default such as 0.
      protected override fun bind(statement: SQLiteStatement, entity: FriendTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        statement.bindText(3, entity.friendId)
        // amountMinor is an Int in the entity and is widened to a 64-bit integer for binding. On
        // read, the list and lookup methods narrow it back with toInt.
        statement.bindLong(4, entity.amountMinor.toLong())
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescription)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategory)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpNote)
        }
        // totalAmountMinor is optional and already a Long, so unlike amountMinor it is bound
        // without any conversion.
        val _tmpTotalAmountMinor: Long? = entity.totalAmountMinor
        if (_tmpTotalAmountMinor == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpTotalAmountMinor)
        }
        val _tmpSplitType: String? = entity.splitType
        if (_tmpSplitType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSplitType)
        }
        val _tmpPaidByOwner: Boolean? = entity.paidByOwner
        if (_tmpPaidByOwner == null) {
          statement.bindNull(10)
        } else {
          // A nullable Boolean becomes three column states: NULL for null, 1 for true and 0 for
          // false. The read paths reverse this exactly, so null survives a round trip.
          statement.bindLong(10, (if (_tmpPaidByOwner) 1L else 0L))
        }
        // occurredOn is required and stored as text; observeFriendTransactions sorts on this
        // column.
        statement.bindText(11, entity.occurredOn)
        // settled is non-null, so it is always written as 1 or 0 and never as NULL.
        statement.bindLong(12, (if (entity.settled) 1L else 0L))
        val _tmpSettledAt: String? = entity.settledAt
        if (_tmpSettledAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSettledAt)
        }
        // settledAmountMinor is a non-null Long, so it is written even when the transaction is
        // unsettled, for example as 0.
        statement.bindLong(14, entity.settledAmountMinor)
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCreatedAt)
        }
        val _tmpOriginGroupId: String? = entity.originGroupId
        if (_tmpOriginGroupId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpOriginGroupId)
        }
        val _tmpOriginGroupTransactionId: String? = entity.originGroupTransactionId
        if (_tmpOriginGroupTransactionId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpOriginGroupTransactionId)
        }
        // updatedAt is always written from the entity. tombstone also stamps this column, with the
        // same value it puts in deleted_at.
        statement.bindLong(18, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(19)
        } else {
          // Leaving deleted_at NULL keeps the row visible to activeIdsForOwner and to both observe
          // queries. Because the update half also sets this column, upserting an entity with
          // deletedAt null over a tombstoned id makes that row visible again.
          statement.bindLong(19, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<FriendTransactionEntity>() {
      // Sets every column, including id itself, and finds the target row through the twentieth
      // placeholder in the WHERE clause.
      protected override fun createQuery(): String =
          "UPDATE `friend_transactions` SET `id` = ?,`owner_id` = ?,`friend_id` = ?,`amount_minor` = ?,`description` = ?,`category` = ?,`note` = ?,`total_amount_minor` = ?,`split_type` = ?,`paid_by_owner` = ?,`occurred_on` = ?,`settled` = ?,`settled_at` = ?,`settled_amount_minor` = ?,`created_at` = ?,`origin_group_id` = ?,`origin_group_transaction_id` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Binds the same 19 values in the same order as the insert half. A column added to one bind
      // therefore needs the matching addition in the other and in both SQL strings.
      protected override fun bind(statement: SQLiteStatement, entity: FriendTransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        statement.bindText(3, entity.friendId)
        statement.bindLong(4, entity.amountMinor.toLong())
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescription)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategory)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpNote)
        }
        val _tmpTotalAmountMinor: Long? = entity.totalAmountMinor
        if (_tmpTotalAmountMinor == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpTotalAmountMinor)
        }
        val _tmpSplitType: String? = entity.splitType
        if (_tmpSplitType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpSplitType)
        }
        val _tmpPaidByOwner: Boolean? = entity.paidByOwner
        if (_tmpPaidByOwner == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, (if (_tmpPaidByOwner) 1L else 0L))
        }
        statement.bindText(11, entity.occurredOn)
        statement.bindLong(12, (if (entity.settled) 1L else 0L))
        val _tmpSettledAt: String? = entity.settledAt
        if (_tmpSettledAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSettledAt)
        }
        statement.bindLong(14, entity.settledAmountMinor)
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpCreatedAt)
        }
        val _tmpOriginGroupId: String? = entity.originGroupId
        if (_tmpOriginGroupId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpOriginGroupId)
        }
        val _tmpOriginGroupTransactionId: String? = entity.originGroupTransactionId
        if (_tmpOriginGroupTransactionId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpOriginGroupTransactionId)
        }
        statement.bindLong(18, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpDeletedAt)
        }
        // Placeholder 20 is the WHERE id. The entity's own id is bound both here and at
        // placeholder 1, so an update never moves a row to a different key. For example, an entity
        // with id "t1" binds "t1" at 1 and at 20.
        statement.bindText(20, entity.id)
      }
    })
  }

  /**
   * Runs on a writable connection inside a transaction (read-only false, transaction true), so the
   * insert and any fallback update for this entity commit together.
   */
  public override suspend fun upsert(transaction: FriendTransactionEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfFriendTransactionEntity.upsert(_connection, transaction)
  }

  /**
   * Writes the whole list in one transaction. If any element fails for a reason other than a key
   * conflict, the exception propagates and the transaction is not committed, so no part of the
   * list is saved. An empty list runs no statements.
   */
  public override suspend fun upsertAll(transactions: List<FriendTransactionEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFriendTransactionEntity.upsert(_connection, transactions)
  }

  /**
   * Reads one row by id on a read-only connection without a transaction and returns null when
   * nothing matches. Tombstoned rows are not filtered out here, so the result can carry a non-null
   * deletedAt.
   */
  public override suspend fun getById(id: String): FriendTransactionEntity? {
    val _sql: String = "SELECT * FROM friend_transactions WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, id)
        // Indices are looked up by name because SELECT * leaves column order to the table schema.
        // getColumnIndexOrThrow throws if a named column is absent from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfPaidByOwner: Int = getColumnIndexOrThrow(_stmt, "paid_by_owner")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfSettled: Int = getColumnIndexOrThrow(_stmt, "settled")
        val _columnIndexOfSettledAt: Int = getColumnIndexOrThrow(_stmt, "settled_at")
        val _columnIndexOfSettledAmountMinor: Int = getColumnIndexOrThrow(_stmt, "settled_amount_minor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOriginGroupId: Int = getColumnIndexOrThrow(_stmt, "origin_group_id")
        val _columnIndexOfOriginGroupTransactionId: Int = getColumnIndexOrThrow(_stmt, "origin_group_transaction_id")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: FriendTransactionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpFriendId: String
          _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          val _tmpAmountMinor: Int
          // The stored integer is narrowed with toInt, which keeps only its low 32 bits.
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor).toInt()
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpTotalAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfTotalAmountMinor)) {
            _tmpTotalAmountMinor = null
          } else {
            _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          }
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpPaidByOwner: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfPaidByOwner)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPaidByOwner).toInt()
          }
          // A NULL column stays null. Otherwise 0 maps to false and any other integer maps to
          // true, so a stored 2 also reads as true.
          _tmpPaidByOwner = _tmp?.let { it != 0 }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpSettled: Boolean
          val _tmp_1: Int
          // settled is non-null in the entity, so this column is read without a NULL check. Any
          // non-zero value becomes true.
          _tmp_1 = _stmt.getLong(_columnIndexOfSettled).toInt()
          _tmpSettled = _tmp_1 != 0
          val _tmpSettledAt: String?
          if (_stmt.isNull(_columnIndexOfSettledAt)) {
            _tmpSettledAt = null
          } else {
            _tmpSettledAt = _stmt.getText(_columnIndexOfSettledAt)
          }
          val _tmpSettledAmountMinor: Long
          _tmpSettledAmountMinor = _stmt.getLong(_columnIndexOfSettledAmountMinor)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpOriginGroupId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupId)) {
            _tmpOriginGroupId = null
          } else {
            _tmpOriginGroupId = _stmt.getText(_columnIndexOfOriginGroupId)
          }
          val _tmpOriginGroupTransactionId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupTransactionId)) {
            _tmpOriginGroupTransactionId = null
          } else {
            _tmpOriginGroupTransactionId = _stmt.getText(_columnIndexOfOriginGroupTransactionId)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Built here with named arguments. The two list methods pass the same values by
          // position, so they depend on the constructor's parameter order.
          _result = FriendTransactionEntity(
            id = _tmpId,
            ownerId = _tmpOwnerId,
            friendId = _tmpFriendId,
            amountMinor = _tmpAmountMinor,
            description = _tmpDescription,
            category = _tmpCategory,
            note = _tmpNote,
            totalAmountMinor = _tmpTotalAmountMinor,
            splitType = _tmpSplitType,
            paidByOwner = _tmpPaidByOwner,
            occurredOn = _tmpOccurredOn,
            settled = _tmpSettled,
            settledAt = _tmpSettledAt,
            settledAmountMinor = _tmpSettledAmountMinor,
            createdAt = _tmpCreatedAt,
            originGroupId = _tmpOriginGroupId,
            originGroupTransactionId = _tmpOriginGroupTransactionId,
            updatedAt = _tmpUpdatedAt,
            deletedAt = _tmpDeletedAt,
          )
        } else {
          _result = null
        }
        // The try block's last expression becomes the lambda's result, and the finally block still
        // closes the statement before the result is returned.
        _result
      } finally {
        // Runs whether mapping succeeds or throws, so the prepared statement is never left open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the ids of one owner's rows that have not been tombstoned, in whatever order
   * SQLite yields them. An owner with no such rows gets an empty list.
   */
  public override suspend fun activeIdsForOwner(ownerId: String): List<String> {
    val _sql: String = "SELECT id FROM friend_transactions WHERE owner_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, ownerId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 can be used without a name lookup because the query selects only the id
          // column.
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
   * Emits the current list for one friend, then a new list each time friend_transactions is
   * invalidated by a write. Invalidation is per table, so writes to other friends' rows also
   * trigger a re-query. The query runs outside a transaction, as the false argument shows.
   */
  public override fun observeFriendTransactions(friendId: String): Flow<List<FriendTransactionEntity>> {
    // Newest first: rows sort by occurred_on descending, and rows with equal occurred_on sort by
    // created_at descending. Both columns hold text, so ordering is by SQLite text comparison.
    // SQLite ranks NULL below every value, so a row with a NULL created_at comes last among rows
    // on the same occurred_on.
    val _sql: String = "SELECT * FROM friend_transactions WHERE friend_id = ? AND deleted_at IS NULL ORDER BY occurred_on DESC, created_at DESC"
    return createFlow(__db, false, arrayOf("friend_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, friendId)
        // Indices are resolved again on every run because each emission prepares a fresh
        // statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfPaidByOwner: Int = getColumnIndexOrThrow(_stmt, "paid_by_owner")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfSettled: Int = getColumnIndexOrThrow(_stmt, "settled")
        val _columnIndexOfSettledAt: Int = getColumnIndexOrThrow(_stmt, "settled_at")
        val _columnIndexOfSettledAmountMinor: Int = getColumnIndexOrThrow(_stmt, "settled_amount_minor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOriginGroupId: Int = getColumnIndexOrThrow(_stmt, "origin_group_id")
        val _columnIndexOfOriginGroupTransactionId: Int = getColumnIndexOrThrow(_stmt, "origin_group_transaction_id")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // A new list is built for every emission, so a list already handed to a collector is not
        // added to by later runs.
        val _result: MutableList<FriendTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpFriendId: String
          _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          val _tmpAmountMinor: Int
          // Narrowed from Long to Int in the same way as in getById.
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor).toInt()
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpTotalAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfTotalAmountMinor)) {
            _tmpTotalAmountMinor = null
          } else {
            _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          }
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpPaidByOwner: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfPaidByOwner)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPaidByOwner).toInt()
          }
          // Uses the same three-state mapping as getById: NULL stays null, 0 is false and any
          // other value is true.
          _tmpPaidByOwner = _tmp?.let { it != 0 }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpSettled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSettled).toInt()
          _tmpSettled = _tmp_1 != 0
          val _tmpSettledAt: String?
          if (_stmt.isNull(_columnIndexOfSettledAt)) {
            _tmpSettledAt = null
          } else {
            _tmpSettledAt = _stmt.getText(_columnIndexOfSettledAt)
          }
          val _tmpSettledAmountMinor: Long
          _tmpSettledAmountMinor = _stmt.getLong(_columnIndexOfSettledAmountMinor)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpOriginGroupId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupId)) {
            _tmpOriginGroupId = null
          } else {
            _tmpOriginGroupId = _stmt.getText(_columnIndexOfOriginGroupId)
          }
          val _tmpOriginGroupTransactionId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupTransactionId)) {
            _tmpOriginGroupTransactionId = null
          } else {
            _tmpOriginGroupTransactionId = _stmt.getText(_columnIndexOfOriginGroupTransactionId)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Positional constructor call, so the arguments must stay in the entity's parameter
          // order. That order matches both the named call in getById and the column order in the
          // SQL.
          _item = FriendTransactionEntity(_tmpId,_tmpOwnerId,_tmpFriendId,_tmpAmountMinor,_tmpDescription,_tmpCategory,_tmpNote,_tmpTotalAmountMinor,_tmpSplitType,_tmpPaidByOwner,_tmpOccurredOn,_tmpSettled,_tmpSettledAt,_tmpSettledAmountMinor,_tmpCreatedAt,_tmpOriginGroupId,_tmpOriginGroupTransactionId,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every row that has not been tombstoned, across all owners and friends. There is no ORDER
   * BY, so row order is whatever SQLite returns and can differ between emissions.
   */
  public override fun observeAllTransactions(): Flow<List<FriendTransactionEntity>> {
    val _sql: String = "SELECT * FROM friend_transactions WHERE deleted_at IS NULL"
    // Like the per-friend Flow, this one re-runs on any write to friend_transactions, including
    // upsert, upsertAll and tombstone.
    return createFlow(__db, false, arrayOf("friend_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfTotalAmountMinor: Int = getColumnIndexOrThrow(_stmt, "total_amount_minor")
        val _columnIndexOfSplitType: Int = getColumnIndexOrThrow(_stmt, "split_type")
        val _columnIndexOfPaidByOwner: Int = getColumnIndexOrThrow(_stmt, "paid_by_owner")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfSettled: Int = getColumnIndexOrThrow(_stmt, "settled")
        val _columnIndexOfSettledAt: Int = getColumnIndexOrThrow(_stmt, "settled_at")
        val _columnIndexOfSettledAmountMinor: Int = getColumnIndexOrThrow(_stmt, "settled_amount_minor")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfOriginGroupId: Int = getColumnIndexOrThrow(_stmt, "origin_group_id")
        val _columnIndexOfOriginGroupTransactionId: Int = getColumnIndexOrThrow(_stmt, "origin_group_transaction_id")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<FriendTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FriendTransactionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpFriendId: String
          _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          val _tmpAmountMinor: Int
          _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor).toInt()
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
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          val _tmpTotalAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfTotalAmountMinor)) {
            _tmpTotalAmountMinor = null
          } else {
            _tmpTotalAmountMinor = _stmt.getLong(_columnIndexOfTotalAmountMinor)
          }
          val _tmpSplitType: String?
          if (_stmt.isNull(_columnIndexOfSplitType)) {
            _tmpSplitType = null
          } else {
            _tmpSplitType = _stmt.getText(_columnIndexOfSplitType)
          }
          val _tmpPaidByOwner: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfPaidByOwner)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPaidByOwner).toInt()
          }
          _tmpPaidByOwner = _tmp?.let { it != 0 }
          val _tmpOccurredOn: String
          _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          val _tmpSettled: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSettled).toInt()
          _tmpSettled = _tmp_1 != 0
          val _tmpSettledAt: String?
          if (_stmt.isNull(_columnIndexOfSettledAt)) {
            _tmpSettledAt = null
          } else {
            _tmpSettledAt = _stmt.getText(_columnIndexOfSettledAt)
          }
          val _tmpSettledAmountMinor: Long
          _tmpSettledAmountMinor = _stmt.getLong(_columnIndexOfSettledAmountMinor)
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpOriginGroupId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupId)) {
            _tmpOriginGroupId = null
          } else {
            _tmpOriginGroupId = _stmt.getText(_columnIndexOfOriginGroupId)
          }
          val _tmpOriginGroupTransactionId: String?
          if (_stmt.isNull(_columnIndexOfOriginGroupTransactionId)) {
            _tmpOriginGroupTransactionId = null
          } else {
            _tmpOriginGroupTransactionId = _stmt.getText(_columnIndexOfOriginGroupTransactionId)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Built by position in the same order as in observeFriendTransactions.
          _item = FriendTransactionEntity(_tmpId,_tmpOwnerId,_tmpFriendId,_tmpAmountMinor,_tmpDescription,_tmpCategory,_tmpNote,_tmpTotalAmountMinor,_tmpSplitType,_tmpPaidByOwner,_tmpOccurredOn,_tmpSettled,_tmpSettledAt,_tmpSettledAmountMinor,_tmpCreatedAt,_tmpOriginGroupId,_tmpOriginGroupTransactionId,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Soft delete: the row stays, marked with the deletion time
  public override suspend fun tombstone(id: String, ts: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE friend_transactions SET deleted_at = ?, updated_at = ? WHERE id = ?"
    // use closes the statement even when step throws. The WHERE clause matches by id only, so an
    // unknown id changes nothing and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The same ts goes into both deleted_at and updated_at, so a tombstoned row's two timestamps
      // are equal. For example, ts 500 sets both columns to 500.
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 2
      _stmt.bindLong(_argIndex, ts)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      // One step executes the UPDATE, and its return value is not checked.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to a String, Long, Int or Boolean, and none of
     * these types needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
