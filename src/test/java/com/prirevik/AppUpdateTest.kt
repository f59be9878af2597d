/*
 * Tests the in-app update flow end to end against the cloud stub, which this class starts with a
 * release of version code 2 whose file is a temporary APK. The first test grants install
 * permission and checks that the installer intent points at the FileProvider copy in the cache,
 * byte for byte equal to the served file. The second test refuses the permission and expects the
 * unknown-sources settings page. It then changes the served file so the download no longer
 * matches, and expects an error and no cached file.
 */
package com.prirevik

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J18: the update offered by the server is shown, downloaded, checked and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest : AppTest() {
    companion object {
        private val apk: File = File.createTempFile("cartera-update", ".apk").apply { deleteOnExit() }

        @BeforeClass
        @JvmStatic
        fun startStubWithRelease() {
            apk.writeBytes(ByteArray(200_000) { it.toByte() })
            // CloudStub.start returns early when cartera.api.url is already set, so these release
            // arguments take effect only if this class is the first in the JVM to start the stub.
            CloudStub.start("--apk", apk.path, "--version-code", "2", "--version-name", "1.1", "--notes", "Recibos más claros")
        }
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun updateIsDownloadedCheckedAndHandedToTheInstaller() {
        waitForText("Hay una version mas reciente de Cartera Prirevik: 1.1.")
        compose.onNodeWithText("- Recibos más claros").assertExists()
        // This must be set before the click, because the permission decides whether the installer
        // or the settings page is started.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)

        compose.onNodeWithText("Actualizar ahora").performClick()

        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The file name carries the offered version code, 2.
        assertEquals("content://com.prirevik.fileprovider/updates/update-2.apk", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(apk.readBytes(), File(app.cacheDir, "updates/update-2.apk").readBytes())
    }

    @Test
    fun withoutPermissionSettingsOpenAndWrongHashShowsError() {
        waitForText("Actualizar ahora")
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        compose.onNodeWithText("Actualizar ahora").performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.prirevik", settings.data.toString())

        // The dialog holds the hash of the file as it was when offered.
        apk.writeBytes(ByteArray(1_000) { 7 })
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("Actualizar ahora").performClick()
        waitForText("La actualizacion descargada no es valida.")
        assertNull(shadowOf(app).nextStartedActivity)
        // Once the check fails, no copy of the download is left in the cache.
        assertFalse(File(app.cacheDir, "updates/update-2.apk").exists())
    }
}
