package com.prirevik

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.prirevik.data.local.AppDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.Shadows.shadowOf

/**
 * The app as the host starts it. Robolectric installs no content provider, so WorkManager is set
 * up here before onCreate, where androidx.startup's InitializationProvider would do it on a
 * device; its test setup runs work when a test meets its constraints. The app talks to the cloud
 * API stub.
 */
class TestCarteraPrirevikApp : CarteraPrirevikApp() {
    override fun onCreate() {
        CloudStub.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        super.onCreate()
    }
}

/**
 * Robolectric keeps one class loader for every test of a class, so the app's process-wide
 * singletons (the database, the session DataStore) are dropped after each test, as a new process
 * would have them.
 */
abstract class AppTest {
    val app: CarteraPrirevikApp get() = ApplicationProvider.getApplicationContext()

    @After
    fun resetProcessSingletons() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val delegate = Class.forName("com.prirevik.data.local.preferences.UserPreferencesRepositoryKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /** Logs in through the app's own repository, against the stub. */
    fun registerAndLogIn(email: String = "ana@example.com", password: String = "clave123") = runBlocking {
        app.authRepository.register("Ana Prestamista", email, password).getOrThrow()
        app.authRepository.getCurrentSession()
    }

    /** Runs the main looper until [done] holds, while background work goes on. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/** The cloud API stand-in in stubs/, started once per test JVM; the app is pointed at it. */
object CloudStub {
    lateinit var process: Process

    fun start(vararg releaseArgs: String): String {
        System.getProperty("cartera.api.url")?.let { return it }
        process = ProcessBuilder(listOf("python3", File("stubs/cloud_api_stub.py").absolutePath, "--port", "0") + releaseArgs)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val url = process.inputStream.bufferedReader().readLine()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        System.setProperty("cartera.api.url", url)
        return url
    }
}
