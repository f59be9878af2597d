/*
 * Wraps the payment, loan and installment DAOs for loan collection. Reads pass the DAO results
 * straight through. registerPayment writes new payments, the changed loan and the changed
 * installments, in that order, on the IO dispatcher. When an application context was supplied, it
 * then starts a sync and a collection-notification run.
 */
package com.prirevik.data.repository

import android.content.Context
import android.util.Log

import com.prirevik.data.local.dao.InstallmentDao
import com.prirevik.data.local.dao.LoanDao
import com.prirevik.data.local.dao.PaymentDao
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.PaymentEntity
import com.prirevik.notifications.CollectionNotificationScheduler
import com.prirevik.sync.SyncScheduler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class PaymentRepository(
    private val paymentDao: PaymentDao,
    private val loanDao: LoanDao,
    private val installmentDao: InstallmentDao,
    private val appContext: Context? = null
) {
    fun getPaymentsByLoanId(loanId: String, userId: String): Flow<List<PaymentEntity>> {
        return paymentDao.getPaymentsByLoanId(loanId, userId)
    }

    suspend fun registerPayment(
        payments: List<PaymentEntity>,
        updatedLoan: LoanEntity,
        updatedInstallments: List<InstallmentEntity>
    ) {
        // The three writes are separate DAO calls made one after another. The logged counts come
        // from each call's return value.
        withContext(Dispatchers.IO) {
            val insertedPayments = paymentDao.insertPayments(payments)
            val loanRows = loanDao.updateLoan(updatedLoan)
            val installmentRows = installmentDao.updateInstallments(updatedInstallments)
            Log.d("PaymentRepository", "Pagos registrados=${insertedPayments.size}, prestamo actualizado=$loanRows, cuotas actualizadas=$installmentRows")
            // Sync and notifications start only after all three writes have returned.
            appContext?.let {
                SyncScheduler.runSyncNow(it)
                CollectionNotificationScheduler.runNow(it)
            }
        }
    }

    fun getTotalCollected(userId: String): Flow<Double?> {
        return paymentDao.getTotalCollected(userId)
    }

    fun getPaymentsToday(startOfDay: Long, userId: String): Flow<List<PaymentEntity>> {
        return paymentDao.getPaymentsToday(startOfDay, userId)
    }

    /**
     * Unlike the Flow readers, this returns one snapshot and suspends while the IO dispatcher runs
     * the query.
     */
    suspend fun getPendingInstallmentsByLoanId(loanId: String, userId: String): List<InstallmentEntity> {
        return withContext(Dispatchers.IO) {
            installmentDao.getPendingInstallmentsByLoanId(loanId, userId)
        }
    }
}
