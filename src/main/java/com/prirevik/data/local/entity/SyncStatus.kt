/*
 * Marks each local row's sync state; entities default to PENDING_CREATE.
 */
package com.prirevik.data.local.entity

enum class SyncStatus {
    SYNCED,
    PENDING_CREATE,
    PENDING_UPDATE,
    PENDING_DELETE,
    CONFLICT
}
