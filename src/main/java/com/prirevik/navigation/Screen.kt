package com.prirevik.navigation

sealed class Screen(val route: String) {
    object Welcome : Screen("welcome")
    object Login : Screen("login")
    object Register : Screen("register")
    object Dashboard : Screen("dashboard")
    object Clients : Screen("clients")
    object ClientDetail : Screen("client_detail/{clientId}") {
        fun createRoute(clientId: String) = "client_detail/$clientId"
    }
    object AddEditClient : Screen("add_edit_client?clientId={clientId}") {
        fun createRoute(clientId: String? = null) =
            if (clientId == null) "add_edit_client" else "add_edit_client?clientId=$clientId"
    }
    object Loans : Screen("loans")
    object AddLoan : Screen("add_loan/{clientId}") {
        fun createRoute(clientId: String) = "add_loan/$clientId"
    }
    object LoanDetail : Screen("loan_detail/{loanId}") {
        fun createRoute(loanId: String) = "loan_detail/$loanId"
    }
    object RegisterPayment : Screen("register_payment/{loanId}") {
        fun createRoute(loanId: String) = "register_payment/$loanId"
    }
    object Collections : Screen("collections")
    object Settings : Screen("settings")
}
