/*
 * Checks that the Room database for VelvozaDb opens at the current schema, that Room refuses a
 * file whose schema differs from it, and that a file rebuilt to look like version 4 migrates to
 * version 10 with its rows kept. Each test builds its file through Room first and then reshapes it
 * with raw SQL, so the schema under test always starts from the one the entities declare. The
 * helpers must run in order: create deletes and builds the file, raw edits it while Room is
 * closed, and open reopens it through Room.
 */
package com.velvoza.app.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.entity.ShoppingListEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opening the committed schema: fresh, validated, and migrated up from version 4. */
@RunWith(RobolectricTestRunner::class)
class VelvozaDbTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    // The builder of LocalDatabase, on a file of the test's own.
    private fun open(name: String) = Room.databaseBuilder(ctx, VelvozaDb::class.java, name)
        .addMigrations(MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10)
        .build()

    /**
     * Opens the file with the platform SQLite API, not Room, runs each statement in the order
     * given, and closes the handle through use. Room's own checks are skipped, which is what lets
     * the tests put the file into states Room would not create.
     */
    private fun raw(name: String, vararg sql: String) =
        SQLiteDatabase.openDatabase(ctx.getDatabasePath(name).path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            sql.forEach { db.execSQL(it) }
        }

    /**
     * Deleting first means no file left by an earlier run shapes the result. Reading
     * writableDatabase makes Room create the file and its tables, and close frees the file before
     * raw opens it.
     */
    private fun create(name: String) {
        ctx.deleteDatabase(name)
        open(name).apply { openHelper.writableDatabase; close() }
    }

    @Test fun freshDatabaseOpensAndPassesSchemaValidation() {
        create("fresh.db")
        // Without room_master_table Room validates every table before it trusts the file.
        raw("fresh.db", "DROP TABLE room_master_table")
        open("fresh.db").apply { openHelper.writableDatabase; close() }
        // The validation is real: a missing index is refused.
        raw("fresh.db", "DROP TABLE room_master_table", "DROP INDEX index_outbox_status")
        // runCatching keeps the refusal as a value, so the test can check it rather than fail on
        // it. The assertion needs an IllegalStateException whose message names the outbox table.
        val refused = runCatching { open("fresh.db").openHelper.writableDatabase }.exceptionOrNull()
        assertTrue(refused is IllegalStateException && "outbox" in refused.message.orEmpty())
    }

    @Test fun version4DatabaseMigratesToCurrentAndKeepsRows() = runBlocking {
        // Version 4: the current schema less what the migrations 4→10 add.
        create("v4.db")
        // Dropping room_master_table makes Room judge the file only by its tables. The three
        // INSERTs fill only columns that exist at version 4, and user_version 4 makes Room run
        // MIGRATION_4_5 through MIGRATION_9_10 in order when the file is next opened.
        raw(
            "v4.db", "DROP TABLE room_master_table",
            "DROP TABLE shopping_lists", "DROP TABLE shopping_list_members", "DROP TABLE shopping_list_items",
            "ALTER TABLE groups DROP COLUMN is_example",
            "ALTER TABLE group_members DROP COLUMN archived_at", "ALTER TABLE group_members DROP COLUMN muted",
            "ALTER TABLE group_members DROP COLUMN removal_reason",
            "ALTER TABLE notifications DROP COLUMN payment_url", "ALTER TABLE notifications DROP COLUMN claimed_at",
            "INSERT INTO groups (id, name, currency, allow_all_edit, archived, allow_add_members, allow_add_expenses, allow_edit, allow_delete, updated_at) VALUES ('g1', 'Casa', 'EUR', 1, 0, 1, 1, 1, 1, 5)",
            "INSERT INTO group_members (id, group_id, profile_id, updated_at) VALUES ('m1', 'g1', 'p1', 5)",
            "INSERT INTO notifications (id, owner_id, is_read, created_at, updated_at) VALUES ('n1', 'p1', 0, '2024-01-01T00:00:00Z', 5)",
            "PRAGMA user_version = 4",
        )
        val db = open("v4.db")
        // The row is compared with an entity given only id, name and updatedAt, so the migrated
        // row's other fields, including the re-added is_example, must equal that entity's
        // defaults.
        assertEquals(GroupEntity(id = "g1", name = "Casa", updatedAt = 5), db.groupDao().getById("g1"))
        val member = db.groupMemberDao().getById("m1")!!
        // The columns that the migrations add back to group_members and notifications must give
        // false and null on rows that existed before them.
        assertFalse(member.muted)
        assertNull(member.removalReason)
        assertNull(db.notificationDao().getById("n1")!!.paymentUrl)
        // The shopping tables exist, items_policy included.
        db.shoppingListDao().upsert(ShoppingListEntity(id = "l1", groupId = "g1", itemsPolicy = "mine", updatedAt = 6))
        assertEquals("mine", db.shoppingListDao().getById("l1")!!.itemsPolicy)
        // After the chain from 4 to 10 has run, the file reports version 10.
        assertEquals(10, db.openHelper.readableDatabase.version)
        db.close()
    }
}
