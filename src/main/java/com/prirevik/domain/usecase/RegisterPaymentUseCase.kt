package com.prirevik.domain.usecase

import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.PaymentEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.repository.PaymentRepository
import com.prirevik.data.repository.roundMoney
import java.util.UUID
import kotlin.math.min

/**
 * Use case: Registrar un pago y aplicar los montos correspondientes.
 *
 * Reglas:
 * 1) El dinero jamás baja de cero y el pago nunca supera el saldo pendiente del préstamo.
 * 2) El pago se aplica a las cuotas pendientes en el orden en que las entrega el repositorio.
 * 3) Cada cuota aplicada genera un registro en historial payments.
 * 4) El préstamo se actualiza con totalPaid/pendingAmount según lo imputado.
 * 5) Pagos, préstamo y cuotas se envían juntos al repositorio en una sola llamada.
 */
class RegisterPaymentUseCase(
    private val paymentRepository: PaymentRepository
) {
    suspend fun execute(
        userId: String,
        loan: LoanEntity,
        amount: Double,
        paymentMethod: String,
        note: String?
    ) {
        val currentBalance = loan.pendingAmount.coerceAtLeast(0.0)
        // Caps the payment at the loan's pending balance, which is floored at zero. Example:
        // pending 300 and amount 500 give 300. A negative balance gives 0.
        val safePayment = amount.coerceIn(0.0, currentBalance)

        // A zero or negative amount, or a loan with nothing pending, returns without writing
        // anything.
        if (safePayment <= 0.0) {
            return
        }

        // Every record written by this payment shares this one timestamp.
        val now = System.currentTimeMillis()

        // 1. Obtener cuotas pendientes del préstamo para aplicar el pago
        val pendingInstallments = paymentRepository.getPendingInstallmentsByLoanId(loan.id, userId)
        var amountToApply = safePayment
        val updatedInstallments = mutableListOf<InstallmentEntity>()
        val paymentsToRegister = mutableListOf<PaymentEntity>()

        // 2. Aplicar el pago cuota por cuota hasta agotarlo, omitiendo las que no tienen pendiente
        for (installment in pendingInstallments) {
            if (amountToApply <= 0.0) break

            val valorActualPendiente = installment.pendingAmount.coerceAtLeast(0.0)

            // Si esta cuota está pagada al 100% la omitimos, no afecta ni crea historial fantasma
            if (valorActualPendiente <= 0.0) continue

            // Example: 250 against installments pending 100, 100 and 100 applies 100, 100 and 50.
            // The third installment ends PARTIAL.
            val appliedToThisInstallment = min(amountToApply, valorActualPendiente)

            // Actualizar paid y pending de la cuota
            val newPaidAmount = (installment.paidAmount + appliedToThisInstallment).coerceAtMost(installment.amount)
            val newPendingAmount = roundMoney(installment.pendingAmount - appliedToThisInstallment).coerceAtLeast(0.0)

            val newStatus = if (newPendingAmount <= 0.0) "PAID" else "PARTIAL"

            updatedInstallments.add(
                installment.copy(
                    paidAmount = newPaidAmount,
                    pendingAmount = newPendingAmount,
                    status = newStatus,
                    updatedAt = now,
                    syncStatus = SyncStatus.PENDING_UPDATE
                )
            )

            // Crear item de payments relacionado a esta cuota inyectándole nota automática
            paymentsToRegister.add(
                paymentForInstallment(
                    userId = userId,
                    loan = loan,
                    installment = installment,
                    amount = appliedToThisInstallment,
                    paymentMethod = paymentMethod,
                    note = note,
                    createdAt = now
                )
            )

            amountToApply = roundMoney(amountToApply - appliedToThisInstallment)
        }

        // Si por algún motivo raro no hubo ninguna cuota pendiente a la cual imputar, abortar limpiamente:
        if (paymentsToRegister.isEmpty()) {
            // When no installment has anything pending, neither the loan nor the history is
            // touched, even for a positive payment.
            return
        }

        // 3. Generar el nuevo estado del préstamo usando la suma de los pagos recién imputados
        val totalAppliedToLoan = paymentsToRegister.sumOf { it.amount }
        // totalPaid never exceeds totalToCollect, and pendingAmount never goes below zero.
        val newTotalPaid = (loan.totalPaid + totalAppliedToLoan).coerceAtMost(loan.totalToCollect)
        val newPendingAmount = roundMoney(loan.pendingAmount - totalAppliedToLoan).coerceAtLeast(0.0)

        // El préstamo queda pagado si ya no tiene saldo, de lo contrario activo
        val newLoanStatus = if (newPendingAmount <= 0.0) "PAID" else "ACTIVE"

        val updatedLoan = loan.copy(
            totalPaid = newTotalPaid,
            pendingAmount = newPendingAmount,
            status = newLoanStatus,
            updatedAt = now,
            syncStatus = SyncStatus.PENDING_UPDATE
        )

        // 4. Persistir pagos, préstamo y cuotas actualizadas
        paymentRepository.registerPayment(
            payments = paymentsToRegister,
            updatedLoan = updatedLoan,
            updatedInstallments = updatedInstallments
        )
    }

    private fun paymentForInstallment(
        userId: String,
        loan: LoanEntity,
        installment: InstallmentEntity,
        amount: Double,
        paymentMethod: String,
        note: String?,
        createdAt: Long
    ): PaymentEntity {
        // The same random UUID is used for both id and uuid.
        val id = UUID.randomUUID().toString()
        val cleanNote = buildList {
            add("Aplicado a cuota #${installment.installmentNumber}.")
            // A null or blank note is dropped, so the note may hold only the installment label.
            note?.trim()?.takeIf { it.isNotBlank() }?.let(::add)
        }.joinToString(" ")

        return PaymentEntity(
            id = id,
            userId = userId,
            uuid = id,
            loanId = loan.id,
            loanUuid = loan.uuid,
            clientId = loan.clientId,
            clientUuid = loan.clientUuid,
            installmentId = installment.id,
            installmentUuid = installment.uuid,
            amount = amount,
            paymentMethod = paymentMethod,
            note = cleanNote,
            createdAt = createdAt,
            updatedAt = createdAt,
            syncStatus = SyncStatus.PENDING_CREATE
        )
    }
}
