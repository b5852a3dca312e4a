package com.velvoza.app.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.velvoza.app.data.local.entity.ShoppingListMemberEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `shopping_list_members` table. Row ids are "listId:memberId".
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ShoppingListMemberDao_Impl(
  __db: RoomDatabase,
) : ShoppingListMemberDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfShoppingListMemberEntity: EntityUpsertAdapter<ShoppingListMemberEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfShoppingListMemberEntity = EntityUpsertAdapter<ShoppingListMemberEntity>(object : EntityInsertAdapter<ShoppingListMemberEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `shopping_list_members` (`id`,`list_id`,`member_id`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListMemberEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.listId)
        statement.bindText(3, entity.memberId)
        statement.bindLong(4, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ShoppingListMemberEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `shopping_list_members` SET `id` = ?,`list_id` = ?,`member_id` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ShoppingListMemberEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.listId)
        statement.bindText(3, entity.memberId)
        statement.bindLong(4, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpDeletedAt)
        }
        statement.bindText(6, entity.id)
      }
    })
  }

  public override fun observeMembersForGroup(groupId: String): Flow<List<ShoppingListMemberEntity>> {
    val _sql: String = "SELECT m.* FROM shopping_list_members m JOIN shopping_lists l ON m.list_id = l.id WHERE l.group_id = ? AND l.deleted_at IS NULL AND m.deleted_at IS NULL"
    // Both tables are watched, so tombstoning a list also makes this list re-emit.
    return createFlow(__db, false, arrayOf("shopping_list_members", "shopping_lists")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "list_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ShoppingListMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingListMemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ShoppingListMemberEntity(_tmpId,_tmpListId,_tmpMemberId,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeMembersForList(listId: String): Flow<List<ShoppingListMemberEntity>> {
    val _sql: String = "SELECT * FROM shopping_list_members WHERE list_id = ? AND deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("shopping_list_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, listId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfListId: Int = getColumnIndexOrThrow(_stmt, "list_id")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "member_id")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ShoppingListMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ShoppingListMemberEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpListId: String
          _tmpListId = _stmt.getText(_columnIndexOfListId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ShoppingListMemberEntity(_tmpId,_tmpListId,_tmpMemberId,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeIds(listId: String): List<String> {
    val _sql: String = "SELECT id FROM shopping_list_members WHERE list_id = ? AND deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, listId)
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
    val _sql: String = "SELECT id FROM shopping_list_members WHERE deleted_at IS NULL"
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

  public override suspend fun upsert(member: ShoppingListMemberEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListMemberEntity.upsert(_connection, member)
  }

  public override suspend fun upsertAll(members: List<ShoppingListMemberEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfShoppingListMemberEntity.upsert(_connection, members)
  }

  public override suspend fun tombstone(id: String, ts: Long): Unit {
    val _sql: String = "UPDATE shopping_list_members SET deleted_at = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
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
