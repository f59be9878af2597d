package com.prirevik.data.local

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.prirevik.data.local.dao.ClientDao
import com.prirevik.data.local.dao.InstallmentDao
import com.prirevik.data.local.dao.LoanDao
import com.prirevik.data.local.dao.PaymentDao
import com.prirevik.data.local.dao.ReminderDao
import com.prirevik.data.local.dao.SettingsDao
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.PaymentEntity
import com.prirevik.data.local.entity.ReminderEntity

/**
 * Room refuses to open a file whose stored version is lower than this one unless a registered
 * migration path covers the gap, so raising the version needs a matching Migration in getInstance;
 * exportSchema = false means no schema JSON is written at build time.
 */
@Database(
    entities = [
        ClientEntity::class,
        LoanEntity::class,
        InstallmentEntity::class,
        PaymentEntity::class,
        LenderSettingsEntity::class,
        ReminderEntity::class
    ],
    version = 4,
    exportSchema = false
)
/**
 * Room generates the concrete subclass at compile time, including the DAO accessor implementations
 * below.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun clientDao(): ClientDao
    abstract fun loanDao(): LoanDao
    abstract fun installmentDao(): InstallmentDao
    abstract fun paymentDao(): PaymentDao
    abstract fun settingsDao(): SettingsDao
    abstract fun reminderDao(): ReminderDao

    companion object {
        /**
         * Volatile makes a write from the synchronized block visible to other threads doing the
         * unlocked first read in getInstance.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Jumps from version 1 straight to 3 with the same rebuild as 2 to 3, because the rebuild
         * works from the columns it finds rather than from a fixed source schema.
         */
        private val MIGRATION_1_3 = object : Migration(1, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ensureVersion3Schema(db)
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                ensureVersion3Schema(db)
            }
        }

        /**
         * Needed only by files already at version 3; files rebuilt from 1 or 2 already have the
         * late-fee columns in their new loans table, which is why addLateFeeColumns checks each
         * column before adding it.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                addLateFeeColumns(db)
            }
        }

        /**
         * Double-checked locking: the first INSTANCE read skips the lock once the database exists,
         * and the second read inside synchronized stops two threads that both saw null from
         * building two instances; applicationContext keeps the singleton from holding on to an
         * Activity.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "cartera_prirevik_db"
                )
                    .addMigrations(MIGRATION_1_3, MIGRATION_2_3, MIGRATION_3_4)
                    .addCallback(object : RoomDatabase.Callback() {
                        // Called only when the database file is first created, in which case no
                        // migration runs; onOpen runs on every open, after any migration.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            super.onCreate(db)
                            Log.d("AppDatabase", "Base de datos creada por primera vez")
                        }

                        override fun onOpen(db: SupportSQLiteDatabase) {
                            super.onOpen(db)
                            Log.d("AppDatabase", "Base de datos abierta correctamente")
                        }
                    })
                    .build()

                // Published only after build() returns, so readers never see a half-configured
                // builder result.
                INSTANCE = instance
                instance
            }
        }

        /**
         * The column set is read once before any ALTER. SQLite rejects ADD COLUMN ... NOT NULL
         * without a non-null default, so each column carries one that also fills existing rows:
         * late fees off, 0 grace days, type 'NONE', value 0.
         */
        private fun addLateFeeColumns(db: SupportSQLiteDatabase) {
            val columns = columnsOf(db, "loans")
            if ("lateFeeEnabled" !in columns) {
                db.execSQL("ALTER TABLE `loans` ADD COLUMN `lateFeeEnabled` INTEGER NOT NULL DEFAULT 0")
            }
            if ("lateFeeGraceDays" !in columns) {
                db.execSQL("ALTER TABLE `loans` ADD COLUMN `lateFeeGraceDays` INTEGER NOT NULL DEFAULT 0")
            }
            if ("lateFeeType" !in columns) {
                db.execSQL("ALTER TABLE `loans` ADD COLUMN `lateFeeType` TEXT NOT NULL DEFAULT 'NONE'")
            }
            if ("lateFeeValue" !in columns) {
                db.execSQL("ALTER TABLE `loans` ADD COLUMN `lateFeeValue` REAL NOT NULL DEFAULT 0")
            }
        }

        // Moves old tables aside, recreates them with the current schema and copies the rows back.
        private fun ensureVersion3Schema(db: SupportSQLiteDatabase) {
            // The order matters: renaming first makes the CREATE TABLE IF NOT EXISTS calls build
            // fresh tables instead of skipping them. Rows must be copied before the old tables are
            // dropped. Indices come last because a renamed table keeps its indices under their old
            // names, so creating them earlier would be skipped; dropping the old tables removes
            // those indices and frees the names.
            rebuildExistingTables(db)
            createCurrentTablesIfMissing(db)
            copyLegacyRows(db)
            dropLegacyTables(db)
            createCurrentIndices(db)
        }

        /**
         * Room checks the migrated schema against the entity classes after migrating, so these
         * column lists, types, nullability and foreign keys must change whenever the entities
         * change. The loans table already includes the late-fee columns, so a rebuilt database
         * meets the version-4 loans layout.
         */
        private fun createCurrentTablesIfMissing(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `clients` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `address` TEXT, `documentId` TEXT, `reference` TEXT, `notes` TEXT, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `loans` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `principalAmount` REAL NOT NULL, `totalToCollect` REAL NOT NULL, `totalPaid` REAL NOT NULL, `pendingAmount` REAL NOT NULL, `estimatedProfit` REAL NOT NULL, `paymentFrequency` TEXT NOT NULL, `installmentCount` INTEGER NOT NULL, `installmentAmount` REAL NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `status` TEXT NOT NULL, `lateFeeEnabled` INTEGER NOT NULL, `lateFeeGraceDays` INTEGER NOT NULL, `lateFeeType` TEXT NOT NULL, `lateFeeValue` REAL NOT NULL, `notes` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`clientId`) REFERENCES `clients`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `installments` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `loanId` TEXT NOT NULL, `loanUuid` TEXT NOT NULL, `installmentNumber` INTEGER NOT NULL, `dueDate` INTEGER NOT NULL, `amount` REAL NOT NULL, `paidAmount` REAL NOT NULL, `pendingAmount` REAL NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`loanId`) REFERENCES `loans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `loanId` TEXT NOT NULL, `loanUuid` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `installmentId` TEXT, `installmentUuid` TEXT, `amount` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `note` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`loanId`) REFERENCES `loans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`clientId`) REFERENCES `clients`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `lender_settings` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `lenderName` TEXT NOT NULL, `phone` TEXT, `currencyCode` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `clientId` TEXT, `clientUuid` TEXT, `loanId` TEXT, `loanUuid` TEXT, `title` TEXT NOT NULL, `message` TEXT, `remindAt` INTEGER NOT NULL, `isDone` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
        }

        /**
         * A leftover *_migration_old table is dropped before the rename so the new name is free.
         * Tables the old version never had are skipped, and their copy step later returns early.
         */
        private fun rebuildExistingTables(db: SupportSQLiteDatabase) {
            listOf("payments", "installments", "reminders", "lender_settings", "loans", "clients").forEach { table ->
                val legacyTable = legacyTableName(table)
                db.execSQL("DROP TABLE IF EXISTS `$legacyTable`")
                if (tableExists(db, table)) {
                    db.execSQL("ALTER TABLE `$table` RENAME TO `$legacyTable`")
                }
            }
        }

        /**
         * Parents are copied before children: clients before the loans that reference them, and
         * loans before installments and payments.
         */
        private fun copyLegacyRows(db: SupportSQLiteDatabase) {
            copyClients(db)
            copySettings(db)
            copyLoans(db)
            copyInstallments(db)
            copyPayments(db)
            copyReminders(db)
        }

        /**
         * Each target column reads the same-named legacy column when it exists; otherwise it uses
         * a fallback, which may itself be another column. For example, a legacy table with
         * referenceName but no reference copies referenceName into reference. If it has neither id
         * nor uuid, each calls randomblob separately, so a row gets two different 32-character hex
         * values.
         */
        private fun copyClients(db: SupportSQLiteDatabase) {
            val table = legacyTableName("clients")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "clients",
                listOf("id", "userId", "uuid", "name", "phone", "address", "documentId", "reference", "notes", "isActive", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "lower(hex(randomblob(16)))"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "lower(hex(randomblob(16)))")),
                    expr(c, "name", "'Cliente'"),
                    expr(c, "phone", "NULL"),
                    expr(c, "address", "NULL"),
                    expr(c, "documentId", "NULL"),
                    expr(c, "reference", expr(c, "referenceName", "NULL")),
                    expr(c, "notes", "NULL"),
                    expr(c, "isActive", "1"),
                    expr(c, "createdAt", "0"),
                    expr(c, "updatedAt", expr(c, "createdAt", "0")),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * The id fallback is a constant, so if the legacy table has no id column every row gets
         * 'default_settings' and INSERT OR IGNORE keeps only the first. lenderName falls back to a
         * legacy name column, then to a fixed label.
         */
        private fun copySettings(db: SupportSQLiteDatabase) {
            val table = legacyTableName("lender_settings")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "lender_settings",
                listOf("id", "userId", "uuid", "lenderName", "phone", "currencyCode", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "'default_settings'"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "'default_settings'")),
                    expr(c, "lenderName", expr(c, "name", "'Finanzas Ejemplo'")),
                    expr(c, "phone", "NULL"),
                    expr(c, "currencyCode", "'RD$'"),
                    expr(c, "createdAt", "0"),
                    expr(c, "updatedAt", expr(c, "createdAt", "0")),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * Money columns go through moneyExpr, so a legacy principalAmountCents of 150000 becomes
         * principalAmount 1500.0. Timestamps fall back in a chain: updatedAt, then createdAt, then
         * startDate, then 0. Late-fee settings always start disabled because no legacy column
         * feeds them unless it already has the same name.
         */
        private fun copyLoans(db: SupportSQLiteDatabase) {
            val table = legacyTableName("loans")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "loans",
                listOf("id", "userId", "uuid", "clientId", "clientUuid", "principalAmount", "totalToCollect", "totalPaid", "pendingAmount", "estimatedProfit", "paymentFrequency", "installmentCount", "installmentAmount", "startDate", "endDate", "status", "lateFeeEnabled", "lateFeeGraceDays", "lateFeeType", "lateFeeValue", "notes", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "lower(hex(randomblob(16)))"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "lower(hex(randomblob(16)))")),
                    expr(c, "clientId", "''"),
                    expr(c, "clientUuid", expr(c, "clientId", "''")),
                    moneyExpr(c, "principalAmount", "principalAmountCents", "0"),
                    moneyExpr(c, "totalToCollect", "totalToCollectCents", "0"),
                    moneyExpr(c, "totalPaid", "totalPaidCents", "0"),
                    moneyExpr(c, "pendingAmount", "pendingAmountCents", "0"),
                    moneyExpr(c, "estimatedProfit", "estimatedProfitCents", "0"),
                    expr(c, "paymentFrequency", "'WEEKLY'"),
                    expr(c, "installmentCount", "1"),
                    moneyExpr(c, "installmentAmount", "installmentAmountCents", "0"),
                    expr(c, "startDate", "0"),
                    expr(c, "endDate", expr(c, "startDate", "0")),
                    expr(c, "status", "'ACTIVE'"),
                    expr(c, "lateFeeEnabled", "0"),
                    expr(c, "lateFeeGraceDays", "0"),
                    expr(c, "lateFeeType", "'NONE'"),
                    expr(c, "lateFeeValue", "0"),
                    expr(c, "notes", "NULL"),
                    expr(c, "createdAt", expr(c, "startDate", "0")),
                    expr(c, "updatedAt", expr(c, "createdAt", expr(c, "startDate", "0"))),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * pendingAmount falls back to the amount expression. A legacy row with only amountCents
         * 2500 therefore becomes amount 25.0, paidAmount 0 and pendingAmount 25.0, which means
         * fully unpaid.
         */
        private fun copyInstallments(db: SupportSQLiteDatabase) {
            val table = legacyTableName("installments")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "installments",
                listOf("id", "userId", "uuid", "loanId", "loanUuid", "installmentNumber", "dueDate", "amount", "paidAmount", "pendingAmount", "status", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "lower(hex(randomblob(16)))"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "lower(hex(randomblob(16)))")),
                    expr(c, "loanId", "''"),
                    expr(c, "loanUuid", expr(c, "loanId", "''")),
                    expr(c, "installmentNumber", "1"),
                    expr(c, "dueDate", "0"),
                    moneyExpr(c, "amount", "amountCents", "0"),
                    moneyExpr(c, "paidAmount", "paidAmountCents", "0"),
                    moneyExpr(c, "pendingAmount", "pendingAmountCents", moneyExpr(c, "amount", "amountCents", "0")),
                    expr(c, "status", "'PENDING'"),
                    expr(c, "createdAt", expr(c, "dueDate", "0")),
                    expr(c, "updatedAt", expr(c, "createdAt", expr(c, "dueDate", "0"))),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * The legacy notes column feeds note when note is absent, and installmentUuid mirrors
         * installmentId. A missing installmentId stays NULL, because the payment's installment
         * link is nullable.
         */
        private fun copyPayments(db: SupportSQLiteDatabase) {
            val table = legacyTableName("payments")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "payments",
                listOf("id", "userId", "uuid", "loanId", "loanUuid", "clientId", "clientUuid", "installmentId", "installmentUuid", "amount", "paymentMethod", "note", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "lower(hex(randomblob(16)))"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "lower(hex(randomblob(16)))")),
                    expr(c, "loanId", "''"),
                    expr(c, "loanUuid", expr(c, "loanId", "''")),
                    expr(c, "clientId", "''"),
                    expr(c, "clientUuid", expr(c, "clientId", "''")),
                    expr(c, "installmentId", "NULL"),
                    expr(c, "installmentUuid", expr(c, "installmentId", "NULL")),
                    moneyExpr(c, "amount", "amountCents", "0"),
                    expr(c, "paymentMethod", "'CASH'"),
                    expr(c, "note", expr(c, "notes", "NULL")),
                    expr(c, "createdAt", "0"),
                    expr(c, "updatedAt", expr(c, "createdAt", "0")),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * remindAt takes a legacy reminderDate column when remindAt itself is absent; the client
         * and loan links stay nullable rather than defaulting to ''.
         */
        private fun copyReminders(db: SupportSQLiteDatabase) {
            val table = legacyTableName("reminders")
            if (!tableExists(db, table)) return
            val c = columnsOf(db, table)
            copyRows(
                db,
                table,
                "reminders",
                listOf("id", "userId", "uuid", "clientId", "clientUuid", "loanId", "loanUuid", "title", "message", "remindAt", "isDone", "createdAt", "updatedAt", "deletedAt", "syncStatus"),
                listOf(
                    expr(c, "id", "lower(hex(randomblob(16)))"),
                    expr(c, "userId", "''"),
                    expr(c, "uuid", expr(c, "id", "lower(hex(randomblob(16)))")),
                    expr(c, "clientId", "NULL"),
                    expr(c, "clientUuid", expr(c, "clientId", "NULL")),
                    expr(c, "loanId", "NULL"),
                    expr(c, "loanUuid", expr(c, "loanId", "NULL")),
                    expr(c, "title", "'Recordatorio'"),
                    expr(c, "message", "NULL"),
                    expr(c, "remindAt", expr(c, "reminderDate", "0")),
                    expr(c, "isDone", "0"),
                    expr(c, "createdAt", "0"),
                    expr(c, "updatedAt", expr(c, "createdAt", "0")),
                    expr(c, "deletedAt", "NULL"),
                    expr(c, "syncStatus", "'PENDING_CREATE'")
                )
            )
        }

        /**
         * Runs only after every copy, and uses the same name list as rebuildExistingTables so
         * every renamed table is removed.
         */
        private fun dropLegacyTables(db: SupportSQLiteDatabase) {
            listOf("payments", "installments", "reminders", "lender_settings", "loans", "clients").forEach { table ->
                db.execSQL("DROP TABLE IF EXISTS `${legacyTableName(table)}`")
            }
        }

        /**
         * These follow Room's index_<table>_<column> naming and must match the indices Room
         * expects for the entities, or post-migration validation fails.
         */
        private fun createCurrentIndices(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_loans_clientId` ON `loans` (`clientId`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_installments_loanId` ON `installments` (`loanId`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_loanId` ON `payments` (`loanId`)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_clientId` ON `payments` (`clientId`)")
        }

        /**
         * columns and values are positional, so both lists must have the same length and order.
         */
        private fun copyRows(
            db: SupportSQLiteDatabase,
            source: String,
            target: String,
            columns: List<String>,
            values: List<String>
        ) {
            // Builds one INSERT ... SELECT per table. For clients it reads like INSERT OR IGNORE
            // INTO `clients` (`id`,`userId`,...) SELECT `id`,'',... FROM `clients_migration_old`.
            // OR IGNORE silently skips any row that breaks a primary key, unique or NOT NULL
            // constraint, such as a legacy NULL copied straight into a NOT NULL column, instead of
            // aborting the migration.
            db.execSQL(
                "INSERT OR IGNORE INTO `$target` (${columns.joinToString(",") { "`$it`" }}) SELECT ${values.joinToString(",")} FROM `$source`"
            )
        }

        // Uses the legacy column if present, otherwise the given SQL fallback expression.
        private fun expr(columns: Set<String>, column: String, fallback: String): String {
            // The column name is backquoted so the SELECT reads it from each legacy row, while
            // fallbacks are raw SQL, which lets a nested expr call serve as a second-choice
            // column.
            return if (column in columns) "`$column`" else fallback
        }

        // Prefers an amount column, then converts a cents column, otherwise the fallback.
        private fun moneyExpr(
            columns: Set<String>,
            amountColumn: String,
            centsColumn: String,
            fallback: String
        ): String {
            // An amount column wins over a cents column when both exist. Dividing by 100.0 after
            // the REAL cast keeps the fraction, so 1999 cents becomes 19.99.
            return when {
                amountColumn in columns -> "CAST(`$amountColumn` AS REAL)"
                centsColumn in columns -> "CAST(`$centsColumn` AS REAL) / 100.0"
                else -> fallback
            }
        }

        private fun tableExists(db: SupportSQLiteDatabase, table: String): Boolean {
            // The table name is bound as a parameter, and moveToFirst is true only when
            // sqlite_master has a matching table row; the cursor is closed by use.
            db.query("SELECT name FROM sqlite_master WHERE type='table' AND name=?", arrayOf(table)).use { cursor ->
                return cursor.moveToFirst()
            }
        }

        private fun columnsOf(db: SupportSQLiteDatabase, table: String): Set<String> {
            val columns = mutableSetOf<String>()
            db.query("PRAGMA table_info(`$table`)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(nameIndex))
                }
            }
            return columns
        }

        /**
         * For example, "loans" becomes "loans_migration_old". The rename, copy and drop steps all
         * derive the name here, so they always agree on it.
         */
        private fun legacyTableName(table: String): String = "${table}_migration_old"
    }
}
