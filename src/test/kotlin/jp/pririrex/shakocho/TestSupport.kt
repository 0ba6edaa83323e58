package jp.pririrex.shakocho

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Colours of the test photo: a red car body on a pale sky, two dark tires, grey road. */
val SKY = Color.rgb(200, 220, 255)
val BODY = Color.rgb(200, 30, 30)
val TIRE = Color.rgb(20, 20, 20)
val ROAD = Color.rgb(120, 120, 120)

/** Photo size and where its tires are, in photo pixels. */
const val PHOTO_W = 400
const val PHOTO_H = 240
const val TIRE_Y = 170f
const val TIRE_R = 35f
val TIRE_X = floatArrayOf(110f, 290f)

/** A car photo written as a JPEG file, and its URI, as a gallery pick would give it. */
fun carPhoto(name: String = "car.jpg"): Uri {
    val bmp = Bitmap.createBitmap(PHOTO_W, PHOTO_H, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    canvas.drawColor(SKY)
    val paint = Paint()
    paint.color = ROAD
    canvas.drawRect(0f, 200f, PHOTO_W.toFloat(), PHOTO_H.toFloat(), paint)
    paint.color = BODY
    canvas.drawRect(30f, 80f, 370f, 175f, paint)
    paint.color = TIRE
    for (x in TIRE_X) canvas.drawCircle(x, TIRE_Y, TIRE_R, paint)
    val file = File(RuntimeEnvironment.getApplication().filesDir, name)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    return Uri.fromFile(file)
}

/** The URI of a photo that isn't there, so it can't be read. */
fun unreadablePhoto(): Uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, "gone.jpg"))

/** Runs what is due on the main thread, advancing the clock by [millis]. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    if (millis > 0) looper.idleFor(java.time.Duration.ofMillis(millis)) else looper.idle()
}

/** Waits for work that the screens do on their own threads, running the main thread meanwhile. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
        idle(20)
    }
}

/**
 * Starts a screen as Android does, up to the window focus that the screens lay out on. A screen
 * that finishes while it starts gets no focus.
 */
fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
    // FileProvider keeps each authority's folders in a static cache, from an earlier test's app
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    val controller = Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup()
    idle()
    if (!controller.get().isFinishing) controller.windowFocusChanged(true)
    idle()
    return controller
}

/** A finger going down at one point, moving to another and lifting. */
fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
    for (i in 1..4) {
        val f = i / 4f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
            fromX + (toX - fromX) * f, fromY + (toY - fromY) * f, 0))
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0))
    idle()
}

/** What the view shows, drawn into a bitmap. */
fun snapshot(view: View): Bitmap {
    val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bmp))
    return bmp
}

/** Whether two colours are within [tolerance] on each channel. */
fun near(expected: Int, actual: Int, tolerance: Int = 40): Boolean =
    Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance &&
        Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance &&
        Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance
