package com.prirevik.navigation

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.prirevik.CarteraPrirevikApp
import com.prirevik.ui.screens.auth.AuthViewModel
import com.prirevik.ui.screens.clients.ClientsViewModel
import com.prirevik.ui.screens.collections.CollectionsViewModel
import com.prirevik.ui.screens.dashboard.DashboardViewModel
import com.prirevik.ui.screens.loans.LoansViewModel
import com.prirevik.ui.screens.payments.PaymentsViewModel
import com.prirevik.ui.screens.settings.SettingsViewModel

/**
 * Each factory builds its view model from the app-wide repositories and use cases.
 */
fun authViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { AuthViewModel(app.authRepository) }
}

fun dashboardViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { DashboardViewModel(app.authRepository, app.loanRepository, app.paymentRepository, app.settingsRepository) }
}

fun clientsViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { ClientsViewModel(app.clientRepository, app.authRepository) }
}

fun loansViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { LoansViewModel(app.authRepository, app.loanRepository, app.clientRepository, app.createLoanUseCase) }
}

fun paymentsViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { PaymentsViewModel(app.authRepository, app.loanRepository, app.clientRepository, app.registerPaymentUseCase) }
}

fun collectionsViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { CollectionsViewModel(app.authRepository, app.clientRepository, app.loanRepository) }
}

fun settingsViewModelFactory(app: CarteraPrirevikApp): ViewModelProvider.Factory = viewModelFactory {
    initializer { SettingsViewModel(app.authRepository, app.settingsRepository, app.syncRepository) }
}
