/*
 * Builds the app's one navigation graph. It picks the start screen from the stored login session
 * and turns each screen's callbacks into navigation calls. The session flow from the application's
 * auth repository drives both the start destination and a redirect to login once the user is
 * logged out. Most destinations build their view model through a factory bound to the application
 * object, and `viewModel()` scopes it to that destination's back-stack entry. The private helper
 * at the end resets the stack to Login, both when the session turns logged-out and after logout
 * from Settings.
 */
package com.prirevik.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.prirevik.CarteraPrirevikApp
import com.prirevik.sync.SyncScheduler
import com.prirevik.ui.screens.auth.AuthViewModel
import com.prirevik.ui.screens.auth.LoginScreen
import com.prirevik.ui.screens.auth.RegisterScreen
import com.prirevik.ui.screens.clients.AddEditClientScreen
import com.prirevik.ui.screens.clients.ClientDetailScreen
import com.prirevik.ui.screens.clients.ClientsScreen
import com.prirevik.ui.screens.clients.ClientsViewModel
import com.prirevik.ui.screens.collections.CollectionsViewModel
import com.prirevik.ui.screens.collections.TodayCollectionsScreen
import com.prirevik.ui.screens.dashboard.DashboardScreen
import com.prirevik.ui.screens.dashboard.DashboardViewModel
import com.prirevik.ui.screens.loans.AddLoanScreen
import com.prirevik.ui.screens.loans.LoanDetailScreen
import com.prirevik.ui.screens.loans.LoansScreen
import com.prirevik.ui.screens.loans.LoansViewModel
import com.prirevik.ui.screens.onboarding.WelcomeScreen
import com.prirevik.ui.screens.payments.PaymentsViewModel
import com.prirevik.ui.screens.payments.RegisterPaymentScreen
import com.prirevik.ui.screens.settings.SettingsScreen
import com.prirevik.ui.screens.settings.SettingsViewModel

