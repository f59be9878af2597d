/*
 * Defines the Room row for the clients table, keyed by a string id, with uuid unique and userId
 * indexed for per-user lookups; new rows default to PENDING_CREATE sync status and a null
 * deletedAt.
 */
package com.prirevik.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique uuid index makes SQLite reject a second client with the same uuid, which the DAO's
 * conflict strategy then handles.
 */
@Entity(
    tableName = "clients",
    indices = [Index("uuid", unique = true), Index("userId")]
)
data class ClientEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val uuid: String,
    val name: String,
    val phone: String?,
    val address: String?,
    val documentId: String?,
    val reference: String?,
    val notes: String?,
    val isActive: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
