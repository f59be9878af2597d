/*
 * Downloads a user's remote changes from the sync API and applies them locally, as an extension of
 * SyncRepository. It requests everything since the stored sync time, or from zero for a full pull.
 * It then applies each entity list, repairs loans that have no installments, and saves the
 * server's new sync time. Failures are returned as Result.failure instead of being thrown.
 */
package com.prirevik.data.repository

import android.util.Log

import com.prirevik.data.remote.dto.SyncPullRequest

import java.io.IOException

internal suspend fun SyncRepository.pullDataBody(forceFull: Boolean, userId: String, token: String): Result<Unit> {
        return try {
            // Both a forced pull and a missing stored value send 0L, so a first sync downloads
            // everything.
            val lastSyncAt = if (forceFull) 0L else (getLastSyncAt(userId) ?: 0L)
            val response = apiService.syncPull(
                token,
                SyncPullRequest(
                    token,
                    lastSyncAt,
                    forceFull
                )
            )

            if (response.isSuccessful && response.body()?.success == true) {
                // Sin datos: nada que aplicar
                val data = response.body()?.data ?: return Result.success(Unit)

                // Aplicar cambios remotos
                data.clients.forEach { applyRemoteClient(userId, it) }
                data.loans.forEach { applyRemoteLoan(userId, it) }
                data.installments.forEach { applyRemoteInstallment(userId, it) }
                data.payments.forEach { applyRemotePayment(userId, it) }
                data.reminders.forEach { applyRemoteReminder(userId, it) }
                data.settings.forEach { applyRemoteSettings(userId, it) }

                // Reparar préstamos sin cuotas
                repairLoansWithoutInstallments(userId)

                // Actualizar lastSyncAt si el servidor lo proporciona
                val serverLastSyncAt = data.lastSyncAt ?: response.body()?.serverTimeMs
                // A null or non-positive time leaves the stored value unchanged, so the next pull
                // starts from the old point again.
                if (serverLastSyncAt != null && serverLastSyncAt > 0) {
                    saveLastSyncAt(userId, serverLastSyncAt)
                }

                Result.success(Unit)
            } else {
                // A 2xx response whose body success is not true also ends here.
                Result.failure(Exception(response.body()?.message ?: "Error de conexión"))
            }
        } catch (_: IOException) {
            Result.failure(Exception("Error de conexión"))
        } catch (e: Exception) {
            Log.e("SyncRepository", "Error descargando datos", e)
            Result.failure(e)
        }
    }
