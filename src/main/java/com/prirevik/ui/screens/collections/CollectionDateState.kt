/*
 * Three states a collection date can take, tested by CollectionFilter.matches.
 */
package com.prirevik.ui.screens.collections

enum class CollectionDateState {
    OVERDUE,
    TODAY,
    UPCOMING
}
