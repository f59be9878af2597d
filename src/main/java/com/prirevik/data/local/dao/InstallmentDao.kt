/*
 * Stores and reads the installment rows of loans, always filtered by userId. Installments are
 * inserted as a batch and read either per loan, sorted by installmentNumber, or across all loans
 * for collection views. Most reads leave out rows whose status is 2. The sync queries and
 * adoptOrphanInstallments use syncStatus in the same way as the other DAOs.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.InstallmentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface InstallmentDao {
    /**
     * With ABORT, a key conflict anywhere in the list throws instead of overwriting; on success
     * the row ids come back in the same order as the input list.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertInstallments(installments: List<InstallmentEntity>): List<Long>

    @Update
    suspend fun updateInstallment(installment: InstallmentEntity): Int

    /**
     * Rows are matched by primary key, and the Int counts only the rows that were changed, so
     * entries with no stored match add nothing to it.
     */
    @Update
    suspend fun updateInstallments(installments: List<InstallmentEntity>): Int

    @Query("SELECT * FROM installments WHERE userId = :userId AND loanId = :loanId ORDER BY installmentNumber ASC")
    fun getInstallmentsByLoanId(loanId: String, userId: String): Flow<List<InstallmentEntity>>

    /**
     * Rows with status 2 are left out. Sorting by installmentNumber keeps the installments of one
     * loan in sequence.
     */
    @Query("SELECT * FROM installments WHERE userId = :userId AND loanId = :loanId AND status != 2 ORDER BY installmentNumber ASC")
    fun getPendingInstallmentsByLoanId(loanId: String, userId: String): List<InstallmentEntity>

    /**
     * This query spans every loan of the user and sorts by dueDate, so the installment due
     * earliest comes first.
     */
    @Query("SELECT * FROM installments WHERE userId = :userId AND status != 2 ORDER BY dueDate ASC")
    fun getPendingCollectionInstallments(userId: String): Flow<List<InstallmentEntity>>

    /**
     * dueDate must equal date exactly, so the caller has to pass the same Long value that is
     * stored, not just any instant on that day.
     */
    @Query("SELECT * FROM installments WHERE userId = :userId AND dueDate = :date AND status != 2 ORDER BY installmentNumber ASC")
    fun getInstallmentsDueByDate(date: Long, userId: String): Flow<List<InstallmentEntity>>

    @Query("SELECT * FROM installments WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    fun getInstallmentByUuid(uuid: String, userId: String): InstallmentEntity?

    @Query("SELECT COUNT(*) FROM installments WHERE userId = :userId AND loanId = :loanId")
    suspend fun countInstallmentsByLoanId(loanId: String, userId: String): Int

    @Query("SELECT COUNT(*) FROM installments WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncCount(userId: String): Int

    @Query("SELECT * FROM installments WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncInstallments(userId: String): List<InstallmentEntity>

    /**
     * Gives rows with an empty userId to this user and sets syncStatus 1, which puts them in the
     * pending-sync results; returns the number of rows changed.
     */
    @Query("UPDATE installments SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    suspend fun adoptOrphanInstallments(userId: String): Int
}
