/*
 * Records payments on loans and reads them for one user, newest first. It supports per-loan lists,
 * a one-day window, pending-sync queries and a running total of collected amounts. Each read is
 * filtered by userId.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.PaymentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertPayment(payment: PaymentEntity): Long

    /**
     * With ABORT, a conflict on any payment throws instead of replacing the stored row; the
     * returned ids match the input order.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertPayments(payments: List<PaymentEntity>): List<Long>

    @Update
    suspend fun updatePayment(payment: PaymentEntity): Int

    @Query("SELECT * FROM payments WHERE userId = :userId AND loanId = :loanId ORDER BY createdAt DESC")
    fun getPaymentsByLoanId(loanId: String, userId: String): Flow<List<PaymentEntity>>

    /**
     * The window is [startOfDay, startOfDay + 86400000), exactly 24 hours in milliseconds. For
     * example, startOfDay 1000 covers createdAt values from 1000 through 86400999, so the caller
     * must pass the start of the day.
     */
    @Query(
        "SELECT * FROM payments WHERE userId = :userId AND createdAt >= :startOfDay AND createdAt < :startOfDay + 86400000 " +
        "ORDER BY createdAt DESC"
    )
    fun getPaymentsToday(startOfDay: Long, userId: String): Flow<List<PaymentEntity>>

    @Query("SELECT * FROM payments WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    suspend fun getPaymentByUuid(uuid: String, userId: String): PaymentEntity?

    @Query("SELECT COUNT(*) FROM payments WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncCount(userId: String): Int

    @Query("SELECT * FROM payments WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncPayments(userId: String): List<PaymentEntity>

    /** Total recaudado (todos los pagos del usuario). */
    @Query("SELECT COALESCE(SUM(amount), 0.0) FROM payments WHERE userId = :userId")
    fun getTotalCollected(userId: String): Flow<Double>

    /**
     * Rows with an empty userId are assigned to this user and get syncStatus 1, which makes them
     * pending for sync; the number of rows changed is returned.
     */
    @Query("UPDATE payments SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    suspend fun adoptOrphanPayments(userId: String): Int
}
