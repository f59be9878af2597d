/*
 * Immutable holder for app update details; the data class supplies equality and copy.
 */
package com.prirevik.data.repository

/**
 * Only apkSha256 may be null; every other field must be supplied.
 */
data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minimumSupportedVersionCode: Int,
    val apkUrl: String,
    val apkSha256: String?,
    val releaseNotes: List<String>,
    val isRequired: Boolean
)
