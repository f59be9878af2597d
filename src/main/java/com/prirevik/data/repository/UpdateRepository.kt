/*
 * Fetches the server's latest app version on the IO dispatcher and turns a successful, newer reply
 * into an AppUpdateInfo; every other outcome yields null.
 */
package com.prirevik.data.repository

import com.prirevik.data.remote.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateRepository(
    private val apiService: ApiService,
) {
    suspend fun checkForUpdate(currentVersionCode: Int): AppUpdateInfo? = withContext(Dispatchers.IO) {
        // Any thrown exception also ends as null through getOrNull.
        runCatching {
            val response = apiService.appVersion()
            val body = response.body()
            val data = body?.data
            if (!response.isSuccessful || body?.success != true || data == null) return@runCatching null
            // Equal versions count as up to date: latest 5 with current 5 returns null.
            if (data.latestVersionCode <= currentVersionCode) return@runCatching null
            // Required when the server forces it or current is below minimum: current 3, minimum 4
            // is required.
            AppUpdateInfo(
                latestVersionCode = data.latestVersionCode,
                latestVersionName = data.latestVersionName,
                minimumSupportedVersionCode = data.minimumSupportedVersionCode,
                apkUrl = data.apkUrl,
                apkSha256 = data.apkSha256,
                releaseNotes = data.releaseNotes,
                isRequired = data.forceUpdate || currentVersionCode < data.minimumSupportedVersionCode,
            )
        }.getOrNull()
    }
}
