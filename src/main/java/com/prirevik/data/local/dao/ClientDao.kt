/*
 * Stores and reads client rows, scoping every query to one userId so different users' data never
 * mix. List queries return Room Flows that emit again whenever the clients table changes, and
 * single-row lookups return null when nothing matches. Rows with a nonzero syncStatus form the
 * pending-sync set, and adoptOrphanClients can move rows into that set.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.ClientEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ClientDao {
    /**
     * ABORT makes a key conflict throw instead of replacing the stored row; on success the
     * returned Long is the new SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertClient(client: ClientEntity): Long

    @Update
    suspend fun updateClient(client: ClientEntity): Int

    @Query("SELECT * FROM clients WHERE userId = :userId ORDER BY name ASC")
    fun getAllClients(userId: String): Flow<List<ClientEntity>>

    @Query("SELECT * FROM clients WHERE userId = :userId AND isActive = 1 ORDER BY name ASC")
    fun getAllActiveClients(userId: String): Flow<List<ClientEntity>>

    /**
     * The userId filter means an id that belongs to another user yields null, just like an unknown
     * id.
     */
    @Query("SELECT * FROM clients WHERE userId = :userId AND id = :id LIMIT 1")
    fun getClientById(id: String, userId: String): ClientEntity?

    @Query("SELECT * FROM clients WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    fun getClientByUuid(uuid: String, userId: String): ClientEntity?

    @Query(
        "SELECT * FROM clients WHERE userId = :userId AND " +
        "(name LIKE '%' || :query || '%' OR " +
        "phone LIKE '%' || :query || '%') AND isActive = 1 ORDER BY name ASC"
    )
    /**
     * Wrapping the query in % matches it anywhere in the name or phone. An empty query matches
     * every active client.
     */
    fun searchClients(query: String, userId: String): Flow<List<ClientEntity>>

    @Query("SELECT COUNT(*) FROM clients WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncCount(userId: String): Int

    @Query("SELECT * FROM clients WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncClients(userId: String): List<ClientEntity>

    /**
     * Rows with an empty userId are given to this user and get syncStatus 1, so they then count in
     * getPendingSyncCount and getPendingSyncClients; the result is how many rows changed, 0 when
     * there were none.
     */
    @Query("UPDATE clients SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    suspend fun adoptOrphanClients(userId: String): Int
}
