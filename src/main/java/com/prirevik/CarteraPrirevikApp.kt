/*
 * Acts as the app-wide dependency container. Every API client, repository and use case is a lazy
 * property built from the API service, one local database and the application context. Nothing is
 * created until it is first read, and later reads return the same instance. Repositories share the
 * single database and its DAOs, and use cases wrap repositories. onCreate starts the sync and
 * collection-notification schedulers each time the process starts.
 */
package com.prirevik

import android.app.Application
import com.prirevik.data.local.AppDatabase
import com.prirevik.data.local.preferences.UserPreferencesRepository
import com.prirevik.data.local.session.SessionManager
import com.prirevik.data.remote.ApiClient
import com.prirevik.data.remote.ApiService
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.ClientRepository
import com.prirevik.data.repository.LoanRepository
import com.prirevik.data.repository.PaymentRepository
import com.prirevik.data.repository.SettingsRepository
import com.prirevik.data.repository.SyncRepository
import com.prirevik.data.repository.UpdateRepository
import com.prirevik.domain.usecase.CreateLoanUseCase
import com.prirevik.domain.usecase.RegisterPaymentUseCase
import com.prirevik.notifications.CollectionNotificationScheduler
import com.prirevik.sync.SyncScheduler

open class CarteraPrirevikApp : Application() {
    val apiService: ApiService by lazy { ApiClient.apiService }
    /**
     * Private, so callers reach stored data only through the repositories below. Each repository
     * pulls its DAOs from this one instance, which is obtained through getInstance.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance(this) }
    val sessionManager: SessionManager by lazy { SessionManager(this) }
    val userPreferencesRepository: UserPreferencesRepository by lazy { UserPreferencesRepository(this) }
    val authRepository: AuthRepository by lazy { AuthRepository(apiService, sessionManager) }
    val updateRepository: UpdateRepository by lazy { UpdateRepository(apiService) }
    /**
     * Receives all six DAOs plus the API service and the context, unlike the other repositories,
     * which each get only the DAOs for their own entity.
     */
    val syncRepository: SyncRepository by lazy {
        SyncRepository(
            appContext = this,
            apiService = apiService,
            clientDao = database.clientDao(),
            loanDao = database.loanDao(),
            installmentDao = database.installmentDao(),
            paymentDao = database.paymentDao(),
            settingsDao = database.settingsDao(),
            reminderDao = database.reminderDao()
        )
    }
    val clientRepository: ClientRepository by lazy { ClientRepository(database.clientDao(), this) }
    val loanRepository: LoanRepository by lazy { LoanRepository(database.loanDao(), database.installmentDao(), this) }
    /**
     * Gets the loan and installment DAOs as well as the payment DAO, so this repository can read
     * or touch those tables when handling payments.
     */
    val paymentRepository: PaymentRepository by lazy { 
        PaymentRepository(
            database.paymentDao(),
            database.loanDao(),
            database.installmentDao(),
            this
        ) 
    }
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(database.settingsDao(), this) }
    
    // Use Cases
    val createLoanUseCase: CreateLoanUseCase by lazy { CreateLoanUseCase(loanRepository) }
    /**
     * Built on top of paymentRepository, so reading this property also creates that repository and
     * the database if they do not exist yet.
     */
    val registerPaymentUseCase: RegisterPaymentUseCase by lazy { RegisterPaymentUseCase(paymentRepository) }
    
    /**
     * super.onCreate runs first. Then an immediate run and a periodic schedule are requested for
     * both sync and collection notifications, each given the Application as context.
     */
    override fun onCreate() {
        super.onCreate()
        // Disparar sincronización inicial y programar periódicas
        SyncScheduler.runSyncNow(this)
        SyncScheduler.schedulePeriodicSync(this)
        CollectionNotificationScheduler.runNow(this)
        CollectionNotificationScheduler.schedulePeriodic(this)
    }
}
