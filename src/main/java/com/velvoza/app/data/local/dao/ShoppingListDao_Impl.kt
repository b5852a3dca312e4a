/*
 * Reads and writes rows of the shopping_lists table for the ShoppingListDao contract. Each method
 * prepares one SQLite statement on a connection Room supplies, binds its arguments by position and
 * closes the statement in a finally block. The three observe methods return Flows built by
 * createFlow, which re-run their query whenever shopping_lists is invalidated, so upsert,
 * upsertAll and tombstone drive new emissions. The suspend reads run read-only outside a
 * transaction, while the writes run on a writable connection inside one. Deletion is soft:
 * tombstone stamps deleted_at, and every read except getById filters on deleted_at IS NULL.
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

import com.velvoza.app.data.local.entity.ShoppingListEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `shopping_lists` table for ShoppingListEntity rows.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ShoppingListDao_Impl(
  __db: RoomDatabase,
) : ShoppingListDao {
  /**
   * Database whose connections every query and write in this class runs on; it is assigned once in
   * init from the constructor argument.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole ShoppingListEntity by trying the INSERT below first. When that hits a
   * unique-constraint conflict, such as an existing id, it runs the UPDATE instead, so a caller
   * never has to know whether the row already exists.
   */
  private val __upsertAdapterOfShoppingListEntity: EntityUpsertAdapter<ShoppingListEntity>

  init {
    this.__db = __db
    // The insert adapter is passed first and the update adapter second. Each bind method must fill
    // placeholders in the exact column order of its own SQL, or values land in the wrong columns.
    this.__upsertAdapterOfShoppingListEntity = EntityUpsertAdapter<ShoppingListEntity>(object : EntityInsertAdapter<ShoppingListEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `shopping_lists` (`id`,`group_id`,`name`,`status`,`items_policy`,`created_by`,`transaction_id`,`created_at`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Binds the ten columns by 1-based position. id, group_id, status, items_policy and
      // updated_at come from non-null fields and are bound directly, while the five nullable
      // fields bind SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        // A null name is stored as SQL NULL, not as text, and the reads below turn it back into
        // null through isNull.
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        // status and items_policy are bound as plain text with no checking of their values here.
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.itemsPolicy)
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCreatedBy)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTransactionId)
        }
        // created_at is a nullable String and goes in as TEXT.
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCreatedAt)
        }
        // updated_at is a Long and goes in as INTEGER, so the two timestamps use different storage
        // types.
        statement.bindLong(9, entity.updatedAt)
        // A null deleted_at marks the list as live; any non-null value hides it from every
        // filtered read.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ShoppingListEntity>() {
      // Rewrites every column of the row matched by id, including id itself with the same value,
      // so the stored row is fully replaced by the entity.
      protected override fun createQuery(): String =
          "UPDATE `shopping_lists` SET `id` = ?,`group_id` = ?,`name` = ?,`status` = ?,`items_policy` = ?,`created_by` = ?,`transaction_id` = ?,`created_at` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Same ten bindings as the insert, followed by an eleventh for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.groupId)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        statement.bindText(4, entity.status)
        statement.bindText(5, entity.itemsPolicy)
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCreatedBy)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTransactionId)
        }
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCreatedAt)
        }
        statement.bindLong(9, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpDeletedAt)
        }
        // Placeholder 11 is the WHERE id. Binding the same id as placeholder 1 keeps the row's key
        // unchanged: an entity with id a binds a at 1 and at 11 and updates only row a.
        statement.bindText(11, entity.id)
      }
    })
  }

  /**
   * Emits the group's non-tombstoned lists, newest created_at first, and re-queries each time
   * shopping_lists changes. created_at is TEXT, so ordering uses string comparison, and rows with
   * a NULL created_at sort last in this descending order. An unknown group emits an empty list,
   * not null.
   */
  public override fun observeActiveLists(groupId: String): Flow<List<ShoppingListEntity>> {
    val _sql: String = "SELECT * FROM shopping_lists WHERE group_id = ? AND deleted_at IS NULL ORDER BY created_at DESC"
    // false means the query is not wrapped in a transaction; the table array is what the
    // invalidation tracking watches.
    return createFlow(__db, false, arrayOf("shopping_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // Column positions are resolved once per run, before any row is stepped. A column missing
        // from SELECT * throws here instead of being read from the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfItemsPolicy: Int = getColumnIndexOrThrow(_stmt, "items_policy")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ShoppingListEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, which ends the
        // loop; a query with no rows gives an empty list.
        while (_stmt.step()) {
          val _item: ShoppingListEntity
          val _tmpId: String
          // id, group_id, status and items_policy are read without a null check because their
          // entity fields are non-null.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpItemsPolicy: String
          _tmpItemsPolicy = _stmt.getText(_columnIndexOfItemsPolicy)
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long
          // updated_at is read with getLong and no null check, matching its non-null Long field.
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Constructor arguments are positional and follow the same order as the column reads
          // above.
          _item = ShoppingListEntity(_tmpId,_tmpGroupId,_tmpName,_tmpStatus,_tmpItemsPolicy,_tmpCreatedBy,_tmpTransactionId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the list with this id, or null when it is absent or tombstoned. It emits again on any
   * shopping_lists change, so calling tombstone on this id turns an earlier row emission into
   * null.
   */
  public override fun observeList(listId: String): Flow<ShoppingListEntity?> {
    val _sql: String = "SELECT * FROM shopping_lists WHERE id = ? AND deleted_at IS NULL LIMIT 1"
    return createFlow(__db, false, arrayOf("shopping_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, listId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfItemsPolicy: Int = getColumnIndexOrThrow(_stmt, "items_policy")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: ShoppingListEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpItemsPolicy: String
          _tmpItemsPolicy = _stmt.getText(_columnIndexOfItemsPolicy)
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = ShoppingListEntity(_tmpId,_tmpGroupId,_tmpName,_tmpStatus,_tmpItemsPolicy,_tmpCreatedBy,_tmpTransactionId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one link per live list of the group that has a transaction_id, pairing the list id with
   * that transaction id.
   */
  public override fun observeTransactionLinks(groupId: String): Flow<List<ShoppingListTxLink>> {
    // The AS aliases listId and transactionId are the names looked up below; renaming one side
    // alone makes getColumnIndexOrThrow throw.
    val _sql: String = "SELECT id AS listId, transaction_id AS transactionId FROM shopping_lists WHERE group_id = ? AND transaction_id IS NOT NULL AND deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("shopping_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "listId")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _result: MutableList<ShoppingListTxLink> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingListTxLink
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpTransactionId: String
          // No isNull check is made because the WHERE clause drops every row whose transaction_id
          // is NULL.
          _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          _item = ShoppingListTxLink(_tmpListId,_tmpTransactionId)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one list by id once, without a deleted_at filter, so a tombstoned list is still
   * returned with its deleted_at set. The result is null only when no row has this id.
   */
  public override suspend fun getById(id: String): ShoppingListEntity? {
    val _sql: String = "SELECT * FROM shopping_lists WHERE id = ? LIMIT 1"
    // true, false: a read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfItemsPolicy: Int = getColumnIndexOrThrow(_stmt, "items_policy")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: ShoppingListEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpItemsPolicy: String
          _tmpItemsPolicy = _stmt.getText(_columnIndexOfItemsPolicy)
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = ShoppingListEntity(_tmpId,_tmpGroupId,_tmpName,_tmpStatus,_tmpItemsPolicy,_tmpCreatedBy,_tmpTransactionId,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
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
   * Ids of the group's live lists, in no stated order since the SQL has no ORDER BY; an unknown
   * group gives an empty list.
   */
  public override suspend fun activeIds(groupId: String): List<String> {
    val _sql: String = "SELECT id FROM shopping_lists WHERE group_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects only id, so it is column 0 and no name lookup is needed.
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
   * Like activeIds, but across every group with no argument to bind.
   */
  public override suspend fun allActiveIds(): List<String> {
    val _sql: String = "SELECT id FROM shopping_lists WHERE deleted_at IS NULL"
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

  /**
   * Runs the upsert adapter on a writable connection inside a transaction; the write invalidates
   * shopping_lists and re-runs the Flows above.
   */
  public override suspend fun upsert(list: ShoppingListEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListEntity.upsert(_connection, list)
  }

  /**
   * Upserts every entity of the list in one transaction, so a failure part-way rolls back the
   * whole batch. An empty list writes nothing.
   */
  public override suspend fun upsertAll(lists: List<ShoppingListEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListEntity.upsert(_connection, lists)
  }

  /**
   * Soft-deletes by stamping deleted_at and updated_at with the same ts and leaving the row in
   * place, where getById can still find it. Example: tombstone(a, 500) sets both columns of row a
   * to 500. An id that matches no row changes nothing and raises no error, and a repeat call
   * overwrites both stamps with the new ts.
   */
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    val _sql: String = "UPDATE shopping_lists SET deleted_at = ?, updated_at = ? WHERE id = ?"
    // false, true: a writable connection inside a transaction.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders 1 and 2 both take ts, and 3 is the id in the WHERE clause.
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE; its Boolean result is not used because an UPDATE
        // returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to TEXT or INTEGER, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
