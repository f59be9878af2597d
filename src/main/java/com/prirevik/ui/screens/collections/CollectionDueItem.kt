/*
 * Pairs one installment with a loan and a client that may be null, so consumers must handle a
 * missing client.
 */
package com.prirevik.ui.screens.collections

import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity

data class CollectionDueItem(
    val installment: InstallmentEntity,
    val loan: LoanEntity,
    val client: ClientEntity?
)
