/*
 * Wraps LoanDao and InstallmentDao for one user's loans, installments and totals. Reads that
 * return a Flow come straight from the DAOs, and single results run on the IO dispatcher. Each
 * write stores data first and then, only if a Context was given, triggers an immediate sync and a
 * run of the collection notification scheduler.
 */
package com.prirevik.data.repository

import android.content.Context
import android.util.Log
import com.prirevik.data.local.dao.InstallmentDao
import com.prirevik.data.local.dao.LoanDao
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.notifications.CollectionNotificationScheduler
import com.prirevik.sync.SyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Repositorio para la gestión de préstamos
 */
class LoanRepository(
    private val loanDao: LoanDao,
    private val installmentDao: InstallmentDao,
    private val appContext: Context? = null
) {
    
    fun getAllLoans(userId: String): Flow<List<LoanEntity>> = 
        loanDao.getAllLoans(userId)
    
    fun getLoansByClientId(clientId: String, userId: String): Flow<List<LoanEntity>> = 
        loanDao.getLoansByClientId(clientId, userId)
    
    suspend fun getLoanById(id: String, userId: String): LoanEntity? = 
        withContext(Dispatchers.IO) {
            loanDao.getLoanById(id, userId)
        }
    
    suspend fun getLoanByUuid(uuid: String, userId: String): LoanEntity? = 
        withContext(Dispatchers.IO) {
            loanDao.getLoanByUuid(uuid, userId)
        }
    
    /**
     * Inserta un préstamo y después sus cuotas
     */
    suspend fun insertLoanWithInstallments(
        loan: LoanEntity, 
        installments: List<InstallmentEntity>
    ): Unit = withContext(Dispatchers.IO) {
        // loanRowId is only logged and never set on the installments, so each installment must
        // already hold its loan reference before this call.
        val loanRowId = loanDao.insertLoan(loan)
        
        val insertedIds = installmentDao.insertInstallments(installments)
        // For a loan with 12 installments where the DAO returns 12 ids, this logs cuotas=12.
        Log.d("LoanRepository", "Préstamo insertado id=$loanRowId, cuotas=${insertedIds.size}")
        
        // Sync and the notification run start only after both inserts finish, so they see the loan
        // and its installments together. With a null appContext neither runs.
        appContext?.let {
            SyncScheduler.runSyncNow(it)
            CollectionNotificationScheduler.runNow(it)
        }
    }
    
    suspend fun updateLoan(loan: LoanEntity): Int = 
        withContext(Dispatchers.IO) {
            // This follows the same order as insert: the update is stored first, then sync and the
            // notification refresh run. The row count is returned even when no Context is set.
            val result = loanDao.updateLoan(loan)
            appContext?.let {
                SyncScheduler.runSyncNow(it)
                CollectionNotificationScheduler.runNow(it)
            }
            result
        }
    
    /**
     * Obtiene las cuotas de un préstamo específico
     */
    fun getInstallmentsByLoanId(loanId: String, userId: String): Flow<List<InstallmentEntity>> = 
        installmentDao.getInstallmentsByLoanId(loanId, userId)

    /**
     * This is a one-shot list read on the IO dispatcher, not a Flow, so the result does not change
     * when installments change later.
     */
    suspend fun getPendingInstallmentsByLoanId(loanId: String, userId: String): List<InstallmentEntity> =
        withContext(Dispatchers.IO) {
            installmentDao.getPendingInstallmentsByLoanId(loanId, userId)
        }
    
    /**
     * Obtiene las cuotas con vencimiento según la fecha dada
     */
    fun getInstallmentsDueByDate(date: Long, userId: String): Flow<List<InstallmentEntity>> = 
        installmentDao.getInstallmentsDueByDate(date, userId)
    
    /**
     * Obtiene todas las cuotas pendientes de cobro
     */
    fun getPendingCollectionInstallments(userId: String): Flow<List<InstallmentEntity>> = 
        installmentDao.getPendingCollectionInstallments(userId)
    
    /**
     * Calcula el total del capital prestado
     */
    fun getTotalPrincipalLent(userId: String): Flow<Double?> = 
        loanDao.getTotalPrincipalLent(userId)
    
    /**
     * Calcula el total pendiente por cobrar
     */
    fun getTotalToCollect(userId: String): Flow<Double?> = 
        loanDao.getTotalToCollect(userId)
}
