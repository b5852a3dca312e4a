/*
 * Reads and writes profile rows through SQL. Reads map each row into a ProfileEntity by column
 * name, with NULL columns becoming null fields. Writes go through a single upsert adapter that
 * first tries an INSERT and, when the id already exists, runs an UPDATE keyed on that id. Soft
 * deletion is just a non-null deleted_at written through upsert, which the all-profiles Flow then
 * filters out while single-row reads still return the row.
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

import com.velvoza.app.data.local.entity.ProfileEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `profiles` table for ProfileEntity rows.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ProfileDao_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  /**
   * Source of connections for every read and upsert; it is set once in init and never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both upsert methods.
   */
  private val __upsertAdapterOfProfileEntity: EntityUpsertAdapter<ProfileEntity>

  init {
    this.__db = __db
    // The first adapter inserts; if that insert fails on the primary key, the upsert adapter falls
    // back to the second adapter's UPDATE. The existing row is updated in place rather than
    // deleted and inserted again.
    this.__upsertAdapterOfProfileEntity = EntityUpsertAdapter<ProfileEntity>(object : EntityInsertAdapter<ProfileEntity>() {
      // A plain INSERT with no conflict clause, so a duplicate id raises the constraint error that
      // makes the upsert fall back to the update.
      protected override fun createQuery(): String =
          "INSERT INTO `profiles` (`id`,`username`,`display_name`,`notification_prefs`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUsername)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        val _tmpNotificationPrefs: String? = entity.notificationPrefs
        if (_tmpNotificationPrefs == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNotificationPrefs)
        }
        // updated_at is always bound, while deleted_at stays NULL for a live profile; setting it
        // hides the row from observeAllProfiles.
        statement.bindLong(5, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
      // The SET list rewrites id to the same value it is matched on, so every column, id included,
      // takes the entity's values.
      protected override fun createQuery(): String =
          "UPDATE `profiles` SET `id` = ?,`username` = ?,`display_name` = ?,`notification_prefs` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUsername)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        val _tmpNotificationPrefs: String? = entity.notificationPrefs
        if (_tmpNotificationPrefs == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNotificationPrefs)
        }
        statement.bindLong(5, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
        // The seventh placeholder is the WHERE id; it repeats the id bound at index 1.
        statement.bindText(7, entity.id)
      }
    })
  }

  public override fun observeProfile(id: String): Flow<ProfileEntity?> {
    val _sql: String = "SELECT * FROM profiles WHERE id = ? LIMIT 1"
    // Re-runs on any write to `profiles`; emits null while the id is absent.
    return createFlow(__db, false, arrayOf("profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfNotificationPrefs: Int = getColumnIndexOrThrow(_stmt, "notification_prefs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: ProfileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpNotificationPrefs: String?
          if (_stmt.isNull(_columnIndexOfNotificationPrefs)) {
            _tmpNotificationPrefs = null
          } else {
            _tmpNotificationPrefs = _stmt.getText(_columnIndexOfNotificationPrefs)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = ProfileEntity(_tmpId,_tmpUsername,_tmpDisplayName,_tmpNotificationPrefs,_tmpUpdatedAt,_tmpDeletedAt)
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
   * Deleted rows are dropped in SQL, so upserting a profile with deletedAt set removes it from the
   * next emission; any write to profiles triggers a re-query.
   */
  public override fun observeAllProfiles(): Flow<List<ProfileEntity>> {
    val _sql: String = "SELECT * FROM profiles WHERE deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfNotificationPrefs: Int = getColumnIndexOrThrow(_stmt, "notification_prefs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<ProfileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProfileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpNotificationPrefs: String?
          if (_stmt.isNull(_columnIndexOfNotificationPrefs)) {
            _tmpNotificationPrefs = null
          } else {
            _tmpNotificationPrefs = _stmt.getText(_columnIndexOfNotificationPrefs)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = ProfileEntity(_tmpId,_tmpUsername,_tmpDisplayName,_tmpNotificationPrefs,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Read-only connection with no transaction; returns null when no row has this id, whether or not
   * it was soft-deleted.
   */
  public override suspend fun getById(id: String): ProfileEntity? {
    val _sql: String = "SELECT * FROM profiles WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfNotificationPrefs: Int = getColumnIndexOrThrow(_stmt, "notification_prefs")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: ProfileEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpNotificationPrefs: String?
          if (_stmt.isNull(_columnIndexOfNotificationPrefs)) {
            _tmpNotificationPrefs = null
          } else {
            _tmpNotificationPrefs = _stmt.getText(_columnIndexOfNotificationPrefs)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = ProfileEntity(_tmpId,_tmpUsername,_tmpDisplayName,_tmpNotificationPrefs,_tmpUpdatedAt,_tmpDeletedAt)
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
   * Runs the insert-then-update fallback inside a write transaction, so a failed insert and the
   * UPDATE that follows it are committed together.
   */
  public override suspend fun upsert(profile: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProfileEntity.upsert(_connection, profile)
  }

  /**
   * One transaction for the whole list; an empty list writes nothing.
   */
  public override suspend fun upsertAll(profiles: List<ProfileEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProfileEntity.upsert(_connection, profiles)
  }

  public companion object {
    /**
     * Every column maps to TEXT or INTEGER, so no type converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
