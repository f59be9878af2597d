/*
 * Keeps one user's local data for clients, loans, installments, payments, reminders and lender
 * settings in step with a remote API, and rebuilds missing installments for loans. syncAll first
 * assigns local rows that have no account to the user. It then pushes pending rows, pulls remote
 * changes, pushes again, and finally runs the collection notification scheduler. Pushed rows
 * become SYNCED according to the server's acknowledgement, and pulled rows are merged by uuid
 * through the applyRemote methods, using each row's sync status and updatedAt. A per-user last
 * sync timestamp in the "sync_state" preferences, together with whether any client or loan is
 * visible locally, decides whether a pull must be full. Network and server failures come back as
 * Result.failure rather than being thrown.
 */
package com.prirevik.data.repository

import android.content.Context
import android.util.Log
import com.prirevik.core.utils.LoanCalculator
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
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.remote.ApiService
import com.prirevik.data.remote.dto.ClientSyncDto
import com.prirevik.data.remote.dto.CloudCounts
import com.prirevik.data.remote.dto.InstallmentSyncDto
import com.prirevik.data.remote.dto.LoanSyncDto
import com.prirevik.data.remote.dto.PaymentSyncDto
import com.prirevik.data.remote.dto.ReminderSyncDto
import com.prirevik.data.remote.dto.SettingsSyncDto
import com.prirevik.data.remote.dto.SyncAcknowledgement
import com.prirevik.data.remote.dto.SyncPushRequest
import com.prirevik.notifications.CollectionNotificationScheduler
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Takes the application context, used for the preferences file and the notification scheduler,
 * plus one DAO for each synced entity type; every DAO call here is filtered by userId.
 */
