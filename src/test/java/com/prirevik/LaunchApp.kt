package com.prirevik

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start command (README): Robolectric, as the host, boots CarteraPrirevikApp and
 * MainActivity, pointed at the cloud API stub (-Dcartera.api.url, or one it starts), and this
 * prints what the screen shows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        compose.waitForIdle()
        println("Cloud API: " + System.getProperty("cartera.api.url"))
        println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
    }
}
