/*
 * Wraps ClientDao so callers work with one user's clients: list and search queries come straight
 * from the DAO as Flows, while single lookups and writes run on the IO dispatcher. Inserts and
 * updates write first and then, only when a Context was given, ask SyncScheduler to sync right
 * away.
 */
package com.prirevik.data.repository

import android.content.Context
import com.prirevik.data.local.dao.ClientDao
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.sync.SyncScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Repositorio para la gestión de clientes
 */
class ClientRepository(
    private val clientDao: ClientDao,
    private val appContext: Context? = null
) {
    
    /**
     * The DAO's Flow is passed on unchanged with no dispatcher switch here, so the collector's
     * context decides where it is collected.
     */
    fun getAllActiveClients(userId: String): Flow<List<ClientEntity>> = 
        clientDao.getAllActiveClients(userId)
    
    fun getAllClients(userId: String): Flow<List<ClientEntity>> = 
        clientDao.getAllClients(userId)
    
    suspend fun getClientById(id: String, userId: String): ClientEntity? = 
        withContext(Dispatchers.IO) {
            clientDao.getClientById(id, userId)
        }
    
    suspend fun getClientByUuid(uuid: String, userId: String): ClientEntity? = 
        withContext(Dispatchers.IO) {
            clientDao.getClientByUuid(uuid, userId)
        }
    
    suspend fun insertClient(client: ClientEntity): Long = 
        withContext(Dispatchers.IO) {
            val id = clientDao.insertClient(client)
            // Sync is requested only after the insert returns, so the new row is already stored.
            // With a null appContext nothing is scheduled and the id is still returned.
            appContext?.let { SyncScheduler.runSyncNow(it) }
            id
        }
    
    suspend fun updateClient(client: ClientEntity): Int = 
        withContext(Dispatchers.IO) {
            val result = clientDao.updateClient(client)
            appContext?.let { SyncScheduler.runSyncNow(it) }
            result
        }
    
    fun searchClients(query: String, userId: String): Flow<List<ClientEntity>> = 
        clientDao.searchClients(query, userId)
}
