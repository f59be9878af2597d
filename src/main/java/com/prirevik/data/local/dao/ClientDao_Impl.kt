/*
 * Maps ClientEntity objects to and from the clients table through Room's statement API. Both write
 * adapters share one binder, so insert and update columns stay in the same positions, and every
 * SELECT goes through one reader that finds columns by name. Flow queries are re-run whenever the
 * clients table is written, the id and uuid lookups block the caller, and the sync queries
 * suspend. SyncStatus is stored as its constant name, and the sync SQL compares against those same
 * literals.
 */
package com.prirevik.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of ClientDao on the clients table. The insert and update adapters are built once
 * in init; each query prepares its own statement and closes it in finally. Lists hold live clients
 * only (deletedAt IS NULL), ordered by name.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ClientDao_Impl(
  __db: RoomDatabase,
) : ClientDao {
  private val __db: RoomDatabase

  /**
   * Built once and reused for every insert; INSERT OR ABORT makes a constraint violation, such as
   * a repeated unique key, throw instead of replacing the existing row.
   */
  private val __insertAdapterOfClientEntity: EntityInsertAdapter<ClientEntity>

  /**
   * Update matched on id; the count of rows it changes is what updateClient returns.
   */
  private val __updateAdapterOfClientEntity: EntityDeleteOrUpdateAdapter<ClientEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfClientEntity = object : EntityInsertAdapter<ClientEntity>() {
      // These fourteen columns are filled by position in __bindClient, so reordering either side
      // puts every later value into the wrong column.
      public override fun createQuery(): String = "INSERT OR ABORT INTO `clients` (`id`,`userId`,`uuid`,`name`,`phone`,`address`,`documentId`,`reference`,`notes`,`isActive`,`createdAt`,`updatedAt`,`deletedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        __bindClient(statement, entity)
      }
    }
    this.__updateAdapterOfClientEntity = object : EntityDeleteOrUpdateAdapter<ClientEntity>() {
      public override fun createQuery(): String = "UPDATE OR ABORT `clients` SET `id` = ?,`userId` = ?,`uuid` = ?,`name` = ?,`phone` = ?,`address` = ?,`documentId` = ?,`reference` = ?,`notes` = ?,`isActive` = ?,`createdAt` = ?,`updatedAt` = ?,`deletedAt` = ?,`syncStatus` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        __bindClient(statement, entity)
        // The SET values fill slots 1 to 14, so the WHERE id takes slot 15; id is also rewritten
        // with its own value, so the row keeps its key.
        statement.bindText(15, entity.id)
      }
    }
  }

  /**
   * Binds the fourteen shared values in column order; absent text fields and deletedAt become SQL
   * NULL, which is what the deletedAt IS NULL filters below test for.
   */
  private fun __bindClient(statement: SQLiteStatement, entity: ClientEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.userId)
    statement.bindText(3, entity.uuid)
    statement.bindText(4, entity.name)
    if (entity.phone == null) statement.bindNull(5) else statement.bindText(5, entity.phone)
    if (entity.address == null) statement.bindNull(6) else statement.bindText(6, entity.address)
    if (entity.documentId == null) statement.bindNull(7) else statement.bindText(7, entity.documentId)
    if (entity.reference == null) statement.bindNull(8) else statement.bindText(8, entity.reference)
    if (entity.notes == null) statement.bindNull(9) else statement.bindText(9, entity.notes)
    // Stored as 1 or 0 to match the isActive = 1 filters; __readClients turns any nonzero value
    // back into true.
    statement.bindLong(10, if (entity.isActive) 1L else 0L)
    statement.bindLong(11, entity.createdAt)
    statement.bindLong(12, entity.updatedAt)
    if (entity.deletedAt == null) statement.bindNull(13) else statement.bindLong(13, entity.deletedAt)
    // The stored text must equal the 'SYNCED' and 'PENDING_UPDATE' literals used in the SQL below,
    // or rows fall out of the sync queries.
    statement.bindText(14, __SyncStatus_enumToString(entity.syncStatus))
  }

  /**
   * Runs as a write inside a transaction and returns SQLite's rowid for the new row, not the text
   * id.
   */
  public override suspend fun insertClient(client: ClientEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfClientEntity.insertAndReturnId(_connection, client)
  }

  /**
   * Returns 1 when a row with client.id existed and 0 when none did.
   */
  public override suspend fun updateClient(client: ClientEntity): Int = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfClientEntity.handle(_connection, client)
  }

  /**
   * Room emits a fresh list after every write to clients; soft-deleted clients are left out, but
   * inactive ones stay in.
   */
  public override fun getAllClients(userId: String): Flow<List<ClientEntity>> {
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND deletedAt IS NULL ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("clients")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readClients(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllActiveClients(userId: String): Flow<List<ClientEntity>> {
    // Adds isActive = 1 to the getAllClients filter, so a deactivated but undeleted client is
    // hidden only here.
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND isActive = 1 AND deletedAt IS NULL ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("clients")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readClients(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Blocks the caller until the read ends; there is no deletedAt filter, so a soft-deleted client
   * is still returned, and null means no row matched.
   */
  public override fun getClientById(id: String, userId: String): ClientEntity? {
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND id = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, id)
        __readClients(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getClientByUuid(uuid: String, userId: String): ClientEntity? {
    // The userId clause keeps a uuid that belongs to another user from matching.
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND uuid = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, uuid)
        __readClients(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches the text anywhere in the name or phone of active, live clients; an empty query matches
   * all of them.
   */
  public override fun searchClients(query: String, userId: String): Flow<List<ClientEntity>> {
    // The query is bound twice, once per LIKE; for query 'an', a client named 'Ana' matches on
    // name even with a NULL phone, because only one side of the OR needs to hold. LIKE here
    // ignores case for ASCII letters.
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND (name LIKE '%' || ? || '%' OR phone LIKE '%' || ? || '%') AND isActive = 1 AND deletedAt IS NULL ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("clients")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.bindText(2, query)
        _stmt.bindText(3, query)
        __readClients(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingSyncCount(userId: String): Int {
    // Counts every non-SYNCED row, soft-deleted ones included; COUNT(*) always yields one row, so
    // the 0 branch only covers a failed step.
    val _sql: String = "SELECT COUNT(*) FROM clients WHERE userId = ? AND syncStatus != 'SYNCED'"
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

  public override suspend fun getPendingSyncClients(userId: String): List<ClientEntity> {
    // Deleted and inactive rows are included, and with no ORDER BY the rows come back in no fixed
    // order.
    val _sql: String = "SELECT * FROM clients WHERE userId = ? AND syncStatus != 'SYNCED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        __readClients(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives rows whose userId is the empty string to userId, in one transaction. SYNCED rows become
   * PENDING_UPDATE so that getPendingSyncClients picks them up, and every other status is kept.
   * With one SYNCED and two PENDING_CREATE such rows, all three move and the result is 3.
   */
  public override suspend fun adoptOrphanClients(userId: String): Int {
    val _sql: String =
        "UPDATE clients SET userId = ?, syncStatus = CASE WHEN syncStatus = 'SYNCED' THEN 'PENDING_UPDATE' ELSE syncStatus END WHERE userId = ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, userId)
        _stmt.step()
        // Reads the changed-row count of the last statement on this same connection, so it must
        // come after step and inside this block.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds each column index by name once, before the loop; getColumnIndexOrThrow throws if a
   * column is missing from SELECT *. A query with no rows gives an empty list.
   */
  private fun __readClients(_stmt: SQLiteStatement): List<ClientEntity> {
    val _cId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _cUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _cUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
    val _cName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _cPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
    val _cAddress: Int = getColumnIndexOrThrow(_stmt, "address")
    val _cDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
    val _cReference: Int = getColumnIndexOrThrow(_stmt, "reference")
    val _cNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
    val _cIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
    val _cCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _cUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
    val _cDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
    val _cSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
    val _result: MutableList<ClientEntity> = mutableListOf()
    while (_stmt.step()) {
      _result.add(ClientEntity(
          _stmt.getText(_cId),
          _stmt.getText(_cUserId),
          _stmt.getText(_cUuid),
          _stmt.getText(_cName),
          if (_stmt.isNull(_cPhone)) null else _stmt.getText(_cPhone),
          if (_stmt.isNull(_cAddress)) null else _stmt.getText(_cAddress),
          if (_stmt.isNull(_cDocumentId)) null else _stmt.getText(_cDocumentId),
          if (_stmt.isNull(_cReference)) null else _stmt.getText(_cReference),
          if (_stmt.isNull(_cNotes)) null else _stmt.getText(_cNotes),
          _stmt.getLong(_cIsActive) != 0L,
          _stmt.getLong(_cCreatedAt),
          _stmt.getLong(_cUpdatedAt),
          if (_stmt.isNull(_cDeletedAt)) null else _stmt.getLong(_cDeletedAt),
          __SyncStatus_stringToEnum(_stmt.getText(_cSyncStatus))))
    }
    return _result
  }

  /**
   * The when is exhaustive, so a new SyncStatus constant fails to compile until it is mapped here
   * and in __SyncStatus_stringToEnum.
   */
  private fun __SyncStatus_enumToString(_value: SyncStatus): String = when (_value) {
    SyncStatus.SYNCED -> "SYNCED"
    SyncStatus.PENDING_CREATE -> "PENDING_CREATE"
    SyncStatus.PENDING_UPDATE -> "PENDING_UPDATE"
    SyncStatus.PENDING_DELETE -> "PENDING_DELETE"
    SyncStatus.CONFLICT -> "CONFLICT"
  }

  /**
   * Text other than the five names throws, so one bad row fails the whole list or Flow emission.
   */
  private fun __SyncStatus_stringToEnum(_value: String): SyncStatus = when (_value) {
    "SYNCED" -> SyncStatus.SYNCED
    "PENDING_CREATE" -> SyncStatus.PENDING_CREATE
    "PENDING_UPDATE" -> SyncStatus.PENDING_UPDATE
    "PENDING_DELETE" -> SyncStatus.PENDING_DELETE
    "CONFLICT" -> SyncStatus.CONFLICT
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because SyncStatus is converted by the two private mappers, not by a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
