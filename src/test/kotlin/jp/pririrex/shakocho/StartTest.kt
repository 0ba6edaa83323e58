/*
 * Resolves the launcher intent from the package manager, builds the activity it names and checks
 * that it is TopActivity with its four buttons visible. It then draws the window's decor view into
 * a PNG at the path given by the start.png system property (target/top-screen.png by default) and
 * prints where the file went.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherStartsTopScreenWithItsButtons() {
        val context = RuntimeEnvironment.getApplication()
        // The launcher activity is taken from the manifest rather than named, so this checks that
        // the manifest points at the top screen.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        assertEquals(TopActivity::class.java, activity.javaClass)
        for (id in listOf(R.id.topNextBtn, R.id.topHelpBtn, R.id.topWheelBtn, R.id.infoBtn)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // A relative path resolves against the test's working directory.
        val file = File(System.getProperty("start.png", "target/top-screen.png")).absoluteFile
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: $file")
    }
}