class SyncRepository(
    private val appContext: Context,
    internal val apiService: ApiService,
    private val clientDao: ClientDao,
    private val loanDao: LoanDao,
    private val installmentDao: InstallmentDao,
    private val paymentDao: PaymentDao,
    private val settingsDao: SettingsDao,
    private val reminderDao: ReminderDao
) {

    /**
     * Private preferences file holding one Long per user under the key built by lastSyncKey.
     */
    private val syncPreferences = appContext.getSharedPreferences("sync_state", Context.MODE_PRIVATE)

    /**
     * Each step's failure is returned at once, so later steps and the notification run are
     * skipped. Orphans are adopted before forceFullPull is computed, so adopted rows count as
     * visible local data.
     */
    suspend fun syncAll(userId: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        adoptOrphanLocalData(userId)
        // Decided before the first push, so the choice reflects the local state when the sync
        // started.
        val forceFullPull = shouldForceFullPull(userId)
        syncPendingData(userId, token).onFailure { return@withContext Result.failure(it) }
        pullData(userId, token, forceFull = forceFullPull).onFailure { return@withContext Result.failure(it) }

        // Segunda subida: envia lo que haya quedado pendiente despues de la descarga.
        syncPendingData(userId, token).onFailure { return@withContext Result.failure(it) }

        // Reached only when both pushes and the pull succeeded.
        CollectionNotificationScheduler.runNow(appContext)
        Result.success(Unit)
    }

    /**
     * Si el telefono no tiene datos locales visibles, restaura la copia completa desde la nube;
     * si los tiene, hace una sincronizacion normal.
     */
    suspend fun restoreIfLocalDataMissing(userId: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Orphans are adopted first so that rows without an account count as local data in the
        // check below.
        adoptOrphanLocalData(userId)
        // Visible data means at least one client or one loan listed for this user; pending uploads
        // of other types do not count.
        val shouldRestore = !hasAnyVisibleLocalData(userId)
        if (shouldRestore) {
            Log.w("SyncRepository", "Telefono sin datos locales. Restaurando copia completa desde la nube.")
            restoreAllFromCloud(userId, token)
        } else {
            syncAll(userId, token)
        }
    }

    /**
     * Has no withContext of its own: adoptOrphanLocalData runs on the caller's dispatcher, while
     * pullData and syncPendingData switch to IO themselves. A failed pull returns before anything
     * is pushed.
     */
    suspend fun restoreAllFromCloud(userId: String, token: String): Result<Unit> {
        adoptOrphanLocalData(userId)
        pullData(userId, token, forceFull = true).onFailure { return Result.failure(it) }
        // After a forced full pull, any rows still marked pending are uploaded, and the result of
        // this push becomes the method's result.
        val pushResult = syncPendingData(userId, token)
        if (pushResult.isSuccess) {
            CollectionNotificationScheduler.runNow(appContext)
        }
        return pushResult
    }

    /**
     * Sends every pending row of all six types in a single request, then marks the rows the server
     * confirmed as SYNCED.
     */
    suspend fun syncPendingData(userId: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val clients = clientDao.getPendingSyncClients(userId)
            val loans = loanDao.getPendingSyncLoans(userId)
            val installments = installmentDao.getPendingSyncInstallments(userId)
            val payments = paymentDao.getPendingSyncPayments(userId)
            val reminders = reminderDao.getPendingSyncReminders(userId)
            val settings = settingsDao.getPendingSyncSettings(userId)

            // With nothing pending, no network call is made and the result is success.
            if (clients.isEmpty() && loans.isEmpty() && installments.isEmpty() && payments.isEmpty() && reminders.isEmpty() && settings.isEmpty()) {
                return@withContext Result.success(Unit)
            }

            // Each list of entities is mapped positionally to its DTO; the token goes both into
            // the body and, separately, into the syncPush call.
            val request = SyncPushRequest(
                authToken = token,
                clients = clients.map { it.toSyncDto() },
                loans = loans.map { it.toSyncDto() },
                installments = installments.map { it.toSyncDto() },
                payments = payments.map { it.toSyncDto() },
                reminders = reminders.map { it.toSyncDto() },
                settings = settings.map { it.toSyncDto() }
            )

            val response = apiService.syncPush(token, request)
            // Fails when the HTTP call failed, the body is missing, or the body reports success =
            // false. The body's message is used when present, and otherwise a generic connection
            // error.
            if (!response.isSuccessful || response.body() == null || !response.body()!!.success) {
                    val errorMsg = response.body()?.message ?: "Error de conexión"
                    return@withContext Result.failure(Exception(errorMsg))
            }

                // May be null when the server sends no data or no syncedUuids; markAsSynced then
                // marks every pushed row as synced.
                val acknowledgement = response.body()?.data?.syncedUuids

                markAsSynced(clients, loans, installments, payments, reminders, settings, acknowledgement)
                Log.d("SyncRepository", "Datos subidos correctamente para $userId")
                Result.success(Unit)
        } catch (e: IOException) {
            Result.failure(Exception("Error de conexión"))
        } catch (e: Exception) {
            Log.e("SyncRepository", "Error durante la sincronización", e)
            Result.failure(e)
        }
    }

    /**
     * forceFull defaults to false; syncAll and restoreAllFromCloud pass an explicit value.
     */
    suspend fun pullData(userId: String, token: String, forceFull: Boolean = false): Result<Unit> = withContext(Dispatchers.IO) {
        pullDataBody(forceFull, userId, token)
    }

    /**
     * Counts only local rows waiting for upload, adding the six per-type pending counts; no
     * network call is made.
     */
    suspend fun getPendingUploadCount(userId: String): Int = withContext(Dispatchers.IO) {
        clientDao.getPendingSyncCount(userId) +
            loanDao.getPendingSyncCount(userId) +
            installmentDao.getPendingSyncCount(userId) +
            paymentDao.getPendingSyncCount(userId) +
            reminderDao.getPendingSyncCount(userId) +
            settingsDao.getPendingSyncCount(userId)
    }

    /**
     * Asks the server for its record counts. A successful response with no data yields a default
     * CloudCounts instead of a failure.
     */
    suspend fun getCloudCounts(token: String): Result<CloudCounts> = withContext(Dispatchers.IO) {
        try {
            val response = apiService.syncStatus(token)
            if (response.isSuccessful && response.body()?.success == true) {
                Result.success(response.body()?.data?.counts ?: CloudCounts())
            } else {
                Result.failure(Exception(response.body()?.message ?: "No se pudo consultar la nube."))
            }
        } catch (e: IOException) {
            Result.failure(Exception("Error de conexión"))
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "No se pudo consultar la nube."))
        }
    }

    /**
     * A missing key reads as 0L and is returned as null, meaning never synced; shouldForceFullPull
     * then asks for a full pull.
     */
    fun getLastSyncAt(userId: String): Long? {
        val value = syncPreferences.getLong(lastSyncKey(userId), 0L)
        return value.takeIf { it > 0L }
    }

    /**
     * apply() writes the preference asynchronously, so the call returns before the value reaches
     * disk.
     */
    internal fun saveLastSyncAt(userId: String, value: Long) {
        syncPreferences.edit().putLong(lastSyncKey(userId), value).apply()
    }

    private fun lastSyncKey(userId: String) = "last_sync_at_$userId"

    /**
     * Runs all six adoption updates in order (clients, settings, loans, installments, payments,
     * reminders), sums the affected row counts, and logs only when at least one row was adopted.
     */
    private suspend fun adoptOrphanLocalData(userId: String) {
        val affected = listOf(
            clientDao.adoptOrphanClients(userId),
            settingsDao.adoptOrphanSettings(userId),
            loanDao.adoptOrphanLoans(userId),
            installmentDao.adoptOrphanInstallments(userId),
            paymentDao.adoptOrphanPayments(userId),
            reminderDao.adoptOrphanReminders(userId)
        ).sum()
        if (affected > 0) {
            Log.w("SyncRepository", "Datos locales sin cuenta recuperados para $userId: $affected")
        }
    }

    /**
     * A full pull is forced when there is no stored last sync time, or when the user has no client
     * and no loan locally.
     */
    private suspend fun shouldForceFullPull(userId: String): Boolean {
        if (getLastSyncAt(userId) == null) return true
        return !hasAnyVisibleLocalData(userId)
    }

    /**
     * Takes only the first emission of each DAO flow; clients are checked first and loans are read
     * only if there are no clients.
     */
    private suspend fun hasAnyVisibleLocalData(userId: String): Boolean {
        if (clientDao.getAllClients(userId).first().isNotEmpty()) return true
        return loanDao.getAllLoans(userId).first().isNotEmpty()
    }

    /** Repara datos viejos donde el credito existia localmente pero sus cuotas se perdieron. */
    internal suspend fun repairLoansWithoutInstallments(userId: String) {
        // Only loans that are not soft-deleted, not CANCELLED, and that have a positive
        // installment count and amount can be rebuilt.
        val activeLoans = loanDao.getAllLoans(userId).first()
            .filter { it.deletedAt == null && it.status != "CANCELLED" && it.installmentCount > 0 && it.installmentAmount > 0.0 }

        activeLoans.forEach { loan ->
            val currentInstallments = installmentDao.countInstallmentsByLoanId(loan.id, userId)
            // Loans that already have at least one installment are left untouched; only loans with
            // zero installments get a regenerated schedule.
            if (currentInstallments > 0) return@forEach

            // Uses the larger of the recorded total paid and total minus pending, never below
            // zero. Example: totalToCollect 1200, pendingAmount 700, totalPaid 400 gives max(400,
            // 500) = 500.
            val totalPaid = maxOf(loan.totalPaid, (loan.totalToCollect - loan.pendingAmount).coerceAtLeast(0.0))
            val regenerated = LoanCalculator.generateInstallments(
                loan.id,
                loan.installmentCount,
                loan.installmentAmount,
                loan.startDate,
                loan.paymentFrequency
            ).applyPaidAmountToInstallments(userId, loan, totalPaid)

            if (regenerated.isNotEmpty()) {
                // Rows arrive marked PENDING_CREATE, so the next syncPendingData uploads them.
                installmentDao.insertInstallments(regenerated)
                Log.w("SyncRepository", "Cuotas reconstruidas para prestamo ${loan.uuid}: ${regenerated.size}")
            }
        }
    }

    /**
     * Spreads totalPaid over the installments in list order, filling each one completely before
     * moving to the next. Example: three installments of 100 with 150 paid give PAID (100),
     * PARTIAL (50 paid, 50 pending), and then OVERDUE or PENDING with nothing paid.
     */
    private fun List<InstallmentEntity>.applyPaidAmountToInstallments(
        userId: String,
        loan: LoanEntity,
        totalPaid: Double
    ): List<InstallmentEntity> {
        // A negative total is treated as nothing paid.
        var remainingPayment = totalPaid.coerceAtLeast(0.0)
        // An installment counts as overdue only when its due date is strictly before the start of
        // today.
        val today = LoanCalculator.startOfDay(System.currentTimeMillis())
        return map { installment ->
            val paidForThisInstallment = minOf(remainingPayment, installment.amount).coerceAtLeast(0.0)
            remainingPayment = (remainingPayment - paidForThisInstallment).coerceAtLeast(0.0)
            val pending = (installment.amount - paidForThisInstallment).coerceAtLeast(0.0)
            val status = when {
                // Remainders of up to 0.009 count as fully paid, so sub-cent leftovers do not
                // leave an installment open.
                pending <= 0.009 -> "PAID"
                paidForThisInstallment > 0.0 -> "PARTIAL"
                installment.dueDate < today -> "OVERDUE"
                else -> "PENDING"
            }
            // Links each row to the loan's id and uuid, takes createdAt from the loan, and marks
            // it for upload.
            installment.copy(
                userId = userId,
                loanId = loan.id,
                loanUuid = loan.uuid,
                paidAmount = roundMoney(paidForThisInstallment),
                pendingAmount = roundMoney(pending),
                status = status,
                createdAt = loan.createdAt,
                updatedAt = System.currentTimeMillis(),
                syncStatus = SyncStatus.PENDING_CREATE
            )
        }
    }

    /**
     * Si el servidor envia confirmaciones, solo marca como sincronizados los registros
     * confirmados por uuid; si no las envia, marca todos los registros pendientes.
     */
    private suspend fun markAsSynced(
        clients: List<ClientEntity>,
        loans: List<LoanEntity>,
        installments: List<InstallmentEntity>,
        payments: List<PaymentEntity>,
        reminders: List<ReminderEntity>,
        settings: List<LenderSettingsEntity>,
        acknowledgement: SyncAcknowledgement?
    ) {
        // When an acknowledgement object is present, only listed uuids are marked; an
        // acknowledgement with empty lists therefore marks nothing.
        val hasReliableAck = acknowledgement != null
        // A null list inside the acknowledgement becomes an empty set, so that type gets no
        // confirmations.
        val clientUuids = acknowledgement?.clients.orEmpty().toSet()
        val loanUuids = acknowledgement?.loans.orEmpty().toSet()
        val installmentUuids = acknowledgement?.installments.orEmpty().toSet()
        val paymentUuids = acknowledgement?.payments.orEmpty().toSet()
        val reminderUuids = acknowledgement?.reminders.orEmpty().toSet()
        val settingsUuids = acknowledgement?.settings.orEmpty().toSet()
        // Counts the rows actually marked SYNCED, for the warning below.
        var syncedCount = 0

        clients.forEach { client ->
            if (!hasReliableAck || client.uuid in clientUuids) {
                syncedCount += 1
                clientDao.updateClient(client.copy(syncStatus = SyncStatus.SYNCED))
            }
        }
        loans.forEach { loan ->
            if (!hasReliableAck || loan.uuid in loanUuids) {
                syncedCount += 1
                loanDao.updateLoan(loan.copy(syncStatus = SyncStatus.SYNCED))
            }
        }
        installments.forEach { installment ->
            if (!hasReliableAck || installment.uuid in installmentUuids) {
                syncedCount += 1
                installmentDao.updateInstallment(installment.copy(syncStatus = SyncStatus.SYNCED))
            }
        }
        payments.forEach { payment ->
            if (!hasReliableAck || payment.uuid in paymentUuids) {
                syncedCount += 1
                paymentDao.updatePayment(payment.copy(syncStatus = SyncStatus.SYNCED))
            }
        }
        reminders.forEach { reminder ->
            if (!hasReliableAck || reminder.uuid in reminderUuids) {
                syncedCount += 1
                reminderDao.updateReminder(reminder.copy(syncStatus = SyncStatus.SYNCED))
            }
        }
        settings.forEach { setting ->
            if (!hasReliableAck || setting.uuid in settingsUuids) {
                syncedCount += 1
                settingsDao.updateSettings(setting.copy(syncStatus = SyncStatus.SYNCED))
            }
        }

        // Rows left unconfirmed keep their pending status and are sent again on the next push.
        val totalPending = clients.size + loans.size + payments.size + reminders.size + settings.size + installments.size
        if (hasReliableAck && syncedCount < totalPending) {
            Log.w("SyncRepository", "El servidor confirmo $syncedCount de $totalPending registros. Los demas siguen pendientes.")
        }
    }

    /**
     * Merges one remote client into the local table by uuid. The remote row's own sync status is
     * replaced with SYNCED.
     */
    internal suspend fun applyRemoteClient(userId: String, dto: ClientSyncDto) {
        val localClient = clientDao.getClientByUuid(dto.uuid, userId)

        // The local id is kept so the update hits the existing row. New rows take the id sent by
        // the server, or their uuid when a different local row already holds that id.
        val remoteMapped = dto.toEntity(userId).copy(
            id = localClient?.id ?: dto.id.takeIf { clientDao.getClientById(it, userId) == null } ?: dto.uuid,
            syncStatus = SyncStatus.SYNCED
        )

        // Inserts when there is no local row. If the local row is PENDING_UPDATE and the remote is
        // newer, local data is kept and flagged CONFLICT. If the local row is SYNCED and the
        // remote is strictly newer, it is overwritten. In every other case nothing changes.
        // Example: local SYNCED at 1000 with remote 1000 is kept; remote 1001 replaces it.
        when {
            localClient == null -> clientDao.insertClient(remoteMapped)
            shouldMarkConflict(localClient.syncStatus, localClient.updatedAt, dto.updatedAt) -> {
                clientDao.updateClient(localClient.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localClient.syncStatus, localClient.updatedAt, dto.updatedAt) -> {
                clientDao.updateClient(remoteMapped)
            }
        }
    }

    /**
     * Follows the same uuid merge as applyRemoteClient, including the id choice: local id, then
     * the server id if it is free, otherwise the uuid.
     */
    internal suspend fun applyRemoteLoan(userId: String, dto: LoanSyncDto) {
        val localLoan = loanDao.getLoanByUuid(dto.uuid, userId)

        val remoteMapped = dto.toEntity(userId).copy(
            id = localLoan?.id ?: dto.id.takeIf { loanDao.getLoanById(it, userId) == null } ?: dto.uuid,
            syncStatus = SyncStatus.SYNCED
        )

        when {
            localLoan == null -> loanDao.insertLoan(remoteMapped)
            shouldMarkConflict(localLoan.syncStatus, localLoan.updatedAt, dto.updatedAt) -> {
                loanDao.updateLoan(localLoan.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localLoan.syncStatus, localLoan.updatedAt, dto.updatedAt) -> {
                loanDao.updateLoan(remoteMapped)
            }
        }
    }

    /**
     * Follows the uuid merge of applyRemoteClient, but when there is no local row the id comes
     * directly from dto.id.
     */
    internal suspend fun applyRemoteInstallment(userId: String, dto: InstallmentSyncDto) {
        val localInstallment = installmentDao.getInstallmentByUuid(dto.uuid, userId)

        val remoteMapped = dto.toEntity(userId).copy(
            id = localInstallment?.id ?: dto.id,
            syncStatus = SyncStatus.SYNCED
        )

        when {
            // The installment DAO inserts lists, so the single row is wrapped.
            localInstallment == null -> installmentDao.insertInstallments(listOf(remoteMapped))
            shouldMarkConflict(localInstallment.syncStatus, localInstallment.updatedAt, dto.updatedAt) -> {
                installmentDao.updateInstallment(localInstallment.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localInstallment.syncStatus, localInstallment.updatedAt, dto.updatedAt) -> {
                installmentDao.updateInstallment(remoteMapped)
            }
        }
    }

    /**
     * Follows the uuid merge of applyRemoteClient; a new row takes dto.id directly.
     */
    internal suspend fun applyRemotePayment(userId: String, dto: PaymentSyncDto) {
        val localPayment = paymentDao.getPaymentByUuid(dto.uuid, userId)

        val remoteMapped = dto.toEntity(userId).copy(
            id = localPayment?.id ?: dto.id,
            syncStatus = SyncStatus.SYNCED
        )

        when {
            localPayment == null -> paymentDao.insertPayment(remoteMapped)
            shouldMarkConflict(localPayment.syncStatus, localPayment.updatedAt, dto.updatedAt) -> {
                paymentDao.updatePayment(localPayment.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localPayment.syncStatus, localPayment.updatedAt, dto.updatedAt) -> {
                paymentDao.updatePayment(remoteMapped)
            }
        }
    }

    /**
     * Follows the uuid merge of applyRemoteClient; a new row takes dto.id directly.
     */
    internal suspend fun applyRemoteReminder(userId: String, dto: ReminderSyncDto) {
        val localReminder = reminderDao.getReminderByUuid(dto.uuid, userId)

        val remoteMapped = dto.toEntity(userId).copy(
            id = localReminder?.id ?: dto.id,
            syncStatus = SyncStatus.SYNCED
        )

        when {
            localReminder == null -> reminderDao.insertReminder(remoteMapped)
            shouldMarkConflict(localReminder.syncStatus, localReminder.updatedAt, dto.updatedAt) -> {
                reminderDao.updateReminder(localReminder.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localReminder.syncStatus, localReminder.updatedAt, dto.updatedAt) -> {
                reminderDao.updateReminder(remoteMapped)
            }
        }
    }

    /**
     * Follows the uuid merge of applyRemoteClient, with the same id choice for new rows.
     */
    internal suspend fun applyRemoteSettings(userId: String, dto: SettingsSyncDto) {
        val localSettings = settingsDao.getSettingsByUuid(dto.uuid, userId)

        val remoteMapped = dto.toEntity(userId).copy(
            id = localSettings?.id ?: dto.id.takeIf { settingsDao.getSettingsById(it, userId) == null } ?: dto.uuid,
            syncStatus = SyncStatus.SYNCED
        )

        when {
            localSettings == null -> settingsDao.insertSettings(remoteMapped)
            shouldMarkConflict(localSettings.syncStatus, localSettings.updatedAt, dto.updatedAt) -> {
                settingsDao.updateSettings(localSettings.copy(syncStatus = SyncStatus.CONFLICT))
            }
            shouldReplaceLocal(localSettings.syncStatus, localSettings.updatedAt, dto.updatedAt) -> {
                settingsDao.updateSettings(remoteMapped)
            }
        }
    }

    /**
     * Only PENDING_UPDATE rows can conflict; a PENDING_CREATE row with the same uuid is never
     * flagged or replaced by a pull.
     */
    private fun shouldMarkConflict(
        localStatus: SyncStatus,
        localUpdatedAt: Long,
        remoteUpdatedAt: Long
    ): Boolean = localStatus == SyncStatus.PENDING_UPDATE && remoteUpdatedAt > localUpdatedAt

    /**
     * Equal timestamps do not replace; the remote must be strictly newer.
     */
    private fun shouldReplaceLocal(
        localStatus: SyncStatus,
        localUpdatedAt: Long,
        remoteUpdatedAt: Long
    ): Boolean = localStatus == SyncStatus.SYNCED && remoteUpdatedAt > localUpdatedAt
}

/**
 * The mappers are positional, so argument order must match the DTO and entity constructors; the
 * DTO carries the sync status as its enum name.
 */
private fun ClientEntity.toSyncDto() = ClientSyncDto(id, userId, uuid, name, phone, address, documentId, reference, notes, isActive, createdAt, updatedAt, deletedAt, syncStatus.name)
/**
 * The row is always stored under the current user, whatever userId the server sent.
 */
private fun ClientSyncDto.toEntity(currentUserId: String) = ClientEntity(id, currentUserId, uuid, name, phone, address, documentId, reference, notes, isActive, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun LoanEntity.toSyncDto() = LoanSyncDto(id, userId, uuid, clientId, clientUuid, principalAmount, totalToCollect, totalPaid, pendingAmount, estimatedProfit, paymentFrequency, installmentCount, installmentAmount, startDate, endDate, status, lateFeeEnabled, lateFeeGraceDays, lateFeeType, lateFeeValue, notes, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun LoanSyncDto.toEntity(currentUserId: String) = LoanEntity(id, currentUserId, uuid, clientId, clientUuid, principalAmount, totalToCollect, totalPaid, pendingAmount, estimatedProfit, paymentFrequency, installmentCount, installmentAmount, startDate, endDate, status, lateFeeEnabled, lateFeeGraceDays, lateFeeType, lateFeeValue, notes, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun InstallmentEntity.toSyncDto() = InstallmentSyncDto(id, userId, uuid, loanId, loanUuid, installmentNumber, dueDate, amount, paidAmount, pendingAmount, status, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun InstallmentSyncDto.toEntity(currentUserId: String) = InstallmentEntity(id, currentUserId, uuid, loanId, loanUuid, installmentNumber, dueDate, amount, paidAmount, pendingAmount, status, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun PaymentEntity.toSyncDto() = PaymentSyncDto(id, userId, uuid, loanId, loanUuid, clientId, clientUuid, installmentId, installmentUuid, amount, paymentMethod, note, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun PaymentSyncDto.toEntity(currentUserId: String) = PaymentEntity(id, currentUserId, uuid, loanId, loanUuid, clientId, clientUuid, installmentId, installmentUuid, amount, paymentMethod, note, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun ReminderEntity.toSyncDto() = ReminderSyncDto(id, userId, uuid, clientId, clientUuid, loanId, loanUuid, title, message, remindAt, isDone, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun ReminderSyncDto.toEntity(currentUserId: String) = ReminderEntity(id, currentUserId, uuid, clientId, clientUuid, loanId, loanUuid, title, message, remindAt, isDone, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun LenderSettingsEntity.toSyncDto() = SettingsSyncDto(id, userId, uuid, lenderName, phone, currencyCode, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun SettingsSyncDto.toEntity(currentUserId: String) = LenderSettingsEntity(id, currentUserId, uuid, lenderName, phone, currencyCode, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())

// Unknown status names from the server fall back to SYNCED.
private fun String.toSyncStatus(): SyncStatus = runCatching { SyncStatus.valueOf(this) }.getOrDefault(SyncStatus.SYNCED)
/**
 * Rounds to cents with kotlin.math.round, which sends exact .5 ties to the even neighbour.
 * Example: 12.3456 becomes 1234.56, then 1235.0, then 12.35.
 */
internal fun roundMoney(value: Double) = kotlin.math.round(value * 100.0) / 100.0
