/*
 * Maps InstallmentEntity objects to and from the installments table through Room. The insert and
 * update adapters share one binder, and every SELECT goes through one reader that finds columns by
 * name. Amounts are stored as doubles and status as free text, and any status other than 'PAID'
 * counts as pending. Flow queries re-emit on every write to installments, the per-loan pending
 * list and the uuid lookup block the caller, and the counts and sync reads suspend.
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
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of InstallmentDao on the installments table. An installment is pending while its
 * status is not 'PAID'; lists hold live rows only (deletedAt IS NULL). List inserts and updates run
 * in one transaction, so a failing item leaves none of the list written.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class InstallmentDao_Impl(
  __db: RoomDatabase,
) : InstallmentDao {
  private val __db: RoomDatabase

  /**
   * INSERT OR ABORT: a constraint violation throws rather than replacing a row, and within
   * insertInstallments it fails the whole list.
   */
  private val __insertAdapterOfInstallmentEntity: EntityInsertAdapter<InstallmentEntity>

  /**
   * Update matched on id; both update methods return the number of rows it changed.
   */
  private val __updateAdapterOfInstallmentEntity: EntityDeleteOrUpdateAdapter<InstallmentEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfInstallmentEntity = object : EntityInsertAdapter<InstallmentEntity>() {
      // Fifteen columns, filled by position in __bindInstallment in exactly this order.
      public override fun createQuery(): String = "INSERT OR ABORT INTO `installments` (`id`,`userId`,`uuid`,`loanId`,`loanUuid`,`installmentNumber`,`dueDate`,`amount`,`paidAmount`,`pendingAmount`,`status`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: InstallmentEntity) {
        __bindInstallment(statement, entity)
      }
    }
    this.__updateAdapterOfInstallmentEntity = object : EntityDeleteOrUpdateAdapter<InstallmentEntity>() {
      public override fun createQuery(): String = "UPDATE OR ABORT `installments` SET `id` = ?,`userId` = ?,`uuid` = ?,`loanId` = ?,`loanUuid` = ?,`installmentNumber` = ?,`dueDate` = ?,`amount` = ?,`paidAmount` = ?,`pendingAmount` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: InstallmentEntity) {
        __bindInstallment(statement, entity)
        // Slots 1 to 15 hold the SET values, so the WHERE id is slot 16.
        statement.bindText(16, entity.id)
      }
    }
  }

  /**
   * Only deletedAt can be bound as NULL; status always gets text, so the status != 'PAID' filters
   * never meet a NULL status written here.
   */
  private fun __bindInstallment(statement: SQLiteStatement, entity: InstallmentEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.uuid)
    statement.bindText(4, entity.loanId)
    statement.bindText(5, entity.loanUuid)
    // Widened to Long for binding and narrowed back with toInt in __readInstallments.
    statement.bindLong(6, entity.installmentNumber.toLong())
    statement.bindLong(7, entity.dueDate)
    // The three amounts go in as REAL, so the stored values carry floating-point rounding.
    statement.bindDouble(8, entity.amount)
    statement.bindDouble(9, entity.paidAmount)
    statement.bindDouble(10, entity.pendingAmount)
    statement.bindText(11, entity.status)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    if (entity.deletedAt == null) statement.bindNull(14) else statement.bindLong(14, entity.deletedAt)
    statement.bindText(15, __SyncStatus_enumToString(entity.syncStatus))
  }

  /**
   * Returns the rowids in the same order as the input list; an empty list gives an empty result.
   */
  public override suspend fun insertInstallments(installments: List<InstallmentEntity>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfInstallmentEntity.insertAndReturnIdsList(_connection, installments)
  }

  /**
   * Returns 1 when installment.id matched a row and 0 when it did not.
   */
  public override suspend fun updateInstallment(installment: InstallmentEntity): Int =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfInstallmentEntity.handle(_connection, installment)
  }

  /**
   * handleMultiple adds up the per-row counts, so updating three installments of which only two
   * ids exist returns 2.
   */
  public override suspend fun updateInstallments(installments: List<InstallmentEntity>): Int =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfInstallmentEntity.handleMultiple(_connection, installments)
  }

  public override fun getInstallmentsByLoanId(loanId: String, userId: String): Flow<List<InstallmentEntity>> {
    // Sorted by installmentNumber, so a loan's schedule comes back as installment 1, then 2, then
    // 3.
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND loanId = ? AND deletedAt IS NULL ORDER BY installmentNumber ASC"
    return createFlow(__db, false, arrayOf("installments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, loanId)
        __readInstallments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocking read of the loan's live installments whose status text is anything other than 'PAID'.
   */
  public override fun getPendingInstallmentsByLoanId(loanId: String, userId: String): List<InstallmentEntity> {
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND loanId = ? AND status != 'PAID' AND deletedAt IS NULL ORDER BY installmentNumber ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, loanId)
        __readInstallments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPendingCollectionInstallments(userId: String): Flow<List<InstallmentEntity>> {
    // Covers every loan of the user, sorted by dueDate so the earliest unpaid installment comes
    // first.
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND status != 'PAID' AND deletedAt IS NULL ORDER BY dueDate ASC"
    return createFlow(__db, false, arrayOf("installments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readInstallments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getInstallmentsDueByDate(date: Long, userId: String): Flow<List<InstallmentEntity>> {
    // dueDate is compared for exact equality, so the caller must pass the same millisecond value
    // that was stored; a value one millisecond off matches nothing.
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND dueDate = ? AND status != 'PAID' AND deletedAt IS NULL ORDER BY installmentNumber ASC"
    return createFlow(__db, false, arrayOf("installments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindLong(2, date)
        __readInstallments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getInstallmentByUuid(uuid: String, userId: String): InstallmentEntity? {
    // There is no status or deletedAt filter, so paid and soft-deleted installments are found too;
    // null means the uuid is absent for this user.
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND uuid = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, uuid)
        __readInstallments(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countInstallmentsByLoanId(loanId: String, userId: String): Int {
    // Counts all of the loan's rows, paid and soft-deleted ones included, unlike the list queries.
    val _sql: String = "SELECT COUNT(*) FROM installments WHERE userId = ? AND loanId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, loanId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncCount(userId: String): Int {
    // Counts non-SYNCED rows of every status, deleted ones included; COUNT(*) always returns one
    // row.
    val _sql: String = "SELECT COUNT(*) FROM installments WHERE userId = ? AND syncStatus != 'SYNCED'"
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

  public override suspend fun getPendingSyncInstallments(userId: String): List<InstallmentEntity> {
    // There is no ORDER BY, so the rows come back in no fixed order.
    val _sql: String = "SELECT * FROM installments WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readInstallments(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves rows whose userId is the empty string to userId, in one transaction; SYNCED rows become
   * PENDING_UPDATE so the sync queries above see them, and rows already pending keep their status.
   * Two such rows, one SYNCED and one PENDING_DELETE, give 2, and both end up non-SYNCED.
   */
  public override suspend fun adoptOrphanInstallments(userId: String): Int {
    val _sql: String =
        "UPDATE installments SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        // Runs the UPDATE, which returns no result rows.
        _stmt.step()
        // Must follow step on this same connection, because it reads the changed-row count of the
        // last statement run there.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resolves every column index by name before stepping, and throws if SELECT * lacks one; amounts
   * are read back as doubles and installmentNumber is narrowed to Int.
   */
  private fun __readInstallments(_stmt: SQLiteStatement): List<InstallmentEntity> {
    val _cId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _cUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _cUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _cLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
    val _cLoanUuid: Int = getColumnIndexOrThrow(_stmt, "loanUuid")
    val _cInstallmentNumber: Int = getColumnIndexOrThrow(_stmt, "installmentNumber")
    val _cDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
    val _cAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
    val _cPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
    val _cPendingAmount: Int = getColumnIndexOrThrow(_stmt, "pendingAmount")
    val _cStatus: Int = getColumnIndexOrThrow(_stmt, "status")
    val _cCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _cUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _cDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _cSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _result: MutableList<InstallmentEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(InstallmentEntity(
          _stmt.getText(_cId),
          _stmt.getText(_cUserId),
          _stmt.getText(_cUuid),
          _stmt.getText(_cLoanId),
          _stmt.getText(_cLoanUuid),
          _stmt.getLong(_cInstallmentNumber).toInt(),
          _stmt.getLong(_cDueDate),
          _stmt.getDouble(_cAmount),
          _stmt.getDouble(_cPaidAmount),
          _stmt.getDouble(_cPendingAmount),
          _stmt.getText(_cStatus),
          _stmt.getLong(_cCreatedAt),
          _stmt.getLong(_cUpdatedAt),
          if (_stmt.isNull(_cDeletedAt)) null else _stmt.getLong(_cDeletedAt),
          __SyncStatus_stringToEnum(_stmt.getText(_cSyncStatus))))
    }
    return _result
  }

  /**
   * Exhaustive when: a new SyncStatus constant will not compile until it is mapped here and in
   * __SyncStatus_stringToEnum.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.PENDING_CREATE -> "PENDING_CREATE"
    SyncStatus.PENDING_UPDATE -> "PENDING_UPDATE"
    SyncStatus.PENDING_DELETE -> "PENDING_DELETE"
    SyncStatus.CONFLICT -> "CONFLICT"
  }

  /**
   * Unknown text throws, which fails the whole read that reached the row.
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
     * No type converters are needed, because SyncStatus is mapped by the private functions above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
