package com.prirevik.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of SettingsDao on the lender_settings table. getSettings emits the user's one
 * settings row, or null while there is none.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SettingsDao_Impl(
  __db: RoomDatabase,
) : SettingsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLenderSettingsEntity: EntityInsertAdapter<LenderSettingsEntity>

  private val __updateAdapterOfLenderSettingsEntity: EntityDeleteOrUpdateAdapter<LenderSettingsEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLenderSettingsEntity = object : EntityInsertAdapter<LenderSettingsEntity>() {
      public override fun createQuery(): String = "INSERT OR ABORT INTO `lender_settings` (`id`,`userId`,`uuid`,`lenderName`,`phone`,`currencyCode`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: LenderSettingsEntity) {
        __bindSettings(statement, entity)
      }
    }
    this.__updateAdapterOfLenderSettingsEntity = object : EntityDeleteOrUpdateAdapter<LenderSettingsEntity>() {
      public override fun createQuery(): String = "UPDATE OR ABORT `lender_settings` SET `id` = ?,`userId` = ?,`uuid` = ?,`lenderName` = ?,`phone` = ?,`currencyCode` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: LenderSettingsEntity) {
        __bindSettings(statement, entity)
        statement.bindText(11, entity.id)
      }
    }
  }

  private fun __bindSettings(statement: SQLiteStatement, entity: LenderSettingsEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.uuid)
    statement.bindText(4, entity.lenderName)
    if (entity.phone == null) statement.bindNull(5) else statement.bindText(5, entity.phone)
    statement.bindText(6, entity.currencyCode)
    statement.bindLong(7, entity.createdAt)
    statement.bindLong(8, entity.updatedAt)
    if (entity.deletedAt == null) statement.bindNull(9) else statement.bindLong(9, entity.deletedAt)
    statement.bindText(10, __SyncStatus_enumToString(entity.syncStatus))
  }

  public override suspend fun insertSettings(settings: LenderSettingsEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLenderSettingsEntity.insertAndReturnId(_connection, settings)
  }

  public override suspend fun updateSettings(settings: LenderSettingsEntity): Int =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfLenderSettingsEntity.handle(_connection, settings)
  }

  public override fun getSettings(userId: String): Flow<LenderSettingsEntity?> {
    val _sql: String = "SELECT * FROM lender_settings WHERE userId = ? ORDER BY id DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("lender_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readSettings(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettingsByUuid(uuid: String, userId: String): LenderSettingsEntity? {
    val _sql: String = "SELECT * FROM lender_settings WHERE userId = ? AND uuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, uuid)
        __readSettings(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettingsById(id: String, userId: String): LenderSettingsEntity? {
    val _sql: String = "SELECT * FROM lender_settings WHERE userId = ? AND id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, id)
        __readSettings(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncCount(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM lender_settings WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncSettings(userId: String): List<LenderSettingsEntity> {
    val _sql: String = "SELECT * FROM lender_settings WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readSettings(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun adoptOrphanSettings(userId: String): Int {
    val _sql: String =
        "UPDATE lender_settings SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __readSettings(_stmt: SQLiteStatement): List<LenderSettingsEntity> {
    val _cId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _cUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _cUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _cLenderName: Int = getColumnIndexOrThrow(_stmt, "lenderName")
    val _cPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _cCurrencyCode: Int = getColumnIndexOrThrow(_stmt, "currencyCode")
    val _cCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _cUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _cDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _cSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _result: MutableList<LenderSettingsEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(LenderSettingsEntity(
          _stmt.getText(_cId),
          _stmt.getText(_cUserId),
          _stmt.getText(_cUuid),
          _stmt.getText(_cLenderName),
          if (_stmt.isNull(_cPhone)) null else _stmt.getText(_cPhone),
          _stmt.getText(_cCurrencyCode),
          _stmt.getLong(_cCreatedAt),
          _stmt.getLong(_cUpdatedAt),
          if (_stmt.isNull(_cDeletedAt)) null else _stmt.getLong(_cDeletedAt),
          __SyncStatus_stringToEnum(_stmt.getText(_cSyncStatus))))
    }
    return _result
  }

  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.PENDING_CREATE -> "PENDING_CREATE"
    SyncStatus.PENDING_UPDATE -> "PENDING_UPDATE"
    SyncStatus.PENDING_DELETE -> "PENDING_DELETE"
    SyncStatus.CONFLICT -> "CONFLICT"
  }

  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "PENDING_CREATE" -> SyncStatus.PENDING_CREATE
    "PENDING_UPDATE" -> SyncStatus.PENDING_UPDATE
    "PENDING_DELETE" -> SyncStatus.PENDING_DELETE
    "CONFLICT" -> SyncStatus.CONFLICT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
