/*
 * Stores and reads notification rows in SQLite through Room's runtime, as the NotificationDao
 * implementation. Full-row writes go through one upsert adapter built in init, which pairs an
 * INSERT with an UPDATE keyed on id. Two targeted UPDATE statements either set the read flag or
 * set a deletion timestamp, and no method here issues a DELETE, so rows are only soft-deleted.
 * Reads either return a Flow that re-runs its query whenever the notifications table changes, or
 * run once as a suspending call. Every full-row read maps the same 19 columns in the same order
 * into the NotificationEntity constructor, so a schema change must touch each of those mappings
 * and both bind methods.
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

import com.velvoza.app.data.local.entity.NotificationEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `notifications` table. The per-owner reads filter on `owner_id`.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  /**
   * Database handle passed to createFlow and performSuspending, which take connections from it;
   * createFlow also watches it for writes to the tables it names.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by upsert and upsertAll. Room runs its insert half first and
   * falls back to its update half when the insert fails with a unique-constraint conflict.
   */
  private val __upsertAdapterOfNotificationEntity: EntityUpsertAdapter<NotificationEntity>

  /**
   * The constructor parameter has the same name as the property, so this.__db tells them apart;
   * the adapter must be assigned here before any upsert call can use it.
   */
  init {
    this.__db = __db
    this.__upsertAdapterOfNotificationEntity = EntityUpsertAdapter<NotificationEntity>(object : EntityInsertAdapter<NotificationEntity>() {
      // Lists all 19 columns with one placeholder each. A placeholder's position is the bind index
      // used below, so adding or reordering a column means changing this string and the bind calls
      // together.
      protected override fun createQuery(): String =
          "INSERT INTO `notifications` (`id`,`owner_id`,`type`,`actor_profile_id`,`actor_name`,`transaction_id`,`settlement_tx_id`,`group_id`,`friend_id`,`amount_minor`,`category`,`description`,`occurred_on`,`payment_url`,`claimed_at`,`is_read`,`created_at`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity into the INSERT. Non-null properties (id, ownerId, isRead, createdAt,
      // updatedAt) are bound directly. Each nullable property is copied to a local so the null
      // check can smart-cast it, and SQL NULL is bound when it is absent.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpType)
        }
        val _tmpActorProfileId: String? = entity.actorProfileId
        if (_tmpActorProfileId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpActorProfileId)
        }
        val _tmpActorName: String? = entity.actorName
        if (_tmpActorName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpActorName)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTransactionId)
        }
        val _tmpSettlementTxId: String? = entity.settlementTxId
        if (_tmpSettlementTxId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSettlementTxId)
        }
        val _tmpGroupId: String? = entity.groupId
        if (_tmpGroupId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpGroupId)
        }
        val _tmpFriendId: String? = entity.friendId
        if (_tmpFriendId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFriendId)
        }
        val _tmpAmountMinor: Long? = entity.amountMinor
        if (_tmpAmountMinor == null) {
          statement.bindNull(10)
        } else {
          // The amount is bound as a 64-bit integer with bindLong, so the column holds whole
          // numbers only.
          statement.bindLong(10, _tmpAmountMinor)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCategory)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDescription)
        }
        val _tmpOccurredOn: String? = entity.occurredOn
        if (_tmpOccurredOn == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpOccurredOn)
        }
        val _tmpPaymentUrl: String? = entity.paymentUrl
        if (_tmpPaymentUrl == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPaymentUrl)
        }
        val _tmpClaimedAt: Long? = entity.claimedAt
        if (_tmpClaimedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpClaimedAt)
        }
        // SQLite has no boolean type, so isRead is stored as 1 for true and 0 for false.
        statement.bindLong(16, (if (entity.isRead) 1L else 0L))
        // created_at is bound as text, while updated_at and the other timestamps are bound as
        // integers; the ORDER BY on created_at in observeForOwner therefore compares text values.
        statement.bindText(17, entity.createdAt)
        statement.bindLong(18, entity.updatedAt)
        // A null deletedAt binds NULL, which is the value every active-row query tests for. An
        // upsert that carries deletedAt = null over an existing tombstoned row therefore makes
        // that row visible again.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<NotificationEntity>() {
      // Runs only after the insert conflicts. It rewrites all 19 columns on the row with the
      // matching id, so the stored row takes every value from the entity, nulls included.
      protected override fun createQuery(): String =
          "UPDATE `notifications` SET `id` = ?,`owner_id` = ?,`type` = ?,`actor_profile_id` = ?,`actor_name` = ?,`transaction_id` = ?,`settlement_tx_id` = ?,`group_id` = ?,`friend_id` = ?,`amount_minor` = ?,`category` = ?,`description` = ?,`occurred_on` = ?,`payment_url` = ?,`claimed_at` = ?,`is_read` = ?,`created_at` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Binds the same 19 values at the same indexes as the insert bind, then one more value for
      // the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.ownerId)
        val _tmpType: String? = entity.type
        if (_tmpType == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpType)
        }
        val _tmpActorProfileId: String? = entity.actorProfileId
        if (_tmpActorProfileId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpActorProfileId)
        }
        val _tmpActorName: String? = entity.actorName
        if (_tmpActorName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpActorName)
        }
        val _tmpTransactionId: String? = entity.transactionId
        if (_tmpTransactionId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTransactionId)
        }
        val _tmpSettlementTxId: String? = entity.settlementTxId
        if (_tmpSettlementTxId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpSettlementTxId)
        }
        val _tmpGroupId: String? = entity.groupId
        if (_tmpGroupId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpGroupId)
        }
        val _tmpFriendId: String? = entity.friendId
        if (_tmpFriendId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpFriendId)
        }
        val _tmpAmountMinor: Long? = entity.amountMinor
        if (_tmpAmountMinor == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAmountMinor)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpCategory)
        }
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDescription)
        }
        val _tmpOccurredOn: String? = entity.occurredOn
        if (_tmpOccurredOn == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpOccurredOn)
        }
        val _tmpPaymentUrl: String? = entity.paymentUrl
        if (_tmpPaymentUrl == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpPaymentUrl)
        }
        val _tmpClaimedAt: Long? = entity.claimedAt
        if (_tmpClaimedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpClaimedAt)
        }
        statement.bindLong(16, (if (entity.isRead) 1L else 0L))
        statement.bindText(17, entity.createdAt)
        statement.bindLong(18, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpDeletedAt)
        }
        // Index 20 fills the WHERE id = ? placeholder. Because it gets the same id as index 1, SET
        // id leaves the key unchanged: an entity with id "n1" rewrites only the row whose id is
        // already "n1".
        statement.bindText(20, entity.id)
      }
    })
  }

  /**
   * Emits this owner's non-deleted notifications with the greatest created_at first. It emits
   * again after each write to the notifications table, including writes from markRead and
   * tombstone.
   */
  public override fun observeForOwner(ownerId: String): Flow<List<NotificationEntity>> {
    // deleted_at IS NULL hides tombstoned rows. An ownerId with no matching rows yields an empty
    // list, not null.
    val _sql: String = "SELECT * FROM notifications WHERE owner_id = ? AND deleted_at IS NULL ORDER BY created_at DESC"
    // The false argument runs the query outside a transaction. The array names the tables whose
    // changes re-run this block, so a query that joins another table would need that table listed
    // as well.
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is owner_id, at index 1.
        _stmt.bindText(_argIndex, ownerId)
        // Indexes are looked up by name on each run instead of being assumed from the SELECT *
        // order. A column missing from the result makes the lookup throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfActorProfileId: Int = getColumnIndexOrThrow(_stmt, "actor_profile_id")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actor_name")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfSettlementTxId: Int = getColumnIndexOrThrow(_stmt, "settlement_tx_id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfPaymentUrl: Int = getColumnIndexOrThrow(_stmt, "payment_url")
        val _columnIndexOfClaimedAt: Int = getColumnIndexOrThrow(_stmt, "claimed_at")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "is_read")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // Starts empty on each run, so the emitted list holds only the rows found by this run.
        val _result: MutableList<NotificationEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so the loop builds
        // one entity per matching row.
        while (_stmt.step()) {
          val _item: NotificationEntity
          val _tmpId: String
          // id, owner_id, is_read, created_at and updated_at are read without an isNull check,
          // matching the non-null entity properties they fill.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpActorProfileId: String?
          if (_stmt.isNull(_columnIndexOfActorProfileId)) {
            _tmpActorProfileId = null
          } else {
            _tmpActorProfileId = _stmt.getText(_columnIndexOfActorProfileId)
          }
          val _tmpActorName: String?
          if (_stmt.isNull(_columnIndexOfActorName)) {
            _tmpActorName = null
          } else {
            _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpSettlementTxId: String?
          if (_stmt.isNull(_columnIndexOfSettlementTxId)) {
            _tmpSettlementTxId = null
          } else {
            _tmpSettlementTxId = _stmt.getText(_columnIndexOfSettlementTxId)
          }
          val _tmpGroupId: String?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          }
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfAmountMinor)) {
            _tmpAmountMinor = null
          } else {
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpOccurredOn: String?
          if (_stmt.isNull(_columnIndexOfOccurredOn)) {
            _tmpOccurredOn = null
          } else {
            _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          }
          val _tmpPaymentUrl: String?
          if (_stmt.isNull(_columnIndexOfPaymentUrl)) {
            _tmpPaymentUrl = null
          } else {
            _tmpPaymentUrl = _stmt.getText(_columnIndexOfPaymentUrl)
          }
          val _tmpClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfClaimedAt)) {
            _tmpClaimedAt = null
          } else {
            _tmpClaimedAt = _stmt.getLong(_columnIndexOfClaimedAt)
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int and compared with 0, so 0 reads as false and any
          // other value, 1 or 2 alike, reads as true.
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are positional and follow the constructor's parameter order, which matches
          // the INSERT column order. Swapping two parameters of the same type in the entity would
          // still compile, but would put the data in the wrong fields.
          _item = NotificationEntity(_tmpId,_tmpOwnerId,_tmpType,_tmpActorProfileId,_tmpActorName,_tmpTransactionId,_tmpSettlementTxId,_tmpGroupId,_tmpFriendId,_tmpAmountMinor,_tmpCategory,_tmpDescription,_tmpOccurredOn,_tmpPaymentUrl,_tmpClaimedAt,_tmpIsRead,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        // Each run returns a new list, which the Flow delivers as its next emission.
        return@createFlow _result
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits the non-deleted notifications of every owner and re-emits on table changes, the same way
   * observeForOwner does.
   */
  public override fun observeAll(): Flow<List<NotificationEntity>> {
    // With no ORDER BY, SQL fixes no row order, so callers that need a sequence must sort the list
    // themselves.
    val _sql: String = "SELECT * FROM notifications WHERE deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("notifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same column lookup and row mapping as observeForOwner, with no parameter to
        // bind.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfActorProfileId: Int = getColumnIndexOrThrow(_stmt, "actor_profile_id")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actor_name")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfSettlementTxId: Int = getColumnIndexOrThrow(_stmt, "settlement_tx_id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfPaymentUrl: Int = getColumnIndexOrThrow(_stmt, "payment_url")
        val _columnIndexOfClaimedAt: Int = getColumnIndexOrThrow(_stmt, "claimed_at")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "is_read")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<NotificationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpActorProfileId: String?
          if (_stmt.isNull(_columnIndexOfActorProfileId)) {
            _tmpActorProfileId = null
          } else {
            _tmpActorProfileId = _stmt.getText(_columnIndexOfActorProfileId)
          }
          val _tmpActorName: String?
          if (_stmt.isNull(_columnIndexOfActorName)) {
            _tmpActorName = null
          } else {
            _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpSettlementTxId: String?
          if (_stmt.isNull(_columnIndexOfSettlementTxId)) {
            _tmpSettlementTxId = null
          } else {
            _tmpSettlementTxId = _stmt.getText(_columnIndexOfSettlementTxId)
          }
          val _tmpGroupId: String?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          }
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfAmountMinor)) {
            _tmpAmountMinor = null
          } else {
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpOccurredOn: String?
          if (_stmt.isNull(_columnIndexOfOccurredOn)) {
            _tmpOccurredOn = null
          } else {
            _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          }
          val _tmpPaymentUrl: String?
          if (_stmt.isNull(_columnIndexOfPaymentUrl)) {
            _tmpPaymentUrl = null
          } else {
            _tmpPaymentUrl = _stmt.getText(_columnIndexOfPaymentUrl)
          }
          val _tmpClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfClaimedAt)) {
            _tmpClaimedAt = null
          } else {
            _tmpClaimedAt = _stmt.getLong(_columnIndexOfClaimedAt)
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = NotificationEntity(_tmpId,_tmpOwnerId,_tmpType,_tmpActorProfileId,_tmpActorName,_tmpTransactionId,_tmpSettlementTxId,_tmpGroupId,_tmpFriendId,_tmpAmountMinor,_tmpCategory,_tmpDescription,_tmpOccurredOn,_tmpPaymentUrl,_tmpClaimedAt,_tmpIsRead,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * With (false, true), performSuspending takes a writable connection and runs the block in a
   * transaction. An exception from the insert or the update reaches the caller.
   */
  public override suspend fun upsert(notification: NotificationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfNotificationEntity.upsert(_connection, notification)
  }

  /**
   * Upserts the whole list in one transaction: each entity is inserted, or updated when its id
   * already exists. An empty list writes nothing, and an exception partway through rolls back the
   * rows written earlier in the same call.
   */
  public override suspend fun upsertAll(notifications: List<NotificationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfNotificationEntity.upsert(_connection, notifications)
  }

  /**
   * Marks one notification as read and sets updated_at to ts. An id that matches no row changes
   * nothing and completes without error.
   */
  public override suspend fun markRead(id: String, ts: Long): Unit {
    // Only is_read and updated_at change, so a tombstoned row can still be marked read and stays
    // hidden.
    val _sql: String = "UPDATE notifications SET is_read = 1, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Values are bound in placeholder order: ts goes to updated_at at index 1, and id goes to
        // the WHERE clause at index 2.
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // A single step executes the UPDATE; it returns no row to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft-deletes one notification by setting deleted_at and leaves the row in place. The owner and
   * all-owner flows drop it on their next emission, and activeIdsForOwner stops returning its id.
   */
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    val _sql: String = "UPDATE notifications SET deleted_at = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same ts goes to deleted_at and updated_at, so the two columns are equal after a
        // tombstone. For example, tombstone("n1", 1700) leaves deleted_at = 1700 and updated_at =
        // 1700.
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

  /**
   * Fetches one row by id and returns null when no row has that id.
   */
  public override suspend fun getById(id: String): NotificationEntity? {
    // This query has no deleted_at filter, so a tombstoned row is still returned with deletedAt
    // set. LIMIT 1 stops the query after the first match.
    val _sql: String = "SELECT * FROM notifications WHERE id = ? LIMIT 1"
    // (true, false) asks for a read-only connection without a transaction, since the block only
    // reads.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "owner_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfActorProfileId: Int = getColumnIndexOrThrow(_stmt, "actor_profile_id")
        val _columnIndexOfActorName: Int = getColumnIndexOrThrow(_stmt, "actor_name")
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transaction_id")
        val _columnIndexOfSettlementTxId: Int = getColumnIndexOrThrow(_stmt, "settlement_tx_id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "group_id")
        val _columnIndexOfFriendId: Int = getColumnIndexOrThrow(_stmt, "friend_id")
        val _columnIndexOfAmountMinor: Int = getColumnIndexOrThrow(_stmt, "amount_minor")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfOccurredOn: Int = getColumnIndexOrThrow(_stmt, "occurred_on")
        val _columnIndexOfPaymentUrl: Int = getColumnIndexOrThrow(_stmt, "payment_url")
        val _columnIndexOfClaimedAt: Int = getColumnIndexOrThrow(_stmt, "claimed_at")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "is_read")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: NotificationEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpType: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType)
          }
          val _tmpActorProfileId: String?
          if (_stmt.isNull(_columnIndexOfActorProfileId)) {
            _tmpActorProfileId = null
          } else {
            _tmpActorProfileId = _stmt.getText(_columnIndexOfActorProfileId)
          }
          val _tmpActorName: String?
          if (_stmt.isNull(_columnIndexOfActorName)) {
            _tmpActorName = null
          } else {
            _tmpActorName = _stmt.getText(_columnIndexOfActorName)
          }
          val _tmpTransactionId: String?
          if (_stmt.isNull(_columnIndexOfTransactionId)) {
            _tmpTransactionId = null
          } else {
            _tmpTransactionId = _stmt.getText(_columnIndexOfTransactionId)
          }
          val _tmpSettlementTxId: String?
          if (_stmt.isNull(_columnIndexOfSettlementTxId)) {
            _tmpSettlementTxId = null
          } else {
            _tmpSettlementTxId = _stmt.getText(_columnIndexOfSettlementTxId)
          }
          val _tmpGroupId: String?
          if (_stmt.isNull(_columnIndexOfGroupId)) {
            _tmpGroupId = null
          } else {
            _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          }
          val _tmpFriendId: String?
          if (_stmt.isNull(_columnIndexOfFriendId)) {
            _tmpFriendId = null
          } else {
            _tmpFriendId = _stmt.getText(_columnIndexOfFriendId)
          }
          val _tmpAmountMinor: Long?
          if (_stmt.isNull(_columnIndexOfAmountMinor)) {
            _tmpAmountMinor = null
          } else {
            _tmpAmountMinor = _stmt.getLong(_columnIndexOfAmountMinor)
          }
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpOccurredOn: String?
          if (_stmt.isNull(_columnIndexOfOccurredOn)) {
            _tmpOccurredOn = null
          } else {
            _tmpOccurredOn = _stmt.getText(_columnIndexOfOccurredOn)
          }
          val _tmpPaymentUrl: String?
          if (_stmt.isNull(_columnIndexOfPaymentUrl)) {
            _tmpPaymentUrl = null
          } else {
            _tmpPaymentUrl = _stmt.getText(_columnIndexOfPaymentUrl)
          }
          val _tmpClaimedAt: Long?
          if (_stmt.isNull(_columnIndexOfClaimedAt)) {
            _tmpClaimedAt = null
          } else {
            _tmpClaimedAt = _stmt.getLong(_columnIndexOfClaimedAt)
          }
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = NotificationEntity(_tmpId,_tmpOwnerId,_tmpType,_tmpActorProfileId,_tmpActorName,_tmpTransactionId,_tmpSettlementTxId,_tmpGroupId,_tmpFriendId,_tmpAmountMinor,_tmpCategory,_tmpDescription,_tmpOccurredOn,_tmpPaymentUrl,_tmpClaimedAt,_tmpIsRead,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          // No row matched, so the method returns null rather than throwing.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of the owner's non-deleted notifications as a one-time list. The SQL fixes no
   * order, and an owner with no active rows gets an empty list.
   */
  public override suspend fun activeIdsForOwner(ownerId: String): List<String> {
    val _sql: String = "SELECT id FROM notifications WHERE owner_id = ? AND deleted_at IS NULL"
    // Runs once on a read-only connection; unlike observeForOwner, it does not re-run when the
    // table changes later.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Only id is selected, so it is result column 0 and is read by position without a name
          // lookup.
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
     * Every column maps to TEXT or INTEGER and booleans are handled inline, so no type
     * converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
