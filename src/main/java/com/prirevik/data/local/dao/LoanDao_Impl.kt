/*
 * Stores LoanEntity objects in the SQLite table loans through Room and reads them back, converting
 * between a row of 25 columns and the entity's fields. Writes use two adapters built once in the
 * constructor: an insert-or-replace adapter and an update adapter keyed on id, and both bind the
 * columns in the same fixed order. Reads take three forms. createFlow streams re-run whenever the
 * loans table changes, blocking lookups return a single row, and suspending queries serve sync
 * work. SyncStatus is stored as the name of its constant, and two private helpers convert it on
 * every read and write path. Every SELECT here filters on a userId argument, while
 * adoptOrphanLoans rewrites userId on rows whose userId is empty.
 */
package com.prirevik.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements the abstract LoanDao against one RoomDatabase. Its fields are all vals set in init,
 * so the class holds no mutable state of its own. Connection handling is left to the Room helpers
 * that each method calls.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class LoanDao_Impl(
  __db: RoomDatabase,
) : LoanDao() {
  /**
   * Every method passes this database to performSuspending, performBlocking or createFlow. Those
   * helpers acquire and release the connection, so the methods here only prepare and close their
   * own statements.
   */
  private val __db: RoomDatabase

  /**
   * Reused for every insertLoan call. Its bind order must match the column list in its createQuery
   * string position for position, because SQLite binds ? parameters by 1-based index.
   */
  private val __insertAdapterOfLoanEntity: EntityInsertAdapter<LoanEntity>

  /**
   * Reused for every updateLoan call. It binds the same 25 columns as the insert adapter, then
   * binds id once more for the WHERE clause.
   */
  private val __updateAdapterOfLoanEntity: EntityDeleteOrUpdateAdapter<LoanEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLoanEntity = object : EntityInsertAdapter<LoanEntity>() {
      // INSERT OR REPLACE makes this an upsert. If the new row conflicts with an existing row on
      // its key or a unique column, SQLite deletes the old row and inserts this one. Every column,
      // createdAt included, then takes the passed entity's values and nothing is merged.
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `loans` (`id`,`userId`,`uuid`,`clientId`,`clientUuid`,`principalAmount`,`totalToCollect`,`totalPaid`,`pendingAmount`,`estimatedProfit`,`paymentFrequency`,`installmentCount`,`installmentAmount`,`startDate`,`endDate`,`status`,`lateFeeEnabled`,`lateFeeGraceDays`,`lateFeeType`,`lateFeeValue`,`notes`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: LoanEntity) {
        // Indexes start at 1 and follow the column list above, so index 1 is id and index 25 is
        // syncStatus. If two bind lines of the same type were swapped, values would land in the
        // wrong columns without any error.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        statement.bindText(4, entity.clientId)
        statement.bindText(5, entity.clientUuid)
        // Money amounts are bound as REAL doubles, so binary floating-point rounding, for example
        // on 0.1, carries into the stored rows and into the SUM queries below.
        statement.bindDouble(6, entity.principalAmount)
        statement.bindDouble(7, entity.totalToCollect)
        statement.bindDouble(8, entity.totalPaid)
        statement.bindDouble(9, entity.pendingAmount)
        statement.bindDouble(10, entity.estimatedProfit)
        statement.bindText(11, entity.paymentFrequency)
        // installmentCount is an Int widened to Long, because SQLite integers are bound as 64-bit
        // values. The read paths narrow it back with toInt.
        statement.bindLong(12, entity.installmentCount.toLong())
        statement.bindDouble(13, entity.installmentAmount)
        statement.bindLong(14, entity.startDate)
        statement.bindLong(15, entity.endDate)
        statement.bindText(16, entity.status)
        // SQLite has no boolean type, so lateFeeEnabled is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.lateFeeEnabled) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindLong(18, entity.lateFeeGraceDays.toLong())
        statement.bindText(19, entity.lateFeeType)
        statement.bindDouble(20, entity.lateFeeValue)
        // notes is nullable, and bindText takes a non-null String, so a null value must go through
        // bindNull. The readers check isNull to map it back to null.
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpNotes)
        }
        statement.bindLong(22, entity.createdAt)
        statement.bindLong(23, entity.updatedAt)
        // deletedAt stays NULL for live loans. getAllLoans, getLoansByClientId and both sums
        // filter on deletedAt IS NULL, so once this is set those queries hide the loan while the
        // row remains.
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpDeletedAt)
        }
        // syncStatus is written as the constant's name. For example, SyncStatus.PENDING_CREATE
        // becomes the text PENDING_CREATE, which is the form the sync queries compare against.
        statement.bindText(25, __SyncStatus_enumToString(entity.syncStatus))
      }
    }
    this.__updateAdapterOfLoanEntity = object : EntityDeleteOrUpdateAdapter<LoanEntity>() {
      // UPDATE OR ABORT matches the row by id. If a constraint fails, the statement is undone and
      // the error reaches the caller. If no row has that id, nothing changes and the update
      // reports 0 rows.
      public override fun createQuery(): String = "UPDATE OR ABORT `loans` SET `id` = ?,`userId` = ?,`uuid` = ?,`clientId` = ?,`clientUuid` = ?,`principalAmount` = ?,`totalToCollect` = ?,`totalPaid` = ?,`pendingAmount` = ?,`estimatedProfit` = ?,`paymentFrequency` = ?,`installmentCount` = ?,`installmentAmount` = ?,`startDate` = ?,`endDate` = ?,`status` = ?,`lateFeeEnabled` = ?,`lateFeeGraceDays` = ?,`lateFeeType` = ?,`lateFeeValue` = ?,`notes` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: LoanEntity) {
        // Indexes 1 to 25 mirror the insert adapter exactly. A column added to one bind method has
        // to be added to the other at the same position, and to all five row-mapping blocks below.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        statement.bindText(4, entity.clientId)
        statement.bindText(5, entity.clientUuid)
        statement.bindDouble(6, entity.principalAmount)
        statement.bindDouble(7, entity.totalToCollect)
        statement.bindDouble(8, entity.totalPaid)
        statement.bindDouble(9, entity.pendingAmount)
        statement.bindDouble(10, entity.estimatedProfit)
        statement.bindText(11, entity.paymentFrequency)
        statement.bindLong(12, entity.installmentCount.toLong())
        statement.bindDouble(13, entity.installmentAmount)
        statement.bindLong(14, entity.startDate)
        statement.bindLong(15, entity.endDate)
        statement.bindText(16, entity.status)
        val _tmp: Int = if (entity.lateFeeEnabled) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        statement.bindLong(18, entity.lateFeeGraceDays.toLong())
        statement.bindText(19, entity.lateFeeType)
        statement.bindDouble(20, entity.lateFeeValue)
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpNotes)
        }
        statement.bindLong(22, entity.createdAt)
        statement.bindLong(23, entity.updatedAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(24)
        } else {
          statement.bindLong(24, _tmpDeletedAt)
        }
        statement.bindText(25, __SyncStatus_enumToString(entity.syncStatus))
        // The 26th parameter feeds WHERE id = ?. Index 1 rewrites id with the same value, so the
        // row's key itself never changes through this adapter.
        statement.bindText(26, entity.id)
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction; the arguments mean read-only
   * false and in-transaction true. insertAndReturnId yields SQLite's numeric row id for the
   * inserted row, which is not the text id field of the entity.
   */
  public override suspend fun insertLoan(loan: LoanEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfLoanEntity.insertAndReturnId(_connection, loan)
    _result
  }

  /**
   * Returns the number of rows whose id matched loan.id, which is 0 when no such row exists.
   * Callers can therefore tell a missing loan from an updated one by the result.
   */
  public override suspend fun updateLoan(loan: LoanEntity): Int = performSuspending(__db, false,
      true) { _connection ->
    var _total: Int = 0
    _total += __updateAdapterOfLoanEntity.handle(_connection, loan)
    _total
  }

  /**
   * Emits the user's live loans as a Flow. createFlow re-runs this block each time Room reports a
   * write to the loans table, so an insert, update or soft delete through this DAO produces a
   * fresh list.
   */
  public override fun getAllLoans(userId: String): Flow<List<LoanEntity>> {
    // ORDER BY createdAt DESC puts the most recent loan first. Loans with equal createdAt come out
    // in no fixed order.
    val _sql: String = "SELECT * FROM loans WHERE userId = ? AND deletedAt IS NULL ORDER BY createdAt DESC"
    // The false argument keeps the query outside a transaction. arrayOf("loans") names the table
    // whose invalidation triggers a re-query.
    return createFlow(__db, false, arrayOf("loans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement on success and on any exception, including
      // a throw from getColumnIndexOrThrow or from the SyncStatus converter.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // Column positions are looked up by name once per run, before stepping, because SELECT *
        // returns the table's own column order. A missing column throws here instead of reading
        // the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfPrincipalAmount: Int = getColumnIndexOrThrow(_stmt, "principalAmount")
        val _columnIndexOfTotalToCollect: Int = getColumnIndexOrThrow(_stmt, "totalToCollect")
        val _columnIndexOfTotalPaid: Int = getColumnIndexOrThrow(_stmt, "totalPaid")
        val _columnIndexOfPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
        val _columnIndexOfEstimatedProfit: Int = getColumnIndexOrThrow(_stmt, "estimatedProfit")
        val _columnIndexOfPaymentFrequency: Int = getColumnIndexOrThrow(_stmt, "paymentFrequency")
        val _columnIndexOfInstallmentCount: Int = getColumnIndexOrThrow(_stmt, "installmentCount")
        val _columnIndexOfInstallmentAmount: Int = getColumnIndexOrThrow(_stmt, "installmentAmount")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLateFeeEnabled: Int = getColumnIndexOrThrow(_stmt, "lateFeeEnabled")
        val _columnIndexOfLateFeeGraceDays: Int = getColumnIndexOrThrow(_stmt, "lateFeeGraceDays")
        val _columnIndexOfLateFeeType: Int = getColumnIndexOrThrow(_stmt, "lateFeeType")
        val _columnIndexOfLateFeeValue: Int = getColumnIndexOrThrow(_stmt, "lateFeeValue")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: MutableList<LoanEntity> = mutableListOf()
        // step() advances one row at a time and returns false after the last row. An empty result
        // therefore gives an empty list, never null.
        while (_stmt.step()) {
          val _item: LoanEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpPrincipalAmount: Double
          _tmpPrincipalAmount = _stmt.getDouble(_columnIndexOfPrincipalAmount)
          val _tmpTotalToCollect: Double
          _tmpTotalToCollect = _stmt.getDouble(_columnIndexOfTotalToCollect)
          val _tmpTotalPaid: Double
          _tmpTotalPaid = _stmt.getDouble(_columnIndexOfTotalPaid)
          val _tmpPendingAmount: Double
          _tmpPendingAmount = _stmt.getDouble(_columnIndexOfPendingAmount)
          val _tmpEstimatedProfit: Double
          _tmpEstimatedProfit = _stmt.getDouble(_columnIndexOfEstimatedProfit)
          val _tmpPaymentFrequency: String
          _tmpPaymentFrequency = _stmt.getText(_columnIndexOfPaymentFrequency)
          val _tmpInstallmentCount: Int
          // toInt keeps only the low 32 bits, so a stored value above Int.MAX_VALUE would come
          // back wrapped. Values written through the adapters always fit, because they start as
          // Int.
          _tmpInstallmentCount = _stmt.getLong(_columnIndexOfInstallmentCount).toInt()
          val _tmpInstallmentAmount: Double
          _tmpInstallmentAmount = _stmt.getDouble(_columnIndexOfInstallmentAmount)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long
          _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLateFeeEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLateFeeEnabled).toInt()
          // Any non-zero integer reads as true. A stored 1 or 2 both give true, and only 0 gives
          // false.
          _tmpLateFeeEnabled = _tmp != 0
          val _tmpLateFeeGraceDays: Int
          _tmpLateFeeGraceDays = _stmt.getLong(_columnIndexOfLateFeeGraceDays).toInt()
          val _tmpLateFeeType: String
          _tmpLateFeeType = _stmt.getText(_columnIndexOfLateFeeType)
          val _tmpLateFeeValue: Double
          _tmpLateFeeValue = _stmt.getDouble(_columnIndexOfLateFeeValue)
          // isNull is checked before reading, because the entity field is nullable and a NULL
          // column must become Kotlin null rather than text.
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpSyncStatus: SyncStatus
          // If the stored text is unknown, __SyncStatus_stringToEnum throws
          // IllegalArgumentException and this run ends. In a Flow, that exception reaches the
          // collector.
          _tmpSyncStatus = __SyncStatus_stringToEnum(_stmt.getText(_columnIndexOfSyncStatus))
          // Arguments are positional and follow the LoanEntity constructor order, which is also
          // the column order the adapters bind.
          _item =
              LoanEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpClientId,_tmpClientUuid,_tmpPrincipalAmount,_tmpTotalToCollect,_tmpTotalPaid,_tmpPendingAmount,_tmpEstimatedProfit,_tmpPaymentFrequency,_tmpInstallmentCount,_tmpInstallmentAmount,_tmpStartDate,_tmpEndDate,_tmpStatus,_tmpLateFeeEnabled,_tmpLateFeeGraceDays,_tmpLateFeeType,_tmpLateFeeValue,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus)
          _result.add(_item)
        }
        // The returned list becomes the Flow's next emission. Each re-run builds a new list.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getAllLoans, narrowed to one client. userId binds to the first ?
   * and clientId to the second, following their order in the SQL text rather than the parameter
   * order of this method.
   */
  public override fun getLoansByClientId(clientId: String, userId: String): Flow<List<LoanEntity>> {
    val _sql: String = "SELECT * FROM loans WHERE userId = ? AND clientId = ? AND deletedAt IS NULL ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("loans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, clientId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfPrincipalAmount: Int = getColumnIndexOrThrow(_stmt, "principalAmount")
        val _columnIndexOfTotalToCollect: Int = getColumnIndexOrThrow(_stmt, "totalToCollect")
        val _columnIndexOfTotalPaid: Int = getColumnIndexOrThrow(_stmt, "totalPaid")
        val _columnIndexOfPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
        val _columnIndexOfEstimatedProfit: Int = getColumnIndexOrThrow(_stmt, "estimatedProfit")
        val _columnIndexOfPaymentFrequency: Int = getColumnIndexOrThrow(_stmt, "paymentFrequency")
        val _columnIndexOfInstallmentCount: Int = getColumnIndexOrThrow(_stmt, "installmentCount")
        val _columnIndexOfInstallmentAmount: Int = getColumnIndexOrThrow(_stmt, "installmentAmount")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLateFeeEnabled: Int = getColumnIndexOrThrow(_stmt, "lateFeeEnabled")
        val _columnIndexOfLateFeeGraceDays: Int = getColumnIndexOrThrow(_stmt, "lateFeeGraceDays")
        val _columnIndexOfLateFeeType: Int = getColumnIndexOrThrow(_stmt, "lateFeeType")
        val _columnIndexOfLateFeeValue: Int = getColumnIndexOrThrow(_stmt, "lateFeeValue")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: MutableList<LoanEntity> = mutableListOf()
        // This is one of five row-mapping blocks in the class, together with getAllLoans,
        // getLoanById, getLoanByUuid and getPendingSyncLoans. A change to LoanEntity's columns
        // must be repeated in each of them.
        while (_stmt.step()) {
          val _item: LoanEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpPrincipalAmount: Double
          _tmpPrincipalAmount = _stmt.getDouble(_columnIndexOfPrincipalAmount)
          val _tmpTotalToCollect: Double
          _tmpTotalToCollect = _stmt.getDouble(_columnIndexOfTotalToCollect)
          val _tmpTotalPaid: Double
          _tmpTotalPaid = _stmt.getDouble(_columnIndexOfTotalPaid)
          val _tmpPendingAmount: Double
          _tmpPendingAmount = _stmt.getDouble(_columnIndexOfPendingAmount)
          val _tmpEstimatedProfit: Double
          _tmpEstimatedProfit = _stmt.getDouble(_columnIndexOfEstimatedProfit)
          val _tmpPaymentFrequency: String
          _tmpPaymentFrequency = _stmt.getText(_columnIndexOfPaymentFrequency)
          val _tmpInstallmentCount: Int
          _tmpInstallmentCount = _stmt.getLong(_columnIndexOfInstallmentCount).toInt()
          val _tmpInstallmentAmount: Double
          _tmpInstallmentAmount = _stmt.getDouble(_columnIndexOfInstallmentAmount)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long
          _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLateFeeEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLateFeeEnabled).toInt()
          _tmpLateFeeEnabled = _tmp != 0
          val _tmpLateFeeGraceDays: Int
          _tmpLateFeeGraceDays = _stmt.getLong(_columnIndexOfLateFeeGraceDays).toInt()
          val _tmpLateFeeType: String
          _tmpLateFeeType = _stmt.getText(_columnIndexOfLateFeeType)
          val _tmpLateFeeValue: Double
          _tmpLateFeeValue = _stmt.getDouble(_columnIndexOfLateFeeValue)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpSyncStatus: SyncStatus
          _tmpSyncStatus = __SyncStatus_stringToEnum(_stmt.getText(_columnIndexOfSyncStatus))
          _item =
              LoanEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpClientId,_tmpClientUuid,_tmpPrincipalAmount,_tmpTotalToCollect,_tmpTotalPaid,_tmpPendingAmount,_tmpEstimatedProfit,_tmpPaymentFrequency,_tmpInstallmentCount,_tmpInstallmentAmount,_tmpStartDate,_tmpEndDate,_tmpStatus,_tmpLateFeeEnabled,_tmpLateFeeGraceDays,_tmpLateFeeType,_tmpLateFeeValue,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking lookup that holds the calling thread while it runs on a read-only connection, with no
   * transaction. Unlike the Flow queries, it does not filter deletedAt, so a soft-deleted loan is
   * still returned. It returns null when no row matches both id and userId.
   */
  public override fun getLoanById(id: String, userId: String): LoanEntity? {
    val _sql: String = "SELECT * FROM loans WHERE id = ? AND userId = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfPrincipalAmount: Int = getColumnIndexOrThrow(_stmt, "principalAmount")
        val _columnIndexOfTotalToCollect: Int = getColumnIndexOrThrow(_stmt, "totalToCollect")
        val _columnIndexOfTotalPaid: Int = getColumnIndexOrThrow(_stmt, "totalPaid")
        val _columnIndexOfPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
        val _columnIndexOfEstimatedProfit: Int = getColumnIndexOrThrow(_stmt, "estimatedProfit")
        val _columnIndexOfPaymentFrequency: Int = getColumnIndexOrThrow(_stmt, "paymentFrequency")
        val _columnIndexOfInstallmentCount: Int = getColumnIndexOrThrow(_stmt, "installmentCount")
        val _columnIndexOfInstallmentAmount: Int = getColumnIndexOrThrow(_stmt, "installmentAmount")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLateFeeEnabled: Int = getColumnIndexOrThrow(_stmt, "lateFeeEnabled")
        val _columnIndexOfLateFeeGraceDays: Int = getColumnIndexOrThrow(_stmt, "lateFeeGraceDays")
        val _columnIndexOfLateFeeType: Int = getColumnIndexOrThrow(_stmt, "lateFeeType")
        val _columnIndexOfLateFeeValue: Int = getColumnIndexOrThrow(_stmt, "lateFeeValue")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: LoanEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpPrincipalAmount: Double
          _tmpPrincipalAmount = _stmt.getDouble(_columnIndexOfPrincipalAmount)
          val _tmpTotalToCollect: Double
          _tmpTotalToCollect = _stmt.getDouble(_columnIndexOfTotalToCollect)
          val _tmpTotalPaid: Double
          _tmpTotalPaid = _stmt.getDouble(_columnIndexOfTotalPaid)
          val _tmpPendingAmount: Double
          _tmpPendingAmount = _stmt.getDouble(_columnIndexOfPendingAmount)
          val _tmpEstimatedProfit: Double
          _tmpEstimatedProfit = _stmt.getDouble(_columnIndexOfEstimatedProfit)
          val _tmpPaymentFrequency: String
          _tmpPaymentFrequency = _stmt.getText(_columnIndexOfPaymentFrequency)
          val _tmpInstallmentCount: Int
          _tmpInstallmentCount = _stmt.getLong(_columnIndexOfInstallmentCount).toInt()
          val _tmpInstallmentAmount: Double
          _tmpInstallmentAmount = _stmt.getDouble(_columnIndexOfInstallmentAmount)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long
          _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLateFeeEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLateFeeEnabled).toInt()
          _tmpLateFeeEnabled = _tmp != 0
          val _tmpLateFeeGraceDays: Int
          _tmpLateFeeGraceDays = _stmt.getLong(_columnIndexOfLateFeeGraceDays).toInt()
          val _tmpLateFeeType: String
          _tmpLateFeeType = _stmt.getText(_columnIndexOfLateFeeType)
          val _tmpLateFeeValue: Double
          _tmpLateFeeValue = _stmt.getDouble(_columnIndexOfLateFeeValue)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpSyncStatus: SyncStatus
          _tmpSyncStatus = __SyncStatus_stringToEnum(_stmt.getText(_columnIndexOfSyncStatus))
          _result =
              LoanEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpClientId,_tmpClientUuid,_tmpPrincipalAmount,_tmpTotalToCollect,_tmpTotalPaid,_tmpPendingAmount,_tmpEstimatedProfit,_tmpPaymentFrequency,_tmpInstallmentCount,_tmpInstallmentAmount,_tmpStartDate,_tmpEndDate,_tmpStatus,_tmpLateFeeEnabled,_tmpLateFeeGraceDays,_tmpLateFeeType,_tmpLateFeeValue,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking lookup by uuid for one user, reading soft-deleted rows as getLoanById does. LIMIT 1
   * caps the result, and with no ORDER BY, SQLite decides which row is mapped if several share a
   * uuid.
   */
  public override fun getLoanByUuid(uuid: String, userId: String): LoanEntity? {
    val _sql: String = "SELECT * FROM loans WHERE uuid = ? AND userId = ? LIMIT 1"
    // The arguments mean read-only true and in-transaction false, the same as getLoanById.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfPrincipalAmount: Int = getColumnIndexOrThrow(_stmt, "principalAmount")
        val _columnIndexOfTotalToCollect: Int = getColumnIndexOrThrow(_stmt, "totalToCollect")
        val _columnIndexOfTotalPaid: Int = getColumnIndexOrThrow(_stmt, "totalPaid")
        val _columnIndexOfPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
        val _columnIndexOfEstimatedProfit: Int = getColumnIndexOrThrow(_stmt, "estimatedProfit")
        val _columnIndexOfPaymentFrequency: Int = getColumnIndexOrThrow(_stmt, "paymentFrequency")
        val _columnIndexOfInstallmentCount: Int = getColumnIndexOrThrow(_stmt, "installmentCount")
        val _columnIndexOfInstallmentAmount: Int = getColumnIndexOrThrow(_stmt, "installmentAmount")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLateFeeEnabled: Int = getColumnIndexOrThrow(_stmt, "lateFeeEnabled")
        val _columnIndexOfLateFeeGraceDays: Int = getColumnIndexOrThrow(_stmt, "lateFeeGraceDays")
        val _columnIndexOfLateFeeType: Int = getColumnIndexOrThrow(_stmt, "lateFeeType")
        val _columnIndexOfLateFeeValue: Int = getColumnIndexOrThrow(_stmt, "lateFeeValue")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: LoanEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpPrincipalAmount: Double
          _tmpPrincipalAmount = _stmt.getDouble(_columnIndexOfPrincipalAmount)
          val _tmpTotalToCollect: Double
          _tmpTotalToCollect = _stmt.getDouble(_columnIndexOfTotalToCollect)
          val _tmpTotalPaid: Double
          _tmpTotalPaid = _stmt.getDouble(_columnIndexOfTotalPaid)
          val _tmpPendingAmount: Double
          _tmpPendingAmount = _stmt.getDouble(_columnIndexOfPendingAmount)
          val _tmpEstimatedProfit: Double
          _tmpEstimatedProfit = _stmt.getDouble(_columnIndexOfEstimatedProfit)
          val _tmpPaymentFrequency: String
          _tmpPaymentFrequency = _stmt.getText(_columnIndexOfPaymentFrequency)
          val _tmpInstallmentCount: Int
          _tmpInstallmentCount = _stmt.getLong(_columnIndexOfInstallmentCount).toInt()
          val _tmpInstallmentAmount: Double
          _tmpInstallmentAmount = _stmt.getDouble(_columnIndexOfInstallmentAmount)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long
          _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLateFeeEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLateFeeEnabled).toInt()
          _tmpLateFeeEnabled = _tmp != 0
          val _tmpLateFeeGraceDays: Int
          _tmpLateFeeGraceDays = _stmt.getLong(_columnIndexOfLateFeeGraceDays).toInt()
          val _tmpLateFeeType: String
          _tmpLateFeeType = _stmt.getText(_columnIndexOfLateFeeType)
          val _tmpLateFeeValue: Double
          _tmpLateFeeValue = _stmt.getDouble(_columnIndexOfLateFeeValue)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpSyncStatus: SyncStatus
          _tmpSyncStatus = __SyncStatus_stringToEnum(_stmt.getText(_columnIndexOfSyncStatus))
          _result =
              LoanEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpClientId,_tmpClientUuid,_tmpPrincipalAmount,_tmpTotalToCollect,_tmpTotalPaid,_tmpPendingAmount,_tmpEstimatedProfit,_tmpPaymentFrequency,_tmpInstallmentCount,_tmpInstallmentAmount,_tmpStartDate,_tmpEndDate,_tmpStatus,_tmpLateFeeEnabled,_tmpLateFeeGraceDays,_tmpLateFeeType,_tmpLateFeeValue,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the sum of principalAmount over the user's loans that are neither CANCELLED nor
   * soft-deleted, and re-emits after every write to loans. For example, live principals of 1000.0
   * and 500.0 plus a cancelled 200.0 give 1500.0.
   */
  public override fun getTotalPrincipalLent(userId: String): Flow<Double?> {
    // CANCELLED is a literal in the SQL. SQLite's default comparison is case-sensitive, so only
    // status text spelled exactly CANCELLED is excluded.
    val _sql: String = "SELECT SUM(principalAmount) FROM loans WHERE userId = ? AND status != 'CANCELLED' AND deletedAt IS NULL"
    return createFlow(__db, false, arrayOf("loans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filters as getTotalPrincipalLent, summing totalToCollect instead. For example, totals
   * of 1200.0 and 300.0 on live, non-cancelled loans give 1500.0. It also emits null rather than 0
   * when no loan matches.
   */
  public override fun getTotalToCollect(userId: String): Flow<Double?> {
    val _sql: String = "SELECT SUM(totalToCollect) FROM loans WHERE userId = ? AND status != 'CANCELLED' AND deletedAt IS NULL"
    // The query is re-run after any write to the loans table, so a new, updated or cancelled loan
    // changes this total without polling.
    return createFlow(__db, false, arrayOf("loans")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns, once, every loan of the user whose syncStatus is anything but SYNCED, which covers
   * PENDING_CREATE, PENDING_UPDATE, PENDING_DELETE and CONFLICT. deletedAt is not filtered, so
   * soft-deleted loans still awaiting sync are included. The read runs on a read-only connection
   * without a transaction and gives a snapshot, not a stream.
   */
  public override suspend fun getPendingSyncLoans(userId: String): List<LoanEntity> {
    // SYNCED here must equal the text __SyncStatus_enumToString writes for SyncStatus.SYNCED. If
    // the two differed, synced rows would also be returned.
    val _sql: String = "SELECT * FROM loans WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfPrincipalAmount: Int = getColumnIndexOrThrow(_stmt, "principalAmount")
        val _columnIndexOfTotalToCollect: Int = getColumnIndexOrThrow(_stmt, "totalToCollect")
        val _columnIndexOfTotalPaid: Int = getColumnIndexOrThrow(_stmt, "totalPaid")
        val _columnIndexOfPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
        val _columnIndexOfEstimatedProfit: Int = getColumnIndexOrThrow(_stmt, "estimatedProfit")
        val _columnIndexOfPaymentFrequency: Int = getColumnIndexOrThrow(_stmt, "paymentFrequency")
        val _columnIndexOfInstallmentCount: Int = getColumnIndexOrThrow(_stmt, "installmentCount")
        val _columnIndexOfInstallmentAmount: Int = getColumnIndexOrThrow(_stmt, "installmentAmount")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfLateFeeEnabled: Int = getColumnIndexOrThrow(_stmt, "lateFeeEnabled")
        val _columnIndexOfLateFeeGraceDays: Int = getColumnIndexOrThrow(_stmt, "lateFeeGraceDays")
        val _columnIndexOfLateFeeType: Int = getColumnIndexOrThrow(_stmt, "lateFeeType")
        val _columnIndexOfLateFeeValue: Int = getColumnIndexOrThrow(_stmt, "lateFeeValue")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _result: MutableList<LoanEntity> = mutableListOf()
        // The SQL has no ORDER BY, so the rows come back in no guaranteed order.
        while (_stmt.step()) {
          val _item: LoanEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpPrincipalAmount: Double
          _tmpPrincipalAmount = _stmt.getDouble(_columnIndexOfPrincipalAmount)
          val _tmpTotalToCollect: Double
          _tmpTotalToCollect = _stmt.getDouble(_columnIndexOfTotalToCollect)
          val _tmpTotalPaid: Double
          _tmpTotalPaid = _stmt.getDouble(_columnIndexOfTotalPaid)
          val _tmpPendingAmount: Double
          _tmpPendingAmount = _stmt.getDouble(_columnIndexOfPendingAmount)
          val _tmpEstimatedProfit: Double
          _tmpEstimatedProfit = _stmt.getDouble(_columnIndexOfEstimatedProfit)
          val _tmpPaymentFrequency: String
          _tmpPaymentFrequency = _stmt.getText(_columnIndexOfPaymentFrequency)
          val _tmpInstallmentCount: Int
          _tmpInstallmentCount = _stmt.getLong(_columnIndexOfInstallmentCount).toInt()
          val _tmpInstallmentAmount: Double
          _tmpInstallmentAmount = _stmt.getDouble(_columnIndexOfInstallmentAmount)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long
          _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpLateFeeEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfLateFeeEnabled).toInt()
          _tmpLateFeeEnabled = _tmp != 0
          val _tmpLateFeeGraceDays: Int
          _tmpLateFeeGraceDays = _stmt.getLong(_columnIndexOfLateFeeGraceDays).toInt()
          val _tmpLateFeeType: String
          _tmpLateFeeType = _stmt.getText(_columnIndexOfLateFeeType)
          val _tmpLateFeeValue: Double
          _tmpLateFeeValue = _stmt.getDouble(_columnIndexOfLateFeeValue)
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _tmpSyncStatus: SyncStatus
          _tmpSyncStatus = __SyncStatus_stringToEnum(_stmt.getText(_columnIndexOfSyncStatus))
          _item =
              LoanEntity(_tmpId,_tmpUserId,_tmpUuid,_tmpClientId,_tmpClientUuid,_tmpPrincipalAmount,_tmpTotalToCollect,_tmpTotalPaid,_tmpPendingAmount,_tmpEstimatedProfit,_tmpPaymentFrequency,_tmpInstallmentCount,_tmpInstallmentAmount,_tmpStartDate,_tmpEndDate,_tmpStatus,_tmpLateFeeEnabled,_tmpLateFeeGraceDays,_tmpLateFeeType,_tmpLateFeeValue,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSyncStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows that getPendingSyncLoans would return, without mapping them. COUNT(*) yields
   * one row even when nothing matches, so the result is 0 rather than null.
   */
  public override suspend fun getPendingSyncCount(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM loans WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _result: Int
        if (_stmt.step()) {
          // The count is read as Long and narrowed to Int.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reassigns every loan whose userId is empty to the given user in one UPDATE on a writable
   * connection inside a transaction, and returns how many rows changed. Rows that were SYNCED
   * become PENDING_UPDATE, so they then appear in getPendingSyncLoans and getPendingSyncCount, and
   * every other status is kept. For example, three such rows in SYNCED, PENDING_CREATE and
   * CONFLICT end as PENDING_UPDATE, PENDING_CREATE and CONFLICT, and the call returns 3.
   */
  public override suspend fun adoptOrphanLoans(userId: String): Int {
    val _sql: String =
        "UPDATE loans SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        // step() runs the UPDATE once; it produces no rows, so its result is ignored.
        // getTotalChangedRows then reports the rows this statement changed on the same connection,
        // which is 0 when no loan matched.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps each SyncStatus constant to the text stored in syncStatus. The when has no else, so a new
   * SyncStatus constant fails to compile here until it gets a branch.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String {
    val _result: String = when (_value) {
      SyncStatus.SYNCED -> "SYNCED"
      SyncStatus.PENDING_CREATE -> "PENDING_CREATE"
      SyncStatus.PENDING_UPDATE -> "PENDING_UPDATE"
      SyncStatus.PENDING_DELETE -> "PENDING_DELETE"
      SyncStatus.CONFLICT -> "CONFLICT"
    }
    return _result
  }

  /**
   * Inverse of __SyncStatus_enumToString, used by every row read. Matching is exact and
   * case-sensitive, so text such as synced, or any value not written through the enum, throws
   * IllegalArgumentException with that text in its message. A constant added to SyncStatus needs a
   * branch here too, or reading it throws.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "PENDING_CREATE" -> SyncStatus.PENDING_CREATE
    "PENDING_UPDATE" -> SyncStatus.PENDING_UPDATE
    "PENDING_DELETE" -> SyncStatus.PENDING_DELETE
    "CONFLICT" -> SyncStatus.CONFLICT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * getRequiredConverters reports no TypeConverter classes, because SyncStatus is converted by the
   * private helpers above and the other columns bind as text, integer or real values directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
