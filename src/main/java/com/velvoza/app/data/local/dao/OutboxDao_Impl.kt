/*
 * Maps the outbox queue onto SQL. Each method prepares one statement on a connection from
 * performSuspending or createFlow, binds its arguments, steps it and closes it in a finally block.
 * Reads run on a read-only connection outside a transaction, and writes run on a writable
 * connection inside one. Row reading looks up column positions by name once per query, then turns
 * each row into an OutboxEntity, with SQL NULL becoming Kotlin null. The only state held is the
 * database and the insert adapter, both set once in init and shared by every call.
 */
package com.velvoza.app.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.velvoza.app.data.local.entity.OutboxEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `outbox` table. Status changes are single-column UPDATEs by id; an
 * unknown id changes no row and raises no error.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao {
  /**
   * Source of connections for every query and write in this class; it is set once in init and
   * never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by each insert call, so the SQL text and binding logic are not rebuilt
   * per row.
   */
  private val __insertAdapterOfOutboxEntity: EntityInsertAdapter<OutboxEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfOutboxEntity = object : EntityInsertAdapter<OutboxEntity>() {
      // The column list order fixes the placeholder order: bind must fill index 1 with id, 2 with
      // kind and so on up to 11 with attempts, or values land in the wrong columns.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `outbox` (`id`,`kind`,`status`,`created_at`,`entity_type`,`entity_id`,`operation`,`payload_json`,`rpc_name`,`params_json`,`attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Non-null fields are bound directly; each nullable field is checked and bound as SQL NULL
      // when absent, because bindText takes no null.
      protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.status)
        // created_at is stored as INTEGER and is the sort key for both pending and observeFailed,
        // so queue order depends on the value given here.
        statement.bindLong(4, entity.createdAt)
        val _tmpEntityType: String? = entity.entityType
        if (_tmpEntityType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpEntityType)
        }
        val _tmpEntityId: String? = entity.entityId
        if (_tmpEntityId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpEntityId)
        }
        val _tmpOperation: String? = entity.operation
        if (_tmpOperation == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpOperation)
        }
        val _tmpPayloadJson: String? = entity.payloadJson
        if (_tmpPayloadJson == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPayloadJson)
        }
        val _tmpRpcName: String? = entity.rpcName
        if (_tmpRpcName == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRpcName)
        }
        val _tmpParamsJson: String? = entity.paramsJson
        if (_tmpParamsJson == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpParamsJson)
        }
        // attempts is an Int in the entity but SQLite binds integers as Long, so it is widened
        // here and narrowed back with toInt when read.
        statement.bindLong(11, entity.attempts.toLong())
      }
    }
  }

  /**
   * A second row with the same id fails on the primary key (OR ABORT).
   */
  public override suspend fun insert(entry: OutboxEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, entry)
  }

  /**
   * Returns at most limit PENDING rows, oldest created_at first; for example, with pending rows
   * created at 10, 20 and 30 and a limit of 2, it returns the rows at 10 and 20. A limit of 0
   * returns an empty list, and under SQLite a negative limit removes the bound.
   */
  public override suspend fun pending(limit: Int): List<OutboxEntity> {
    val _sql: String = "SELECT * FROM outbox WHERE status = 'PENDING' ORDER BY created_at ASC LIMIT ?"
    // Read-only connection with no transaction, since nothing is written.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Positions are found by name, so the mapping below does not depend on the column order
        // SELECT * yields; a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entity_type")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfRpcName: Int = getColumnIndexOrThrow(_stmt, "rpc_name")
        val _columnIndexOfParamsJson: Int = getColumnIndexOrThrow(_stmt, "params_json")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        // step returns false once the rows run out, so an empty result leaves the list empty
        // rather than failing.
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEntityType: String?
          if (_stmt.isNull(_columnIndexOfEntityType)) {
            _tmpEntityType = null
          } else {
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          }
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpOperation: String?
          if (_stmt.isNull(_columnIndexOfOperation)) {
            _tmpOperation = null
          } else {
            _tmpOperation = _stmt.getText(_columnIndexOfOperation)
          }
          val _tmpPayloadJson: String?
          if (_stmt.isNull(_columnIndexOfPayloadJson)) {
            _tmpPayloadJson = null
          } else {
            _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          }
          val _tmpRpcName: String?
          if (_stmt.isNull(_columnIndexOfRpcName)) {
            _tmpRpcName = null
          } else {
            _tmpRpcName = _stmt.getText(_columnIndexOfRpcName)
          }
          val _tmpParamsJson: String?
          if (_stmt.isNull(_columnIndexOfParamsJson)) {
            _tmpParamsJson = null
          } else {
            _tmpParamsJson = _stmt.getText(_columnIndexOfParamsJson)
          }
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          // Arguments are positional and must follow OutboxEntity's constructor order; swapping
          // two String fields here would compile but corrupt the data.
          _item = OutboxEntity(_tmpId,_tmpKind,_tmpStatus,_tmpCreatedAt,_tmpEntityType,_tmpEntityId,_tmpOperation,_tmpPayloadJson,_tmpRpcName,_tmpParamsJson,_tmpAttempts)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even when mapping a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so the else branch that returns 0 is only a fallback.
   */
  public override suspend fun countPending(): Int {
    val _sql: String = "SELECT COUNT(*) FROM outbox WHERE status = 'PENDING'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes back as a Long and is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The Flow re-runs the query whenever the outbox table is written to, including status changes
   * on rows that were never FAILED, so consecutive emissions can carry equal lists.
   */
  public override fun observeFailed(): Flow<List<OutboxEntity>> {
    val _sql: String = "SELECT * FROM outbox WHERE status = 'FAILED' ORDER BY created_at ASC"
    // The false argument runs each re-query outside a transaction; the array names the only table
    // whose writes trigger a new emission.
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entity_type")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entity_id")
        val _columnIndexOfOperation: Int = getColumnIndexOrThrow(_stmt, "operation")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payload_json")
        val _columnIndexOfRpcName: Int = getColumnIndexOrThrow(_stmt, "rpc_name")
        val _columnIndexOfParamsJson: Int = getColumnIndexOrThrow(_stmt, "params_json")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpEntityType: String?
          if (_stmt.isNull(_columnIndexOfEntityType)) {
            _tmpEntityType = null
          } else {
            _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          }
          val _tmpEntityId: String?
          if (_stmt.isNull(_columnIndexOfEntityId)) {
            _tmpEntityId = null
          } else {
            _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          }
          val _tmpOperation: String?
          if (_stmt.isNull(_columnIndexOfOperation)) {
            _tmpOperation = null
          } else {
            _tmpOperation = _stmt.getText(_columnIndexOfOperation)
          }
          val _tmpPayloadJson: String?
          if (_stmt.isNull(_columnIndexOfPayloadJson)) {
            _tmpPayloadJson = null
          } else {
            _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          }
          val _tmpRpcName: String?
          if (_stmt.isNull(_columnIndexOfRpcName)) {
            _tmpRpcName = null
          } else {
            _tmpRpcName = _stmt.getText(_columnIndexOfRpcName)
          }
          val _tmpParamsJson: String?
          if (_stmt.isNull(_columnIndexOfParamsJson)) {
            _tmpParamsJson = null
          } else {
            _tmpParamsJson = _stmt.getText(_columnIndexOfParamsJson)
          }
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          _item = OutboxEntity(_tmpId,_tmpKind,_tmpStatus,_tmpCreatedAt,_tmpEntityType,_tmpEntityId,_tmpOperation,_tmpPayloadJson,_tmpRpcName,_tmpParamsJson,_tmpAttempts)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes use a writable connection inside a transaction; this holds for all five single-row
   * updates and the delete below.
   */
  public override suspend fun markSent(id: String): Unit {
    val _sql: String = "UPDATE outbox SET status = 'SENT' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the UPDATE; its row count is not read, so the caller cannot tell
        // whether the id existed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markFailed(id: String): Unit {
    val _sql: String = "UPDATE outbox SET status = 'FAILED' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markPending(id: String): Unit {
    val _sql: String = "UPDATE outbox SET status = 'PENDING' WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The increment happens inside SQL, so two concurrent calls each add one without a
   * read-modify-write in Kotlin; attempts 2 becomes 3 and status is left as it was.
   */
  public override suspend fun bumpAttempt(id: String): Unit {
    val _sql: String = "UPDATE outbox SET attempts = attempts + 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * This is a hard delete, unlike the status updates above; afterwards the id no longer appears in
   * unresolvedEntityIds or any other query here.
   */
  public override suspend fun deleteById(id: String): Unit {
    val _sql: String = "DELETE FROM outbox WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns each entity_id once for the given type among rows not yet SENT. For example, two
   * FAILED rows for "a" and one SENT row for "b" yield ["a"]. Rows whose entity_type is NULL never
   * match the equality test.
   */
  public override suspend fun unresolvedEntityIds(entityType: String): List<String> {
    val _sql: String = "SELECT DISTINCT entity_id FROM outbox WHERE entity_type = ? AND status != 'SENT' AND entity_id IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, entityType)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // getText is read without a null check because the query drops rows where entity_id IS
          // NULL.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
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