@Composable
fun AppNavGraph(navController: NavHostController) {
    // Throws ClassCastException if the application class is not CarteraPrirevikApp.
    val app = LocalContext.current.applicationContext as CarteraPrirevikApp
    // With `initial = null`, the first composition sees null until the repository emits. The early
    // return below depends on that null.
    val session by app.authRepository.userSession.collectAsState(initial = null)
    // Captured here so the login and register callbacks can start a sync without reading a
    // composition local inside a lambda.
    val context = LocalContext.current

    // Nothing is shown until the session has been loaded.
    if (session == null) return

    // Keyed on the login flag, so this runs again only when it changes. It reacts only to an
    // explicit false, never to the null loading state. It stands below the guard above, so it
    // never runs before NavHost below has set the graph it navigates in.
    LaunchedEffect(session?.isLoggedIn) {
        if (session?.isLoggedIn == false) {
            navController.navigateToLoginClearingBackStack()
        }
    }

    // Chosen once the session is known. For example, `isLoggedIn == true` starts on Dashboard, and
    // false (or a null flag) starts on Login.
    val startDestination = if (session?.isLoggedIn == true) Screen.Dashboard.route else Screen.Login.route

    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Welcome.route) {
            // The session is read when the button is clicked, not when the screen is built. Both
            // branches pop Welcome inclusively, so Back never returns to it.
            WelcomeScreen(onGetStarted = {
                if (session?.isLoggedIn == true) {
                    navController.navigate(Screen.Dashboard.route) {
                        popUpTo(Screen.Welcome.route) { inclusive = true }
                    }
                } else {
                    navController.navigate(Screen.Login.route) {
                        popUpTo(Screen.Welcome.route) { inclusive = true }
                    }
                }
            })
        }
        composable(Screen.Login.route) {
            // Login and Register each get their own `AuthViewModel` instance, because each is
            // scoped to its own back-stack entry.
            val vm: AuthViewModel = viewModel(factory = authViewModelFactory(app))
            // On success a sync is started right away, and then Login is popped inclusively so
            // Back from Dashboard leaves the app instead of reopening the form. Going to Register
            // pushes it on top of Login.
            LoginScreen(
                viewModel = vm,
                onLoginSuccess = {
                    SyncScheduler.runSyncNow(context)
                    navController.navigate(Screen.Dashboard.route) {
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                },
                onNavigateToRegister = { navController.navigate(Screen.Register.route) }
            )
        }
        composable(Screen.Register.route) {
            val vm: AuthViewModel = viewModel(factory = authViewModelFactory(app))
            RegisterScreen(
                viewModel = vm,
                onRegisterSuccess = {
                    SyncScheduler.runSyncNow(context)
                    navController.navigate(Screen.Dashboard.route) {
                        // Only Register itself is popped, so any entries beneath it, such as a
                        // Login it was opened from, stay under Dashboard.
                        popUpTo(Screen.Register.route) { inclusive = true }
                    }
                },
                onNavigateToLogin = { navController.navigate(Screen.Login.route) }
            )
        }
        composable(Screen.Dashboard.route) {
            val vm: DashboardViewModel = viewModel(factory = dashboardViewModelFactory(app))
            // Adding a loan and registering a payment both open the client list, because the
            // AddLoan and RegisterPayment routes need a client or loan id that Dashboard does not
            // have.
            DashboardScreen(
                viewModel = vm,
                onAddClient = { navController.navigate(Screen.AddEditClient.createRoute()) },
                onAddLoan = { navController.navigate(Screen.Clients.route) },
                onRegisterPayment = { navController.navigate(Screen.Clients.route) },
                onNavigateToLoans = { navController.navigate(Screen.Loans.route) },
                onNavigateToCollections = { navController.navigate(Screen.Collections.route) },
                onNavigateToSettings = { navController.navigate(Screen.Settings.route) }
            )
        }
        composable(Screen.Clients.route) {
            val vm: ClientsViewModel = viewModel(factory = clientsViewModelFactory(app))
            ClientsScreen(
                viewModel = vm,
                onNavigateToClient = { clientId -> navController.navigate(Screen.ClientDetail.createRoute(clientId)) },
                onAddClient = { navController.navigate(Screen.AddEditClient.createRoute()) }
            )
        }
        composable(
            Screen.ClientDetail.route,
            arguments = listOf(navArgument("clientId") { nullable = false })
        ) { backStackEntry ->
            val clientId = backStackEntry.arguments?.getString("clientId") ?: ""
            // Both view models share this entry's scope. One serves the client's own data and the
            // other serves its loans.
            val clientsVm: ClientsViewModel = viewModel(factory = clientsViewModelFactory(app))
            val loansVm: LoansViewModel = viewModel(factory = loansViewModelFactory(app))
            ClientDetailScreen(
                viewModel = clientsVm,
                loansViewModel = loansVm,
                clientId = clientId,
                onBack = { navController.popBackStack() },
                onAddLoan = { navController.navigate(Screen.AddLoan.createRoute(clientId)) },
                onEditClient = { id -> navController.navigate(Screen.AddEditClient.createRoute(id)) },
                onLoanClick = { loanId -> navController.navigate(Screen.LoanDetail.createRoute(loanId)) }
            )
        }
        composable(Screen.Loans.route) {
            val vm: LoansViewModel = viewModel(factory = loansViewModelFactory(app))
            LoansScreen(
                viewModel = vm,
                onNavigateToLoan = { loanId -> navController.navigate(Screen.LoanDetail.createRoute(loanId)) },
                onAddLoan = { navController.navigate(Screen.Clients.route) }
            )
        }
        composable(
            Screen.AddEditClient.route,
            arguments = listOf(navArgument("clientId") { nullable = true })
        ) { backStackEntry ->
            val clientId = backStackEntry.arguments?.getString("clientId")
            val vm: ClientsViewModel = viewModel(factory = clientsViewModelFactory(app))
            AddEditClientScreen(
                viewModel = vm,
                clientId = clientId,
                onBack = { navController.popBackStack() }
            )
        }
        composable(
            Screen.AddLoan.route,
            arguments = listOf(navArgument("clientId") { nullable = false })
        ) { backStackEntry ->
            val clientId = backStackEntry.arguments?.getString("clientId") ?: ""
            val vm: LoansViewModel = viewModel(factory = loansViewModelFactory(app))
            // Closing the form pops back to the screen that opened it, ClientDetail in this graph.
            AddLoanScreen(viewModel = vm, clientId = clientId, onBack = { navController.popBackStack() })
        }
        composable(
            Screen.LoanDetail.route,
            arguments = listOf(navArgument("loanId") { nullable = false })
        ) { backStackEntry ->
            val loanId = backStackEntry.arguments?.getString("loanId") ?: ""
            val vm: LoansViewModel = viewModel(factory = loansViewModelFactory(app))
            // The payment route uses the id handed back by the screen's callback, not the `loanId`
            // taken from this route.
            LoanDetailScreen(
                viewModel = vm,
                loanId = loanId,
                onBack = { navController.popBackStack() },
                onRegisterPayment = { id -> navController.navigate(Screen.RegisterPayment.createRoute(id)) }
            )
        }
        composable(
            Screen.RegisterPayment.route,
            arguments = listOf(navArgument("loanId") { nullable = false })
        ) { backStackEntry ->
            val loanId = backStackEntry.arguments?.getString("loanId") ?: ""
            val vm: PaymentsViewModel = viewModel(factory = paymentsViewModelFactory(app))
            // Cancelling and finishing both pop one entry. After a payment is saved, the user
            // returns to whichever screen opened this one, LoanDetail or Collections.
            RegisterPaymentScreen(
                viewModel = vm,
                loanId = loanId,
                onBack = { navController.popBackStack() },
                onPaymentRegistered = { navController.popBackStack() }
            )
        }
        composable(Screen.Collections.route) {
            val vm: CollectionsViewModel = viewModel(factory = collectionsViewModelFactory(app))
            // `collectAsState()` without an initial value only exists for StateFlow, so
            // `todayCollections` always has a current list to show. The screen receives that list
            // and callbacks, not the view model.
            val collections by vm.todayCollections.collectAsState()
            TodayCollectionsScreen(
                collections = collections,
                onRegisterPayment = { loanId -> navController.navigate(Screen.RegisterPayment.createRoute(loanId)) },
                onViewLoan = { loanId -> navController.navigate(Screen.LoanDetail.createRoute(loanId)) }
            )
        }
        composable(Screen.Settings.route) {
            val vm: SettingsViewModel = viewModel(factory = settingsViewModelFactory(app))
            // The `LaunchedEffect` above may also fire when logout turns the session false.
            // `launchSingleTop` in the helper stops that second call from stacking another Login
            // on top.
            SettingsScreen(
                viewModel = vm,
                onLogoutSuccess = {
                    navController.navigateToLoginClearingBackStack()
                }
            )
        }
    }
}

/**
 * Pops everything up to and including the graph's start destination (Dashboard or Login, as picked
 * above), then opens Login as the only entry. For example, the stack Dashboard > Settings is
 * popped whole and leaves just Login, so Back exits the app.
 */
private fun NavHostController.navigateToLoginClearingBackStack() {
    navigate(Screen.Login.route) {
        popUpTo(graph.findStartDestination().id) { inclusive = true }
        launchSingleTop = true
    }
}
