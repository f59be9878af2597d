/*
 * Room table for lender settings; because id defaults to one fixed key, settings built without an
 * explicit id all resolve to the same row.
 */
package com.prirevik.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "lender_settings",
    indices = [Index(value = ["uuid"], unique = true)]
)
/**
 * A second row with an existing uuid breaks the unique index, and syncStatus starts as
 * PENDING_CREATE.
 */
data class LenderSettingsEntity(
    @PrimaryKey
    val id: String = "default_settings",
    val userId: String,
    val uuid: String,
    val lenderName: String,
    val phone: String?,
    val currencyCode: String = "RD$",
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
