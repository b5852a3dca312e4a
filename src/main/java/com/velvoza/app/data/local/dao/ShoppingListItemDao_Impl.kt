/*
 * Reads and writes rows of shopping_list_items for the ShoppingListItemDao contract, preparing one
 * statement per call, binding by position and closing it in a finally block. Item Flows re-run
 * when the tables they name change. The group query also tracks shopping_lists, so tombstoning a
 * list re-emits the group's items without that list's items. Writes go through an
 * insert-then-update upsert adapter or a soft-delete UPDATE, both inside a transaction, and the
 * Boolean checked field is stored as INTEGER 1 or 0.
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

import com.velvoza.app.data.local.entity.ShoppingListItemEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `shopping_list_items` table for ShoppingListItemEntity rows.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ShoppingListItemDao_Impl(
  __db: RoomDatabase,
) : ShoppingListItemDao {
  /**
   * Database whose connections every statement here uses; it is assigned once in init.
   */
  private val __db: RoomDatabase

  /**
   * Tries the INSERT and falls back to the UPDATE on a unique-constraint conflict, so callers can
   * write an item whether or not its id already exists.
   */
  private val __upsertAdapterOfShoppingListItemEntity: EntityUpsertAdapter<ShoppingListItemEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfShoppingListItemEntity = EntityUpsertAdapter<ShoppingListItemEntity>(object : EntityInsertAdapter<ShoppingListItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `shopping_list_items` (`id`,`list_id`,`text`,`added_by_member_id`,`checked`,`created_at`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?)"

      // Binds the eight columns in INSERT order. text, added_by_member_id, created_at and
      // deleted_at may be null, and then they bind SQL NULL.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.listId)
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmpAddedByMemberId: String? = entity.addedByMemberId
        if (_tmpAddedByMemberId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAddedByMemberId)
        }
        // true binds 1 and false binds 0, and the reads below turn any non-zero value back into
        // true.
        statement.bindLong(5, (if (entity.checked) 1L else 0L))
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCreatedAt)
        }
        // updated_at is bound as INTEGER, while created_at above is bound as TEXT.
        statement.bindLong(7, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ShoppingListItemEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `shopping_list_items` SET `id` = ?,`list_id` = ?,`text` = ?,`added_by_member_id` = ?,`checked` = ?,`created_at` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Same eight bindings, followed by the id for the WHERE clause at placeholder 9.
      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.listId)
        val _tmpText: String? = entity.text
        if (_tmpText == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpText)
        }
        val _tmpAddedByMemberId: String? = entity.addedByMemberId
        if (_tmpAddedByMemberId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAddedByMemberId)
        }
        statement.bindLong(5, (if (entity.checked) 1L else 0L))
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCreatedAt)
        }
        statement.bindLong(7, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpDeletedAt)
        }
        // Placeholder 9 repeats the id from placeholder 1, so the update targets that row and
        // keeps the same key.
        statement.bindText(9, entity.id)
      }
    })
  }

  /**
   * Emits live items whose list belongs to the group and is itself live, oldest created_at first.
   * The inner JOIN drops items whose list_id matches no list row. created_at is TEXT, so ordering
   * uses string comparison, and NULL created_at values come first in ascending order.
   */
  public override fun observeItemsForGroup(groupId: String): Flow<List<ShoppingListItemEntity>> {
    val _sql: String = "SELECT i.* FROM shopping_list_items i JOIN shopping_lists l ON i.list_id = l.id WHERE l.group_id = ? AND l.deleted_at IS NULL AND i.deleted_at IS NULL ORDER BY i.created_at ASC"
    // Both tables are tracked because the join and the l.deleted_at filter depend on
    // shopping_lists. A list tombstone alone must re-run this query.
    return createFlow(__db, false, arrayOf("shopping_list_items", "shopping_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // SELECT i.* returns only item columns, so these names do not clash with the joined list's
        // id or deleted_at.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "list_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfAddedByMemberId: Int = getColumnIndexOrThrow(_stmt, "added_by_member_id")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ShoppingListItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingListItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpAddedByMemberId: String?
          if (_stmt.isNull(_columnIndexOfAddedByMemberId)) {
            _tmpAddedByMemberId = null
          } else {
            _tmpAddedByMemberId = _stmt.getText(_columnIndexOfAddedByMemberId)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          // Reads the stored INTEGER and maps 0 to false and any other value to true: 1 gives true
          // and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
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
          // Arguments are positional, in the same order as the column reads above.
          _item = ShoppingListItemEntity(_tmpId,_tmpListId,_tmpText,_tmpAddedByMemberId,_tmpChecked,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        // Releases the statement even if a lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Only shopping_list_items is tracked and the parent list is never consulted, so a list
   * tombstone causes no re-emission here.
   */
  public override fun observeItemsForList(listId: String): Flow<List<ShoppingListItemEntity>> {
    val _sql: String = "SELECT * FROM shopping_list_items WHERE list_id = ? AND deleted_at IS NULL ORDER BY created_at ASC"
    return createFlow(__db, false, arrayOf("shopping_list_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, listId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "list_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfAddedByMemberId: Int = getColumnIndexOrThrow(_stmt, "added_by_member_id")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ShoppingListItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingListItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpAddedByMemberId: String?
          if (_stmt.isNull(_columnIndexOfAddedByMemberId)) {
            _tmpAddedByMemberId = null
          } else {
            _tmpAddedByMemberId = _stmt.getText(_columnIndexOfAddedByMemberId)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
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
          _item = ShoppingListItemEntity(_tmpId,_tmpListId,_tmpText,_tmpAddedByMemberId,_tmpChecked,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 caps the result at one row. A false first step gives null rather than throwing.
   */
  public override suspend fun getById(id: String): ShoppingListItemEntity? {
    val _sql: String = "SELECT * FROM shopping_list_items WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "list_id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfAddedByMemberId: Int = getColumnIndexOrThrow(_stmt, "added_by_member_id")
        val _columnIndexOfChecked: Int = getColumnIndexOrThrow(_stmt, "checked")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: ShoppingListItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpText: String?
          if (_stmt.isNull(_columnIndexOfText)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(_columnIndexOfText)
          }
          val _tmpAddedByMemberId: String?
          if (_stmt.isNull(_columnIndexOfAddedByMemberId)) {
            _tmpAddedByMemberId = null
          } else {
            _tmpAddedByMemberId = _stmt.getText(_columnIndexOfAddedByMemberId)
          }
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfChecked).toInt()
          _tmpChecked = _tmp != 0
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
          _result = ShoppingListItemEntity(_tmpId,_tmpListId,_tmpText,_tmpAddedByMemberId,_tmpChecked,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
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
   * Ids of the list's live items, unordered since no ORDER BY is given; an unknown list gives an
   * empty list.
   */
  public override suspend fun activeIds(listId: String): List<String> {
    val _sql: String = "SELECT id FROM shopping_list_items WHERE list_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, listId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only id is selected, so it sits at column 0.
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
   * Counts no parent state, because no join is made.
   */
  public override suspend fun allActiveIds(): List<String> {
    val _sql: String = "SELECT id FROM shopping_list_items WHERE deleted_at IS NULL"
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
   * Runs on a writable connection inside a transaction; the change invalidates shopping_list_items
   * and re-runs both item Flows.
   */
  public override suspend fun upsert(item: ShoppingListItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListItemEntity.upsert(_connection, item)
  }

  /**
   * All items are upserted in one transaction, so a failure part-way leaves none of the batch
   * written.
   */
  public override suspend fun upsertAll(items: List<ShoppingListItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListItemEntity.upsert(_connection, items)
  }

  /**
   * Stamps deleted_at and updated_at with the same ts and keeps the row. Example: tombstone(x,
   * 900) leaves row x with deleted_at 900 and updated_at 900, so it drops out of every filtered
   * read. An id with no row updates nothing and does not throw.
   */
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    val _sql: String = "UPDATE shopping_list_items SET deleted_at = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // ts fills placeholders 1 and 2, and the id fills 3 for the WHERE clause.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // One step executes the UPDATE; the returned Boolean is not used because no rows come
        // back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to TEXT or INTEGER and booleans are handled inline, so no type
     * converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
