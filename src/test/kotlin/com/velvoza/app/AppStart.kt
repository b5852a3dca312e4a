package com.velvoza.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.FakeFcm
import java.io.File

/**
 * The program's start here: Robolectric hosts MainActivity as a device would. Run with
 * `mvn -B test -Dtest=AppStart` (README); the backend (stubs/) is started on its loopback port
 * first. It prints the screen's visible text and saves a picture of it to target/screen.png.
 * With `-Dgoogle=<email>` it first signs in with Google as that account, taking the browser's part.
 * Firebase's token service is played by [FakeFcm] (stubs/), as in the tests.
 * Not a test: surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = [FakeFcm::class], instrumentedPackages = ["com.google.firebase.messaging"])
class AppStart {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        compose.waitForIdle()
        System.getProperty("google")?.let { account ->
            compose.onNodeWithText(compose.activity.getString(R.string.auth_continue_google)).performClick()
            var page: Intent? = null
            compose.waitUntil(15_000) { page = shadowOf(compose.activity.application).nextStartedActivity; page != null }
            browse(page!!.dataString!!, account)
            // The app then asks the stand-in whether the account has a username: onboarding or the Groups tab follows.
            val next = hasText(compose.activity.getString(R.string.onboarding_subtitle)) or hasText(compose.activity.getString(R.string.tab_groups))
            compose.waitUntil(15_000) { compose.onAllNodes(next).fetchSemanticsNodes().isNotEmpty() }
        }
        val texts = compose.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("SCREEN: " + texts.joinToString(" | "))
        val view = compose.activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN saved target/screen.png")
    }
}
