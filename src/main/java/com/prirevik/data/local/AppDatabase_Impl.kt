/*
 * Room's concrete database for the lending data, covering six tables: clients, loans,
 * installments, payments, lender_settings and reminders. Room calls createOpenDelegate when it
 * opens the file. On a new file, createAllTables builds the schema. On every open, onOpen turns on
 * foreign keys and starts change tracking, and onValidateSchema compares each live table with the
 * layout it expects. The same six table names drive the invalidation tracker and clearAllTables,
 * so a table added to the schema must appear in all of these places. Each DAO is built once, on
 * first request, and receives this database instance.
 */
package com.prirevik.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.prirevik.data.local.dao.ClientDao
import com.prirevik.data.local.dao.ClientDao_Impl
import com.prirevik.data.local.dao.InstallmentDao
import com.prirevik.data.local.dao.InstallmentDao_Impl
import com.prirevik.data.local.dao.LoanDao
import com.prirevik.data.local.dao.LoanDao_Impl
import com.prirevik.data.local.dao.PaymentDao
import com.prirevik.data.local.dao.PaymentDao_Impl
import com.prirevik.data.local.dao.ReminderDao
import com.prirevik.data.local.dao.ReminderDao_Impl
import com.prirevik.data.local.dao.SettingsDao
import com.prirevik.data.local.dao.SettingsDao_Impl
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is created on the first call to its accessor, not at construction. Kotlin's default
   * lazy is synchronized, so concurrent first calls still yield one shared instance per database
   * object.
   */
  private val _clientDao: Lazy<ClientDao> = lazy {
    ClientDao_Impl(this)
  }

  /**
   * The same lazy pattern as clientDao: one LoanDao_Impl per database, built on first use.
   */
  private val _loanDao: Lazy<LoanDao> = lazy {
    LoanDao_Impl(this)
  }

  private val _installmentDao: Lazy<InstallmentDao> = lazy {
    InstallmentDao_Impl(this)
  }

  private val _paymentDao: Lazy<PaymentDao> = lazy {
    PaymentDao_Impl(this)
  }

  private val _settingsDao: Lazy<SettingsDao> = lazy {
    SettingsDao_Impl(this)
  }

  private val _reminderDao: Lazy<ReminderDao> = lazy {
    ReminderDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, here 4. The hash strings are what Room compares
    // against the value stored in room_master_table. If the tables below change, the version, the
    // hashes and the validation maps must all change together, or opening an existing file fails
    // validation.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "b5b3d86437bbfe3ef6a297106c045791", "04ba794f9a9b81955808d63c39034ff4") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The clients table is the root of the foreign-key chain and has no references of its own.
        // Booleans such as isActive and all timestamps are stored as INTEGER. Among the
        // timestamps, only deletedAt may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `clients` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `address` TEXT, `documentId` TEXT, `reference` TEXT, `notes` TEXT, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `loans` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `principalAmount` REAL NOT NULL, `totalToCollect` REAL NOT NULL, `totalPaid` REAL NOT NULL, `pendingAmount` REAL NOT NULL, `estimatedProfit` REAL NOT NULL, `paymentFrequency` TEXT NOT NULL, `installmentCount` INTEGER NOT NULL, `installmentAmount` REAL NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `status` TEXT NOT NULL, `lateFeeEnabled` INTEGER NOT NULL, `lateFeeGraceDays` INTEGER NOT NULL, `lateFeeType` TEXT NOT NULL, `lateFeeValue` REAL NOT NULL, `notes` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`clientId`) REFERENCES `clients`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // This index lets lookups of loans by client, including the cascade from clients, avoid a
        // full table scan. Its name, column and ASC order must match the index expected in
        // onValidateSchema.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_loans_clientId` ON `loans` (`clientId`)")
        // Installments hang off loans by loanId and are removed with their loan. loanUuid is
        // stored alongside but is not a key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `installments` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `loanId` TEXT NOT NULL, `loanUuid` TEXT NOT NULL, `installmentNumber` INTEGER NOT NULL, `dueDate` INTEGER NOT NULL, `amount` REAL NOT NULL, `paidAmount` REAL NOT NULL, `pendingAmount` REAL NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`loanId`) REFERENCES `loans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_installments_loanId` ON `installments` (`loanId`)")
        // Payments reference both loans and clients, each with a cascade. Deleting a client
        // therefore removes its payments directly as well as through the loan. installmentId is
        // nullable and has no foreign key, so a payment can exist without an installment, and
        // deleting an installment leaves its payments in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `loanId` TEXT NOT NULL, `loanUuid` TEXT NOT NULL, `clientId` TEXT NOT NULL, `clientUuid` TEXT NOT NULL, `installmentId` TEXT, `installmentUuid` TEXT, `amount` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `note` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`loanId`) REFERENCES `loans`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`clientId`) REFERENCES `clients`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_loanId` ON `payments` (`loanId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_clientId` ON `payments` (`clientId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lender_settings` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `lenderName` TEXT NOT NULL, `phone` TEXT, `currencyCode` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Reminders declare no foreign keys, and clientId and loanId are nullable. A reminder
        // therefore survives deletion of the client or loan it mentions.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `uuid` TEXT NOT NULL, `clientId` TEXT, `clientUuid` TEXT, `loanId` TEXT, `loanUuid` TEXT, `title` TEXT NOT NULL, `message` TEXT, `remindAt` INTEGER NOT NULL, `isDone` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `deletedAt` INTEGER, `syncStatus` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Room keeps its schema identity in this single-row table. INSERT OR REPLACE on the fixed
        // id 42 overwrites that one row instead of adding more. The stored hash equals the first
        // hash passed to the delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5b3d86437bbfe3ef6a297106c045791')")
      }

      // This drops only the six entity tables; room_master_table is left for Room to manage.
      // Indexes go with their tables, so they need no separate drop.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `clients`")
        connection.execSQL("DROP TABLE IF EXISTS `loans`")
        connection.execSQL("DROP TABLE IF EXISTS `installments`")
        connection.execSQL("DROP TABLE IF EXISTS `payments`")
        connection.execSQL("DROP TABLE IF EXISTS `lender_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `reminders`")
      }

      // Nothing is seeded when the file is first created, so every table starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // SQLite keeps foreign_keys off by default and applies the setting per connection. Without
        // this line the CASCADE rules and reference checks above would not run.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // This sets up the tracking that lets observers of the six tables be told when rows
        // change. Without it, queries that watch these tables would not refresh after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Room removes its FTS sync triggers before any migration runs, so a migration can alter
        // tables without tripping them.
        dropFtsSyncTriggers(connection)
      }

      // No extra work is done after migrations, so the schema they leave is what onValidateSchema
      // checks next.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, this builds the expected TableInfo, reads the live one with
      // TableInfo.read and compares them. It returns at the first mismatch, so only one table is
      // reported even if several differ. The check runs in the order clients, loans, installments,
      // payments, lender_settings, reminders. Room treats a false result as a failed open.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsClients: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // Column arguments, in order: name, type affinity, notNull, primary-key position and
        // default value. Position 1 marks id as the first and only key column; 0 means the column
        // is not in the key. Entries must agree with the CREATE statement: a nullable column
        // marked true here, or a type change, fails the comparison.
        _columnsClients.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsClients.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsClients.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsClients.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsClients.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, 1))
        _columnsClients.put("address", TableInfo.Column("address", "TEXT", false, 0, null, 1))
        _columnsClients.put("documentId", TableInfo.Column("documentId", "TEXT", false, 0, null, 1))
        _columnsClients.put("reference", TableInfo.Column("reference", "TEXT", false, 0, null, 1))
        _columnsClients.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, 1))
        _columnsClients.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, 1))
        _columnsClients.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsClients.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsClients.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, 1))
        _columnsClients.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, 1))
        // Both sets stay empty because clients declares no foreign keys or indexes. Adding either
        // to the SQL without adding it here would make validation fail.
        val _foreignKeysClients: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesClients: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoClients: TableInfo = TableInfo("clients", _columnsClients, _foreignKeysClients,
            _indicesClients)
        val _existingClients: TableInfo = TableInfo.read(connection, "clients")
        // The comparison covers the table's columns, foreign keys and indexes, not only its name.
        // A difference in nullability or index order counts as a mismatch.
        if (!_infoClients.equals(_existingClients)) {
          // trimMargin strips everything up to each leading pipe. For example, a bad clients table
          // yields "clients(...ClientEntity).\n Expected:\n" followed by the expected info, then
          // "\n Found:\n" and the live info.
          return RoomOpenDelegate.ValidationResult(false, """
              |clients(com.prirevik.data.local.entity.ClientEntity).
              | Expected:
              |""".trimMargin() + _infoClients + """
              |
              | Found:
              |""".trimMargin() + _existingClients)
        }
        // These 25 entries mirror the loans CREATE statement. Money columns are REAL; counts,
        // flags and dates are INTEGER. Only notes and deletedAt are nullable.
        val _columnsLoans: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLoans.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsLoans.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsLoans.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsLoans.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null, 1))
        _columnsLoans.put("clientUuid", TableInfo.Column("clientUuid", "TEXT", true, 0, null, 1))
        _columnsLoans.put("principalAmount", TableInfo.Column("principalAmount", "REAL", true, 0,
            null, 1))
        _columnsLoans.put("totalToCollect", TableInfo.Column("totalToCollect", "REAL", true, 0,
            null, 1))
        _columnsLoans.put("totalPaid", TableInfo.Column("totalPaid", "REAL", true, 0, null, 1))
        _columnsLoans.put("pendingAmount", TableInfo.Column("pendingAmount", "REAL", true, 0, null,
            1))
        _columnsLoans.put("estimatedProfit", TableInfo.Column("estimatedProfit", "REAL", true, 0,
            null, 1))
        _columnsLoans.put("paymentFrequency", TableInfo.Column("paymentFrequency", "TEXT", true, 0,
            null, 1))
        _columnsLoans.put("installmentCount", TableInfo.Column("installmentCount", "INTEGER", true,
            0, null, 1))
        _columnsLoans.put("installmentAmount", TableInfo.Column("installmentAmount", "REAL", true,
            0, null, 1))
        _columnsLoans.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0, null, 1))
        _columnsLoans.put("endDate", TableInfo.Column("endDate", "INTEGER", true, 0, null, 1))
        _columnsLoans.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsLoans.put("lateFeeEnabled", TableInfo.Column("lateFeeEnabled", "INTEGER", true, 0,
            null, 1))
        _columnsLoans.put("lateFeeGraceDays", TableInfo.Column("lateFeeGraceDays", "INTEGER", true,
            0, null, 1))
        _columnsLoans.put("lateFeeType", TableInfo.Column("lateFeeType", "TEXT", true, 0, null, 1))
        _columnsLoans.put("lateFeeValue", TableInfo.Column("lateFeeValue", "REAL", true, 0, null,
            1))
        _columnsLoans.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, 1))
        _columnsLoans.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsLoans.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsLoans.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null, 1))
        _columnsLoans.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, 1))
        val _foreignKeysLoans: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. CASCADE and NO ACTION therefore match "ON
        // UPDATE NO ACTION ON DELETE CASCADE" in the SQL.
        _foreignKeysLoans.add(TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION",
            listOf("clientId"), listOf("id")))
        val _indicesLoans: MutableSet<TableInfo.Index> = mutableSetOf()
        // false means the index is not unique, so many loans may share one clientId. The single
        // ASC entry gives the sort order for its single column.
        _indicesLoans.add(TableInfo.Index("index_loans_clientId", false, listOf("clientId"),
            listOf("ASC")))
        val _infoLoans: TableInfo = TableInfo("loans", _columnsLoans, _foreignKeysLoans,
            _indicesLoans)
        val _existingLoans: TableInfo = TableInfo.read(connection, "loans")
        if (!_infoLoans.equals(_existingLoans)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |loans(com.prirevik.data.local.entity.LoanEntity).
              | Expected:
              |""".trimMargin() + _infoLoans + """
              |
              | Found:
              |""".trimMargin() + _existingLoans)
        }
        // These 15 entries mirror the installments CREATE statement. Only deletedAt may be null.
        val _columnsInstallments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsInstallments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsInstallments.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsInstallments.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsInstallments.put("loanId", TableInfo.Column("loanId", "TEXT", true, 0, null, 1))
        _columnsInstallments.put("loanUuid", TableInfo.Column("loanUuid", "TEXT", true, 0, null, 1))
        _columnsInstallments.put("installmentNumber", TableInfo.Column("installmentNumber",
            "INTEGER", true, 0, null, 1))
        _columnsInstallments.put("dueDate", TableInfo.Column("dueDate", "INTEGER", true, 0, null, 1))
        _columnsInstallments.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, 1))
        _columnsInstallments.put("paidAmount", TableInfo.Column("paidAmount", "REAL", true, 0, null,
            1))
        _columnsInstallments.put("pendingAmount", TableInfo.Column("pendingAmount", "REAL", true, 0,
            null, 1))
        _columnsInstallments.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsInstallments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            1))
        _columnsInstallments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            1))
        _columnsInstallments.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0,
            null, 1))
        _columnsInstallments.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null,
            1))
        val _foreignKeysInstallments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // This is the loan cascade from the CREATE statement, written in the same argument order
        // as the loans foreign key.
        _foreignKeysInstallments.add(TableInfo.ForeignKey("loans", "CASCADE", "NO ACTION",
            listOf("loanId"), listOf("id")))
        val _indicesInstallments: MutableSet<TableInfo.Index> = mutableSetOf()
        // A non-unique index on loanId, matching index_installments_loanId in createAllTables.
        _indicesInstallments.add(TableInfo.Index("index_installments_loanId", false,
            listOf("loanId"), listOf("ASC")))
        val _infoInstallments: TableInfo = TableInfo("installments", _columnsInstallments,
            _foreignKeysInstallments, _indicesInstallments)
        val _existingInstallments: TableInfo = TableInfo.read(connection, "installments")
        if (!_infoInstallments.equals(_existingInstallments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |installments(com.prirevik.data.local.entity.InstallmentEntity).
              | Expected:
              |""".trimMargin() + _infoInstallments + """
              |
              | Found:
              |""".trimMargin() + _existingInstallments)
        }
        // The payments layout has two nullable installment columns and a nullable note, in
        // addition to deletedAt.
        val _columnsPayments: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPayments.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPayments.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsPayments.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsPayments.put("loanId", TableInfo.Column("loanId", "TEXT", true, 0, null, 1))
        _columnsPayments.put("loanUuid", TableInfo.Column("loanUuid", "TEXT", true, 0, null, 1))
        _columnsPayments.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null, 1))
        _columnsPayments.put("clientUuid", TableInfo.Column("clientUuid", "TEXT", true, 0, null, 1))
        _columnsPayments.put("installmentId", TableInfo.Column("installmentId", "TEXT", false, 0,
            null, 1))
        _columnsPayments.put("installmentUuid", TableInfo.Column("installmentUuid", "TEXT", false,
            0, null, 1))
        _columnsPayments.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, 1))
        _columnsPayments.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT", true, 0,
            null, 1))
        _columnsPayments.put("note", TableInfo.Column("note", "TEXT", false, 0, null, 1))
        _columnsPayments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsPayments.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsPayments.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null,
            1))
        _columnsPayments.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, 1))
        val _foreignKeysPayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Both foreign keys go into an unordered set, so the order of these two adds does not
        // affect the comparison.
        _foreignKeysPayments.add(TableInfo.ForeignKey("loans", "CASCADE", "NO ACTION",
            listOf("loanId"), listOf("id")))
        _foreignKeysPayments.add(TableInfo.ForeignKey("clients", "CASCADE", "NO ACTION",
            listOf("clientId"), listOf("id")))
        val _indicesPayments: MutableSet<TableInfo.Index> = mutableSetOf()
        // Two single-column, non-unique indexes, one for each foreign-key column. Both must exist
        // under these exact names.
        _indicesPayments.add(TableInfo.Index("index_payments_loanId", false, listOf("loanId"),
            listOf("ASC")))
        _indicesPayments.add(TableInfo.Index("index_payments_clientId", false, listOf("clientId"),
            listOf("ASC")))
        val _infoPayments: TableInfo = TableInfo("payments", _columnsPayments, _foreignKeysPayments,
            _indicesPayments)
        val _existingPayments: TableInfo = TableInfo.read(connection, "payments")
        if (!_infoPayments.equals(_existingPayments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payments(com.prirevik.data.local.entity.PaymentEntity).
              | Expected:
              |""".trimMargin() + _infoPayments + """
              |
              | Found:
              |""".trimMargin() + _existingPayments)
        }
        // lender_settings has no references or indexes. phone and deletedAt are its only nullable
        // columns.
        val _columnsLenderSettings: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsLenderSettings.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsLenderSettings.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsLenderSettings.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsLenderSettings.put("lenderName", TableInfo.Column("lenderName", "TEXT", true, 0,
            null, 1))
        _columnsLenderSettings.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, 1))
        _columnsLenderSettings.put("currencyCode", TableInfo.Column("currencyCode", "TEXT", true, 0,
            null, 1))
        _columnsLenderSettings.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, 1))
        _columnsLenderSettings.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, 1))
        _columnsLenderSettings.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0,
            null, 1))
        _columnsLenderSettings.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0,
            null, 1))
        // Both sets stay empty to match the plain CREATE statement for lender_settings.
        val _foreignKeysLenderSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLenderSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLenderSettings: TableInfo = TableInfo("lender_settings", _columnsLenderSettings,
            _foreignKeysLenderSettings, _indicesLenderSettings)
        val _existingLenderSettings: TableInfo = TableInfo.read(connection, "lender_settings")
        if (!_infoLenderSettings.equals(_existingLenderSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lender_settings(com.prirevik.data.local.entity.LenderSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoLenderSettings + """
              |
              | Found:
              |""".trimMargin() + _existingLenderSettings)
        }
        // clientId, clientUuid, loanId, loanUuid and message are nullable here, matching the
        // reminders SQL. isDone is a boolean stored as INTEGER.
        val _columnsReminders: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsReminders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsReminders.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, 1))
        _columnsReminders.put("uuid", TableInfo.Column("uuid", "TEXT", true, 0, null, 1))
        _columnsReminders.put("clientId", TableInfo.Column("clientId", "TEXT", false, 0, null, 1))
        _columnsReminders.put("clientUuid", TableInfo.Column("clientUuid", "TEXT", false, 0, null, 1))
        _columnsReminders.put("loanId", TableInfo.Column("loanId", "TEXT", false, 0, null, 1))
        _columnsReminders.put("loanUuid", TableInfo.Column("loanUuid", "TEXT", false, 0, null, 1))
        _columnsReminders.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsReminders.put("message", TableInfo.Column("message", "TEXT", false, 0, null, 1))
        _columnsReminders.put("remindAt", TableInfo.Column("remindAt", "INTEGER", true, 0, null, 1))
        _columnsReminders.put("isDone", TableInfo.Column("isDone", "INTEGER", true, 0, null, 1))
        _columnsReminders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsReminders.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsReminders.put("deletedAt", TableInfo.Column("deletedAt", "INTEGER", false, 0, null,
            1))
        _columnsReminders.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, 1))
        // Reminders carry ids of clients and loans without declaring foreign keys, so the expected
        // sets stay empty.
        val _foreignKeysReminders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminders: TableInfo = TableInfo("reminders", _columnsReminders,
            _foreignKeysReminders, _indicesReminders)
        val _existingReminders: TableInfo = TableInfo.read(connection, "reminders")
        if (!_infoReminders.equals(_existingReminders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminders(com.prirevik.data.local.entity.ReminderEntity).
              | Expected:
              |""".trimMargin() + _infoReminders + """
              |
              | Found:
              |""".trimMargin() + _existingReminders)
        }
        // Reached only when all six tables match, so the open proceeds with a null message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table and view maps are empty because the schema defines no FTS tables or views.
   * The six names listed here are the tables whose changes the tracker reports.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, MutableSet<String>> = LinkedHashMap()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "clients", "loans",
        "installments", "payments", "lender_settings", "reminders")
  }

  public override fun clearAllTables() {
    // The true flag tells Room the schema has foreign keys, so it relaxes foreign-key checking
    // while emptying the tables. The listed delete order then does not have to follow the clients,
    // loans, installments chain.
    super.performClear(true, "clients", "loans", "installments", "payments", "lender_settings",
        "reminders")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs. Room can then
   * check, when the database is built, that those converters were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    _typeConvertersMap.put(ClientDao::class, ClientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoanDao::class, LoanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(InstallmentDao::class, InstallmentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SettingsDao::class, SettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReminderDao::class, ReminderDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The empty set means no automatic-migration spec classes are required.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * The empty list means no automatic migrations exist, so version changes are not covered
       * here by any generated migration.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same instance created by the lazy field, as does every accessor below.
   */
  public override fun clientDao(): ClientDao = _clientDao.value

  public override fun loanDao(): LoanDao = _loanDao.value

  public override fun installmentDao(): InstallmentDao = _installmentDao.value

  public override fun paymentDao(): PaymentDao = _paymentDao.value

  public override fun settingsDao(): SettingsDao = _settingsDao.value

  public override fun reminderDao(): ReminderDao = _reminderDao.value
}
