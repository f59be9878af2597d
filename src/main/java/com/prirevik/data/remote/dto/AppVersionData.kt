/*
 * Holds the version details read from the version endpoint: newest build code and name, lowest
 * supported code, the APK URL with an optional SHA-256 digest, release notes, a force flag and a
 * publication time, each mapped from a snake_case key.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AppVersionData(
    @SerializedName("latest_version_code") val latestVersionCode: Int,
    @SerializedName("latest_version_name") val latestVersionName: String,
    @SerializedName("minimum_supported_version_code") val minimumSupportedVersionCode: Int = 1,
    @SerializedName("apk_url") val apkUrl: String,
    @SerializedName("apk_sha256") val apkSha256: String? = null,
    @SerializedName("release_notes") val releaseNotes: List<String> = emptyList(),
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("published_at") val publishedAt: String? = null
)
