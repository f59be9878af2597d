/*
 * Stores and reads loans for one user, listing them newest first by createdAt. It also offers sync
 * queries and Flow-based totals that recompute when the loans table changes. Room generates the
 * bodies of the abstract members in this class, just as it would for an interface. COALESCE keeps
 * the sums at 0.0 for a user with no loans, so those Flows do not emit null even though the type
 * allows it.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.LoanEntity
import kotlinx.coroutines.flow.Flow

@Dao
abstract class LoanDao {
    /**
     * ABORT makes a key conflict throw; the Long returned is the new SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertLoan(loan: LoanEntity): Long

    @Update
    abstract suspend fun updateLoan(loan: LoanEntity): Int

    @Query("SELECT * FROM loans WHERE userId = :userId ORDER BY createdAt DESC")
    abstract fun getAllLoans(userId: String): Flow<List<LoanEntity>>

    /**
     * LIMIT 1 returns at most one row, and a loan owned by another user gives null.
     */
    @Query("SELECT * FROM loans WHERE userId = :userId AND id = :id LIMIT 1")
    abstract fun getLoanById(id: String, userId: String): LoanEntity?

    @Query("SELECT * FROM loans WHERE userId = :userId AND clientId = :clientId ORDER BY createdAt DESC")
    abstract fun getLoansByClientId(clientId: String, userId: String): Flow<List<LoanEntity>>

    @Query("SELECT * FROM loans WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    abstract fun getLoanByUuid(uuid: String, userId: String): LoanEntity?

    @Query("SELECT COUNT(*) FROM loans WHERE syncStatus != 0 AND userId = :userId")
    abstract suspend fun getPendingSyncCount(userId: String): Int

    /**
     * Returns every row whose syncStatus is not 0. getPendingSyncCount gives the same count
     * without loading the rows.
     */
    @Query("SELECT * FROM loans WHERE syncStatus != 0 AND userId = :userId")
    abstract suspend fun getPendingSyncLoans(userId: String): List<LoanEntity>

    // ─── Métricas locales ─────────────────────────────────────────────────────

    /** Total de principal prestado (todos los préstamos del usuario). */
    @Query("SELECT COALESCE(SUM(principalAmount), 0.0) FROM loans WHERE userId = :userId")
    abstract fun getTotalPrincipalLent(userId: String): Flow<Double?>

    /** Total por cobrar = suma(totalToCollect), solo préstamos activos. */
    @Query(
        "SELECT COALESCE(SUM(totalToCollect), 0.0) " +
        "FROM loans WHERE userId = :userId AND status != 2"
    )
    /**
     * COALESCE turns an empty sum into 0.0 instead of null. For example, totalToCollect values of
     * 500.0 and 200.0 give 700.0. Loans with status 2 are excluded.
     */
    abstract fun getTotalToCollect(userId: String): Flow<Double?>

    /**
     * Rows with an empty userId take this user and syncStatus 1, so they then appear in
     * getPendingSyncLoans; the Int is how many rows changed.
     */
    @Query("UPDATE loans SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    abstract suspend fun adoptOrphanLoans(userId: String): Int
}
