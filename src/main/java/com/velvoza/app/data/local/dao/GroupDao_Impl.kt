/*
 * Reads and writes GroupEntity rows in the groups table of a Room database. Writes go through one
 * upsert adapter, which inserts a row and updates it by id when the insert conflicts, and through
 * a tombstone update that marks a row deleted without removing it. Reads come either as Flows,
 * which Room re-runs and re-emits whenever a watched table changes, or as suspend calls that query
 * once. Every full-row read decodes the same fifteen columns by name, turning 0/1 integers into
 * booleans and SQL NULL into Kotlin null. The membership queries join group_members, so a profile
 * sees only groups where it has a live membership row.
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

import com.velvoza.app.data.local.entity.GroupEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Room access to the `groups` table for GroupEntity rows. Deletion is recorded in
 * `deleted_at`; the lookups by id do not filter on it.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class GroupDao_Impl(
  __db: RoomDatabase,
) : GroupDao {
  /**
   * Every statement runs on a connection taken from this database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by upsert and upsertAll.
   */
  private val __upsertAdapterOfGroupEntity: EntityUpsertAdapter<GroupEntity>

  /**
   * Both adapters bind the same fifteen columns in the same order; a change to GroupEntity has to
   * be made in both.
   */
  init {
    this.__db = __db
    // The first adapter inserts. When that insert fails on a unique constraint, such as the id
    // primary key, the second adapter runs an update for the same entity.
    this.__upsertAdapterOfGroupEntity = EntityUpsertAdapter<GroupEntity>(object : EntityInsertAdapter<GroupEntity>() {
      // Fifteen placeholders in the same order as the bind indices below; adding a column means
      // changing both.
      protected override fun createQuery(): String =
          "INSERT INTO `groups` (`id`,`name`,`category`,`currency`,`allow_all_edit`,`archived`,`created_by`,`created_at`,`allow_add_members`,`allow_add_expenses`,`allow_edit`,`allow_delete`,`is_example`,`updated_at`,`deleted_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The non-null text columns (id, name, currency) are bound directly; the nullable ones are
      // checked first.
      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // A null category is bound as SQL NULL rather than as text.
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindText(4, entity.currency)
        // Booleans are stored as integers: allowAllEdit true binds 1 and false binds 0. Reads
        // treat any nonzero value as true.
        statement.bindLong(5, (if (entity.allowAllEdit) 1L else 0L))
        statement.bindLong(6, (if (entity.archived) 1L else 0L))
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCreatedBy)
        }
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCreatedAt)
        }
        statement.bindLong(9, (if (entity.allowAddMembers) 1L else 0L))
        statement.bindLong(10, (if (entity.allowAddExpenses) 1L else 0L))
        statement.bindLong(11, (if (entity.allowEdit) 1L else 0L))
        statement.bindLong(12, (if (entity.allowDelete) 1L else 0L))
        statement.bindLong(13, (if (entity.isExample) 1L else 0L))
        // updated_at is never null; the observe queries sort by it.
        statement.bindLong(14, entity.updatedAt)
        // A null deleted_at marks a live row; a timestamp marks a tombstone.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpDeletedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<GroupEntity>() {
      // Rewrites every column, id included, on the row whose id matches.
      protected override fun createQuery(): String =
          "UPDATE `groups` SET `id` = ?,`name` = ?,`category` = ?,`currency` = ?,`allow_all_edit` = ?,`archived` = ?,`created_by` = ?,`created_at` = ?,`allow_add_members` = ?,`allow_add_expenses` = ?,`allow_edit` = ?,`allow_delete` = ?,`is_example` = ?,`updated_at` = ?,`deleted_at` = ? WHERE `id` = ?"

      // Parameters 1 to 15 are bound exactly as for the insert.
      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCategory)
        }
        statement.bindText(4, entity.currency)
        statement.bindLong(5, (if (entity.allowAllEdit) 1L else 0L))
        statement.bindLong(6, (if (entity.archived) 1L else 0L))
        val _tmpCreatedBy: String? = entity.createdBy
        if (_tmpCreatedBy == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpCreatedBy)
        }
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpCreatedAt)
        }
        statement.bindLong(9, (if (entity.allowAddMembers) 1L else 0L))
        statement.bindLong(10, (if (entity.allowAddExpenses) 1L else 0L))
        statement.bindLong(11, (if (entity.allowEdit) 1L else 0L))
        statement.bindLong(12, (if (entity.allowDelete) 1L else 0L))
        statement.bindLong(13, (if (entity.isExample) 1L else 0L))
        statement.bindLong(14, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpDeletedAt)
        }
        // The sixteenth parameter is the WHERE id. It holds the same id as parameter 1, so the key
        // never changes.
        statement.bindText(16, entity.id)
      }
    })
  }

  /**
   * Emits the unarchived, undeleted groups in which myProfileId has a membership row that is
   * itself not deleted, newest updated_at first. DISTINCT keeps one row per group even if the
   * profile has several live membership rows in it.
   */
  public override fun observeActiveGroups(myProfileId: String): Flow<List<GroupEntity>> {
    val _sql: String = "SELECT DISTINCT g.* FROM groups g INNER JOIN group_members gm ON g.id = gm.group_id WHERE gm.profile_id = ? AND gm.deleted_at IS NULL AND g.deleted_at IS NULL AND g.archived = 0 ORDER BY g.updated_at DESC"
    // Both tables are watched, so a new membership row also makes the list re-emit.
    return createFlow(__db, false, arrayOf("groups", "group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The statement is prepared afresh on each re-run and closed in finally.
      try {
        var _argIndex: Int = 1
        // The profile id is the only parameter.
        _stmt.bindText(_argIndex, myProfileId)
        // Column positions are found by name, so the order of g.* does not matter; a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAllowAllEdit: Int = getColumnIndexOrThrow(_stmt, "allow_all_edit")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAllowAddMembers: Int = getColumnIndexOrThrow(_stmt, "allow_add_members")
        val _columnIndexOfAllowAddExpenses: Int = getColumnIndexOrThrow(_stmt, "allow_add_expenses")
        val _columnIndexOfAllowEdit: Int = getColumnIndexOrThrow(_stmt, "allow_edit")
        val _columnIndexOfAllowDelete: Int = getColumnIndexOrThrow(_stmt, "allow_delete")
        val _columnIndexOfIsExample: Int = getColumnIndexOrThrow(_stmt, "is_example")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // When no rows match, an empty list is still emitted.
        val _result: MutableList<GroupEntity> = mutableListOf()
        // Each step advances one row; the loop ends after the last row.
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // A NULL category becomes null.
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCurrency: String
          // currency is read without a null check, like id and name.
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAllowAllEdit: Boolean
          val _tmp: Int
          // Read as a long, then any nonzero value becomes true; e.g. 1 gives true and 0 gives
          // false.
          _tmp = _stmt.getLong(_columnIndexOfAllowAllEdit).toInt()
          _tmpAllowAllEdit = _tmp != 0
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpAllowAddMembers: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowAddMembers).toInt()
          _tmpAllowAddMembers = _tmp_2 != 0
          val _tmpAllowAddExpenses: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowAddExpenses).toInt()
          _tmpAllowAddExpenses = _tmp_3 != 0
          val _tmpAllowEdit: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowEdit).toInt()
          _tmpAllowEdit = _tmp_4 != 0
          val _tmpAllowDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllowDelete).toInt()
          _tmpAllowDelete = _tmp_5 != 0
          val _tmpIsExample: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsExample).toInt()
          _tmpIsExample = _tmp_6 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // deleted_at is decoded although the WHERE clause only admits NULL here.
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // The arguments are positional and must follow the order of GroupEntity's constructor.
          _item = GroupEntity(_tmpId,_tmpName,_tmpCategory,_tmpCurrency,_tmpAllowAllEdit,_tmpArchived,_tmpCreatedBy,_tmpCreatedAt,_tmpAllowAddMembers,_tmpAllowAddExpenses,_tmpAllowEdit,_tmpAllowDelete,_tmpIsExample,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        // This list becomes the next Flow emission.
        return@createFlow _result
      } finally {
        // Closed even if reading a column throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same as observeActiveGroups except archived = 1, so it lists the archived groups the profile
   * still belongs to.
   */
  public override fun observeArchivedGroups(myProfileId: String): Flow<List<GroupEntity>> {
    val _sql: String = "SELECT DISTINCT g.* FROM groups g INNER JOIN group_members gm ON g.id = gm.group_id WHERE gm.profile_id = ? AND gm.deleted_at IS NULL AND g.deleted_at IS NULL AND g.archived = 1 ORDER BY g.updated_at DESC"
    // Watches both tables, as the active list does, so archiving a group moves it from one Flow to
    // the other on the next emission.
    return createFlow(__db, false, arrayOf("groups", "group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, myProfileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAllowAllEdit: Int = getColumnIndexOrThrow(_stmt, "allow_all_edit")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAllowAddMembers: Int = getColumnIndexOrThrow(_stmt, "allow_add_members")
        val _columnIndexOfAllowAddExpenses: Int = getColumnIndexOrThrow(_stmt, "allow_add_expenses")
        val _columnIndexOfAllowEdit: Int = getColumnIndexOrThrow(_stmt, "allow_edit")
        val _columnIndexOfAllowDelete: Int = getColumnIndexOrThrow(_stmt, "allow_delete")
        val _columnIndexOfIsExample: Int = getColumnIndexOrThrow(_stmt, "is_example")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAllowAllEdit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowAllEdit).toInt()
          _tmpAllowAllEdit = _tmp != 0
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          // Every row here has archived 1, so this is always true.
          _tmpArchived = _tmp_1 != 0
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpAllowAddMembers: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowAddMembers).toInt()
          _tmpAllowAddMembers = _tmp_2 != 0
          val _tmpAllowAddExpenses: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowAddExpenses).toInt()
          _tmpAllowAddExpenses = _tmp_3 != 0
          val _tmpAllowEdit: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowEdit).toInt()
          _tmpAllowEdit = _tmp_4 != 0
          val _tmpAllowDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllowDelete).toInt()
          _tmpAllowDelete = _tmp_5 != 0
          val _tmpIsExample: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsExample).toInt()
          _tmpIsExample = _tmp_6 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = GroupEntity(_tmpId,_tmpName,_tmpCategory,_tmpCurrency,_tmpAllowAllEdit,_tmpArchived,_tmpCreatedBy,_tmpCreatedAt,_tmpAllowAddMembers,_tmpAllowAddExpenses,_tmpAllowEdit,_tmpAllowDelete,_tmpIsExample,_tmpUpdatedAt,_tmpDeletedAt)
          // Rows keep the updated_at DESC order of the query.
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every undeleted group, archived or not, with no membership filter.
   */
  public override fun observeAllGroups(): Flow<List<GroupEntity>> {
    val _sql: String = "SELECT * FROM groups WHERE deleted_at IS NULL ORDER BY updated_at DESC"
    // Only groups is watched, so a membership change alone does not re-emit.
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAllowAllEdit: Int = getColumnIndexOrThrow(_stmt, "allow_all_edit")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAllowAddMembers: Int = getColumnIndexOrThrow(_stmt, "allow_add_members")
        val _columnIndexOfAllowAddExpenses: Int = getColumnIndexOrThrow(_stmt, "allow_add_expenses")
        val _columnIndexOfAllowEdit: Int = getColumnIndexOrThrow(_stmt, "allow_edit")
        val _columnIndexOfAllowDelete: Int = getColumnIndexOrThrow(_stmt, "allow_delete")
        val _columnIndexOfIsExample: Int = getColumnIndexOrThrow(_stmt, "is_example")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAllowAllEdit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowAllEdit).toInt()
          _tmpAllowAllEdit = _tmp != 0
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          // Either value can appear here, since archived is not filtered.
          _tmpArchived = _tmp_1 != 0
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpAllowAddMembers: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowAddMembers).toInt()
          _tmpAllowAddMembers = _tmp_2 != 0
          val _tmpAllowAddExpenses: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowAddExpenses).toInt()
          _tmpAllowAddExpenses = _tmp_3 != 0
          val _tmpAllowEdit: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowEdit).toInt()
          _tmpAllowEdit = _tmp_4 != 0
          val _tmpAllowDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllowDelete).toInt()
          _tmpAllowDelete = _tmp_5 != 0
          val _tmpIsExample: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsExample).toInt()
          _tmpIsExample = _tmp_6 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = GroupEntity(_tmpId,_tmpName,_tmpCategory,_tmpCurrency,_tmpAllowAllEdit,_tmpArchived,_tmpCreatedBy,_tmpCreatedAt,_tmpAllowAddMembers,_tmpAllowAddExpenses,_tmpAllowEdit,_tmpAllowDelete,_tmpIsExample,_tmpUpdatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of a single row by primary key, null when no row has this id. A caller that
   * needs a live group has to check deletedAt itself.
   */
  public override suspend fun getById(id: String): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE id = ? LIMIT 1"
    // performSuspending with isReadOnly true and inTransaction false: a plain read outside a
    // transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAllowAllEdit: Int = getColumnIndexOrThrow(_stmt, "allow_all_edit")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAllowAddMembers: Int = getColumnIndexOrThrow(_stmt, "allow_add_members")
        val _columnIndexOfAllowAddExpenses: Int = getColumnIndexOrThrow(_stmt, "allow_add_expenses")
        val _columnIndexOfAllowEdit: Int = getColumnIndexOrThrow(_stmt, "allow_edit")
        val _columnIndexOfAllowDelete: Int = getColumnIndexOrThrow(_stmt, "allow_delete")
        val _columnIndexOfIsExample: Int = getColumnIndexOrThrow(_stmt, "is_example")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // An if rather than a loop reads at most one row, matching LIMIT 1.
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAllowAllEdit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowAllEdit).toInt()
          _tmpAllowAllEdit = _tmp != 0
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpAllowAddMembers: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowAddMembers).toInt()
          _tmpAllowAddMembers = _tmp_2 != 0
          val _tmpAllowAddExpenses: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowAddExpenses).toInt()
          _tmpAllowAddExpenses = _tmp_3 != 0
          val _tmpAllowEdit: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowEdit).toInt()
          _tmpAllowEdit = _tmp_4 != 0
          val _tmpAllowDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllowDelete).toInt()
          _tmpAllowDelete = _tmp_5 != 0
          val _tmpIsExample: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsExample).toInt()
          _tmpIsExample = _tmp_6 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = GroupEntity(_tmpId,_tmpName,_tmpCategory,_tmpCurrency,_tmpAllowAllEdit,_tmpArchived,_tmpCreatedBy,_tmpCreatedAt,_tmpAllowAddMembers,_tmpAllowAddExpenses,_tmpAllowEdit,_tmpAllowDelete,_tmpIsExample,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          // With no row, the result stays null.
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot ids of all undeleted groups, archived ones included; with no ORDER BY, their order is
   * not defined.
   */
  public override suspend fun activeIds(): List<String> {
    val _sql: String = "SELECT id FROM groups WHERE deleted_at IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects a single column, so index 0 is used instead of a lookup by name.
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
   * Flow form of activeIds; it re-emits the whole id list after any write to groups.
   */
  public override fun observeGroupIds(): Flow<List<String>> {
    val _sql: String = "SELECT id FROM groups WHERE deleted_at IS NULL"
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row with this id, or null while none exists. Room tracks whole tables, so this
   * re-runs on any write to groups, even to other rows.
   */
  public override fun observeGroupById(id: String): Flow<GroupEntity?> {
    val _sql: String = "SELECT * FROM groups WHERE id = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfAllowAllEdit: Int = getColumnIndexOrThrow(_stmt, "allow_all_edit")
        val _columnIndexOfArchived: Int = getColumnIndexOrThrow(_stmt, "archived")
        val _columnIndexOfCreatedBy: Int = getColumnIndexOrThrow(_stmt, "created_by")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfAllowAddMembers: Int = getColumnIndexOrThrow(_stmt, "allow_add_members")
        val _columnIndexOfAllowAddExpenses: Int = getColumnIndexOrThrow(_stmt, "allow_add_expenses")
        val _columnIndexOfAllowEdit: Int = getColumnIndexOrThrow(_stmt, "allow_edit")
        val _columnIndexOfAllowDelete: Int = getColumnIndexOrThrow(_stmt, "allow_delete")
        val _columnIndexOfIsExample: Int = getColumnIndexOrThrow(_stmt, "is_example")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        // Decoded the same way as in getById.
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategory: String?
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _tmpCategory = null
          } else {
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpAllowAllEdit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowAllEdit).toInt()
          _tmpAllowAllEdit = _tmp != 0
          val _tmpArchived: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfArchived).toInt()
          _tmpArchived = _tmp_1 != 0
          val _tmpCreatedBy: String?
          if (_stmt.isNull(_columnIndexOfCreatedBy)) {
            _tmpCreatedBy = null
          } else {
            _tmpCreatedBy = _stmt.getText(_columnIndexOfCreatedBy)
          }
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpAllowAddMembers: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowAddMembers).toInt()
          _tmpAllowAddMembers = _tmp_2 != 0
          val _tmpAllowAddExpenses: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowAddExpenses).toInt()
          _tmpAllowAddExpenses = _tmp_3 != 0
          val _tmpAllowEdit: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfAllowEdit).toInt()
          _tmpAllowEdit = _tmp_4 != 0
          val _tmpAllowDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfAllowDelete).toInt()
          _tmpAllowDelete = _tmp_5 != 0
          val _tmpIsExample: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsExample).toInt()
          _tmpIsExample = _tmp_6 != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _result = GroupEntity(_tmpId,_tmpName,_tmpCategory,_tmpCurrency,_tmpAllowAllEdit,_tmpArchived,_tmpCreatedBy,_tmpCreatedAt,_tmpAllowAddMembers,_tmpAllowAddExpenses,_tmpAllowEdit,_tmpAllowDelete,_tmpIsExample,_tmpUpdatedAt,_tmpDeletedAt)
        } else {
          _result = null
        }
        // After a tombstone of this id, the Flow emits the row with deletedAt set rather than
        // null.
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction (isReadOnly false, inTransaction true).
   */
  public override suspend fun upsert(group: GroupEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupEntity.upsert(_connection, group)
  }

  /**
   * Every element is inserted or updated within one transaction, so an exception partway rolls
   * back the whole list; an empty list writes nothing.
   */
  public override suspend fun upsertAll(groups: List<GroupEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfGroupEntity.upsert(_connection, groups)
  }

  /**
   * Soft delete: both timestamps are set to ts, e.g. ts 5000 gives deleted_at 5000 and updated_at
   * 5000. The row stays, so getById and observeGroupById still find it while the list and id
   * queries drop it. An unknown id updates no rows and raises nothing.
   */
  public override suspend fun tombstone(id: String, ts: Long): Unit {
    val _sql: String = "UPDATE groups SET deleted_at = ?, updated_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters 1 and 2 both take ts.
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 2
        _stmt.bindLong(_argIndex, ts)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        // Executes the update; the number of affected rows is not read.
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
