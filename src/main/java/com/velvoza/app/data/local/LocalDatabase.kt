package com.velvoza.app.data.local

import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.velvoza.app.data.AppContextHolder

/**
 * Process-wide holder of the single app database. [db] builds it lazily on
 * first use from [AppContextHolder]'s context.
 */
object LocalDatabase {
    /**
     * Volatile so that a thread reading outside the lock sees a fully built instance.
     */
    @Volatile private var instance: VelvozaDb? = null

    val db: VelvozaDb get() =
        instance ?: synchronized(this) {
            // Checked again under the lock so that two first callers cannot both build a database.
            instance ?: build().also { instance = it }
        }

    private fun build(): VelvozaDb =
        Room.databaseBuilder(AppContextHolder.context, VelvozaDb::class.java, "velvoza.db")
            .addMigrations(MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10)
            .build()

    /** Test seam: swaps in another database instance, e.g. an in-memory one. */
    fun overrideForTest(testDb: VelvozaDb) {
        // Replaces any instance already built; later reads of db return testDb.
        instance = testDb
    }
}

/**
 * Additive migrations. v4→v5 adds the shopping lists' local tables.
 */
val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Tables and index names must match the entities exactly, because Room validates the
        // schema after migrating.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shopping_lists` (`id` TEXT NOT NULL, `group_id` TEXT NOT NULL, `name` TEXT, `status` TEXT NOT NULL, `created_by` TEXT, `transaction_id` TEXT, `created_at` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_lists_group_id` ON `shopping_lists` (`group_id`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `shopping_list_members` (`id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `member_id` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_list_members_list_id` ON `shopping_list_members` (`list_id`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `shopping_list_items` (`id` TEXT NOT NULL, `list_id` TEXT NOT NULL, `text` TEXT, `added_by_member_id` TEXT, `checked` INTEGER NOT NULL, `created_at` TEXT, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_shopping_list_items_list_id` ON `shopping_list_items` (`list_id`)")
    }
}

/** v5→v6: per-list `items_policy` column, defaulting to 'all'. */
val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column, so every existing list gets 'all'.
        db.execSQL("ALTER TABLE `shopping_lists` ADD COLUMN `items_policy` TEXT NOT NULL DEFAULT 'all'")
    }
}

/** v6→v7: notifications' `payment_url` and `claimed_at` columns. */
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `notifications` ADD COLUMN `payment_url` TEXT")
        db.execSQL("ALTER TABLE `notifications` ADD COLUMN `claimed_at` INTEGER")
    }
}

/** v7→v8: group members' archive state and mute flag. */
val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `group_members` ADD COLUMN `archived_at` TEXT")
        db.execSQL("ALTER TABLE `group_members` ADD COLUMN `muted` INTEGER NOT NULL DEFAULT 0")
    }
}

/** v8→v9: group members' removal reason. */
val MIGRATION_8_9 = object : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `group_members` ADD COLUMN `removal_reason` TEXT")
    }
}

/** v9→v10: the example group's marker. */
val MIGRATION_9_10 = object : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing groups get 0, so none of them is marked as the example.
        db.execSQL("ALTER TABLE `groups` ADD COLUMN `is_example` INTEGER NOT NULL DEFAULT 0")
    }
}
