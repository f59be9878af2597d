/*
 * Builds two plain-text Spanish documents, a payment receipt and an account statement, from
 * client, loan and payment entities. Amounts go through CurrencyFormatter.formatMoney and the
 * payment date goes through DateFormatter.formatDate. trimIndent strips the shared indentation, so
 * lines start at column zero, and the blank template lines stay as section breaks.
 */
package com.prirevik.core.utils

import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DateFormatter
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.PaymentEntity

object ReceiptTextBuilder {

    fun buildPaymentReceipt(
        client: ClientEntity,
        loan: LoanEntity,
        payment: PaymentEntity,
    ): String {
        // The balance lines show the totals stored on the loan that is passed in. Nothing here
        // subtracts the payment. The payment method is printed as stored, without translation.
        return """
            RECIBO DE PAGO
            
            Cliente: ${client.name}
            Pago recibido: ${CurrencyFormatter.formatMoney(payment.amount)}
            Fecha: ${DateFormatter.formatDate(payment.createdAt)}
            Método: ${payment.paymentMethod}
            
            Préstamo inicial: ${CurrencyFormatter.formatMoney(loan.principalAmount)}
            Total a cobrar: ${CurrencyFormatter.formatMoney(loan.totalToCollect)}
            Total pagado: ${CurrencyFormatter.formatMoney(loan.totalPaid)}
            Balance pendiente: ${CurrencyFormatter.formatMoney(loan.pendingAmount)}
            
            Gracias por su pago.
            Cartera Ejemplo
        """.trimIndent()
    }

    /**
     * The three installment counts come from the caller and are printed as given. They are not
     * checked against the loan's totals.
     */
    fun buildAccountStatus(
        client: ClientEntity,
        loan: LoanEntity,
        paidCount: Int,
        pendingCount: Int,
        overdueCount: Int,
    ): String {
        return """
            ESTADO DE CUENTA
            
            Cliente: ${client.name}
            Préstamo: ${CurrencyFormatter.formatMoney(loan.principalAmount)}
            Total a cobrar: ${CurrencyFormatter.formatMoney(loan.totalToCollect)}
            Total pagado: ${CurrencyFormatter.formatMoney(loan.totalPaid)}
            Pendiente: ${CurrencyFormatter.formatMoney(loan.pendingAmount)}
            
            Cuotas pagadas: $paidCount
            Cuotas pendientes: $pendingCount
            Cuotas atrasadas: $overdueCount
            
            Cartera Ejemplo
        """.trimIndent()
    }
}
