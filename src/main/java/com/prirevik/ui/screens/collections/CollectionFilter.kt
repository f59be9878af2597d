/*
 * Filters over CollectionDateState, each carrying its own text. ALL accepts every state, and each
 * other filter accepts only the state of the same name.
 */
package com.prirevik.ui.screens.collections

enum class CollectionFilter(val emptyText: String) {
    ALL("No hay cobros pendientes."),
    TODAY("No hay pagos pendientes para hoy."),
    OVERDUE("No hay pagos atrasados."),
    UPCOMING("No hay pagos proximos.");

    /**
     * A new CollectionDateState compiles without a change here but passes only ALL, while a new
     * filter needs its own branch.
     */
    fun matches(state: CollectionDateState): Boolean = when (this) {
        ALL -> true
        TODAY -> state == CollectionDateState.TODAY
        OVERDUE -> state == CollectionDateState.OVERDUE
        UPCOMING -> state == CollectionDateState.UPCOMING
    }
}
