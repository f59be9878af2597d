package com.prirevik.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.ReminderEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of ReminderDao on the reminders table. The reminder list holds live rows only
 * (deletedAt IS NULL), newest first.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ReminderDao_Impl(
  __db: RoomDatabase,
) : ReminderDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReminderEntity: EntityInsertAdapter<ReminderEntity>

  private val __updateAdapterOfReminderEntity: EntityDeleteOrUpdateAdapter<ReminderEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfReminderEntity = object : EntityInsertAdapter<ReminderEntity>() {
      public override fun createQuery(): String = "INSERT OR ABORT INTO `reminders` (`id`,`userId`,`uuid`,`clientId`,`clientUuid`,`loanId`,`loanUuid`,`title`,`message`,`remindAt`,`isDone`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: ReminderEntity) {
        __bindReminder(statement, entity)
      }
    }
    this.__updateAdapterOfReminderEntity = object : EntityDeleteOrUpdateAdapter<ReminderEntity>() {
      public override fun createQuery(): String = "UPDATE OR ABORT `reminders` SET `id` = ?,`userId` = ?,`uuid` = ?,`clientId` = ?,`clientUuid` = ?,`loanId` = ?,`loanUuid` = ?,`title` = ?,`message` = ?,`remindAt` = ?,`isDone` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: ReminderEntity) {
        __bindReminder(statement, entity)
        statement.bindText(16, entity.id)
      }
    }
  }

  private fun __bindReminder(statement: SQLiteStatement, entity: ReminderEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.uuid)
    if (entity.clientId == null) statement.bindNull(4) else statement.bindText(4, entity.clientId)
    if (entity.clientUuid == null) statement.bindNull(5) else statement.bindText(5, entity.clientUuid)
    if (entity.loanId == null) statement.bindNull(6) else statement.bindText(6, entity.loanId)
    if (entity.loanUuid == null) statement.bindNull(7) else statement.bindText(7, entity.loanUuid)
    statement.bindText(8, entity.title)
    if (entity.message == null) statement.bindNull(9) else statement.bindText(9, entity.message)
    statement.bindLong(10, entity.remindAt)
    statement.bindLong(11, if (entity.isDone) 1L else 0L)
    statement.bindLong(12, entity.createdAt)
    statement.bindLong(13, entity.updatedAt)
    if (entity.deletedAt == null) statement.bindNull(14) else statement.bindLong(14, entity.deletedAt)
    statement.bindText(15, __SyncStatus_enumToString(entity.syncStatus))
  }

  public override suspend fun insertReminder(reminder: ReminderEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReminderEntity.insertAndReturnId(_connection, reminder)
  }

  public override suspend fun updateReminder(reminder: ReminderEntity): Int =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReminderEntity.handle(_connection, reminder)
  }

  public override fun getReminders(userId: String): Flow<List<ReminderEntity>> {
    val _sql: String = "SELECT * FROM reminders WHERE userId = ? AND deletedAt IS NULL ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("reminders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readReminders(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getReminderByUuid(uuid: String, userId: String): ReminderEntity? {
    val _sql: String = "SELECT * FROM reminders WHERE userId = ? AND uuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, uuid)
        __readReminders(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncCount(userId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM reminders WHERE userId = ? AND syncStatus != 'SYNCED'"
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

  public override suspend fun getPendingSyncReminders(userId: String): List<ReminderEntity> {
    val _sql: String = "SELECT * FROM reminders WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readReminders(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun adoptOrphanReminders(userId: String): Int {
    val _sql: String =
        "UPDATE reminders SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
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

  private fun __readReminders(_stmt: SQLiteStatement): List<ReminderEntity> {
    val _cId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _cUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _cUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _cClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
    val _cClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
    val _cLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
    val _cLoanUuid: Int = getColumnIndexOrThrow(_stmt, "loanUuid")
    val _cTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _cMessage: Int = getColumnIndexOrThrow(_stmt, "message")
    val _cRemindAt: Int = getColumnIndexOrThrow(_stmt, "remindAt")
    val _cIsDone: Int = getColumnIndexOrThrow(_stmt, "isDone")
    val _cCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _cUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _cDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _cSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _result: MutableList<ReminderEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(ReminderEntity(
          _stmt.getText(_cId),
          _stmt.getText(_cUserId),
          _stmt.getText(_cUuid),
          if (_stmt.isNull(_cClientId)) null else _stmt.getText(_cClientId),
          if (_stmt.isNull(_cClientUuid)) null else _stmt.getText(_cClientUuid),
          if (_stmt.isNull(_cLoanId)) null else _stmt.getText(_cLoanId),
          if (_stmt.isNull(_cLoanUuid)) null else _stmt.getText(_cLoanUuid),
          _stmt.getText(_cTitle),
          if (_stmt.isNull(_cMessage)) null else _stmt.getText(_cMessage),
          _stmt.getLong(_cRemindAt),
          _stmt.getLong(_cIsDone) != 0L,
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
