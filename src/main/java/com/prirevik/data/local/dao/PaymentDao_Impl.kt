/*
 * Maps PaymentEntity objects to and from the payments table through Room. Both write adapters
 * share one binder, and every SELECT goes through one reader that finds columns by name. A payment
 * always refers to a loan and a client, while its installment reference and note may be NULL.
 * Lists and the collected total are Flows that re-emit on any write to payments, and single
 * lookups and sync reads suspend instead of blocking.
 */
package com.prirevik.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.PaymentEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of PaymentDao on the payments table. Lists and the collected total cover live
 * payments only (deletedAt IS NULL); a list insert runs in one transaction.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PaymentDao_Impl(
  __db: RoomDatabase,
) : PaymentDao {
  private val __db: RoomDatabase

  /**
   * INSERT OR ABORT: a constraint violation throws instead of replacing the row; used by both
   * insertPayment and insertPayments.
   */
  private val __insertAdapterOfPaymentEntity: EntityInsertAdapter<PaymentEntity>

  /**
   * Update matched on id; updatePayment returns the number of rows it changed.
   */
  private val __updateAdapterOfPaymentEntity: EntityDeleteOrUpdateAdapter<PaymentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPaymentEntity = object : EntityInsertAdapter<PaymentEntity>() {
      // Sixteen columns, filled by position in __bindPayment in exactly this order.
      public override fun createQuery(): String = "INSERT OR ABORT INTO `payments` (`id`,`userId`,`uuid`,`loanId`,`loanUuid`,`clientId`,`clientUuid`,`installmentId`,`installmentUuid`,`amount`,`paymentMethod`,`note`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: PaymentEntity) {
        __bindPayment(statement, entity)
      }
    }
    this.__updateAdapterOfPaymentEntity = object : EntityDeleteOrUpdateAdapter<PaymentEntity>() {
      public override fun createQuery(): String = "UPDATE OR ABORT `payments` SET `id` = ?,`userId` = ?,`uuid` = ?,`loanId` = ?,`loanUuid` = ?,`clientId` = ?,`clientUuid` = ?,`installmentId` = ?,`installmentUuid` = ?,`amount` = ?,`paymentMethod` = ?,`note` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: PaymentEntity) {
        __bindPayment(statement, entity)
        // Slots 1 to 16 are the SET values, so the WHERE id is slot 17.
        statement.bindText(17, entity.id)
      }
    }
  }

  /**
   * Binds the sixteen shared values in column order; installmentId, installmentUuid, note and
   * deletedAt become SQL NULL when absent.
   */
  private fun __bindPayment(statement: SQLiteStatement, entity: PaymentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.uuid)
    statement.bindText(4, entity.loanId)
    statement.bindText(5, entity.loanUuid)
    statement.bindText(6, entity.clientId)
    statement.bindText(7, entity.clientUuid)
    // A payment without an installment stores NULL in both installment columns, and __readPayments
    // maps NULL back to null.
    if (entity.installmentId == null) statement.bindNull(8) else statement.bindText(8, entity.installmentId)
    if (entity.installmentUuid == null) statement.bindNull(9) else statement.bindText(9, entity.installmentUuid)
    // Stored as REAL, so getTotalCollected adds up doubles.
    statement.bindDouble(10, entity.amount)
    statement.bindText(11, entity.paymentMethod)
    if (entity.note == null) statement.bindNull(12) else statement.bindText(12, entity.note)
    statement.bindLong(13, entity.createdAt)
    statement.bindLong(14, entity.updatedAt)
    if (entity.deletedAt == null) statement.bindNull(15) else statement.bindLong(15, entity.deletedAt)
    statement.bindText(16, __SyncStatus_enumToString(entity.syncStatus))
  }

  /**
   * Returns SQLite's rowid for the new row, not the text id.
   */
  public override suspend fun insertPayment(payment: PaymentEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentEntity.insertAndReturnId(_connection, payment)
  }

  /**
   * The whole list goes in one transaction, and the rowids come back in input order.
   */
  public override suspend fun insertPayments(payments: List<PaymentEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentEntity.insertAndReturnIdsList(_connection, payments)
  }

  /**
   * Returns 1 when payment.id matched a row and 0 when it did not.
   */
  public override suspend fun updatePayment(payment: PaymentEntity): Int =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPaymentEntity.handle(_connection, payment)
  }

  public override fun getPaymentsByLoanId(loanId: String, userId: String): Flow<List<PaymentEntity>> {
    // Newest first; soft-deleted payments are left out.
    val _sql: String = "SELECT * FROM payments WHERE userId = ? AND loanId = ? AND deletedAt IS NULL ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, loanId)
        __readPayments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Payments with createdAt in [startOfDay, startOfDay + 86400000), newest first.
   */
  public override fun getPaymentsToday(startOfDay: Long, userId: String): Flow<List<PaymentEntity>> {
    // startOfDay is bound twice, once as the lower bound and once to build the upper bound. For
    // startOfDay 1,000,000,000 the match covers createdAt from 1,000,000,000 up to, but not
    // including, 1,086,400,000, a fixed 24-hour span.
    val _sql: String = "SELECT * FROM payments WHERE userId = ? AND createdAt >= ? AND createdAt < ? + 86400000 AND deletedAt IS NULL ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindLong(2, startOfDay)
        _stmt.bindLong(3, startOfDay)
        __readPayments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPaymentByUuid(uuid: String, userId: String): PaymentEntity? {
    // Suspends instead of blocking, and has no deletedAt filter, so a soft-deleted payment is
    // still found; null means no row matched.
    val _sql: String = "SELECT * FROM payments WHERE userId = ? AND uuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, uuid)
        __readPayments(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncCount(userId: String): Int {
    // Counts non-SYNCED rows of every status, soft-deleted ones included.
    val _sql: String = "SELECT COUNT(*) FROM payments WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncPayments(userId: String): List<PaymentEntity> {
    // Includes deleted rows; there is no ORDER BY, so the order is not fixed.
    val _sql: String = "SELECT * FROM payments WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readPayments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sum of amount over the user's live payments; 0.0 when there is none.
   */
  public override fun getTotalCollected(userId: String): Flow<Double> {
    // SUM over no rows is NULL in SQL, and COALESCE turns it into 0.0; soft-deleting a payment
    // lowers the next emitted total.
    val _sql: String = "SELECT COALESCE(SUM(amount), 0.0) FROM payments WHERE userId = ? AND deletedAt IS NULL"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        if (_stmt.step()) _stmt.getDouble(0) else 0.0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives rows whose userId is the empty string to userId, in one transaction; SYNCED rows become
   * PENDING_UPDATE so getPendingSyncPayments returns them, and other statuses stay as they are.
   */
  public override suspend fun adoptOrphanPayments(userId: String): Int {
    val _sql: String =
        "UPDATE payments SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.step()
        // Reads the changed-row count of the UPDATE just stepped on this connection, so it must
        // stay after step.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resolves column indices by name once, then builds one PaymentEntity per row; it throws if a
   * column is missing, and no rows give an empty list.
   */
  private fun __readPayments(_stmt: SQLiteStatement): List<PaymentEntity> {
    val _cId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _cUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _cUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _cLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
    val _cLoanUuid: Int = getColumnIndexOrThrow(_stmt, "loanUuid")
    val _cClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
    val _cClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
    val _cInstallmentId: Int = getColumnIndexOrThrow(_stmt, "installmentId")
    val _cInstallmentUuid: Int = getColumnIndexOrThrow(_stmt, "installmentUuid")
    val _cAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
    val _cPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
    val _cNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _cCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _cUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _cDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _cSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _result: MutableList<PaymentEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(PaymentEntity(
          _stmt.getText(_cId),
          _stmt.getText(_cUserId),
          _stmt.getText(_cUuid),
          _stmt.getText(_cLoanId),
          _stmt.getText(_cLoanUuid),
          _stmt.getText(_cClientId),
          _stmt.getText(_cClientUuid),
          if (_stmt.isNull(_cInstallmentId)) null else _stmt.getText(_cInstallmentId),
          if (_stmt.isNull(_cInstallmentUuid)) null else _stmt.getText(_cInstallmentUuid),
          _stmt.getDouble(_cAmount),
          _stmt.getText(_cPaymentMethod),
          if (_stmt.isNull(_cNote)) null else _stmt.getText(_cNote),
          _stmt.getLong(_cCreatedAt),
          _stmt.getLong(_cUpdatedAt),
          if (_stmt.isNull(_cDeletedAt)) null else _stmt.getLong(_cDeletedAt),
          __SyncStatus_stringToEnum(_stmt.getText(_cSyncStatus))))
    }
    return _result
  }

  /**
   * Exhaustive when: a new SyncStatus constant will not compile until it is mapped here and in the
   * reverse function.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.PENDING_CREATE -> "PENDING_CREATE"
    SyncStatus.PENDING_UPDATE -> "PENDING_UPDATE"
    SyncStatus.PENDING_DELETE -> "PENDING_DELETE"
    SyncStatus.CONFLICT -> "CONFLICT"
  }

  /**
   * Any other stored text throws, failing the read or Flow emission that hit the row.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "PENDING_CREATE" -> SyncStatus.PENDING_CREATE
    "PENDING_UPDATE" -> SyncStatus.PENDING_UPDATE
    "PENDING_DELETE" -> SyncStatus.PENDING_DELETE
    "CONFLICT" -> SyncStatus.CONFLICT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty, since SyncStatus is converted by the private mappers rather than a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
