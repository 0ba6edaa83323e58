package jp.pririrex.shakocho

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random

/**
 * Bitmap and layout helpers that the screens share. Static for the Java screens.
 */
object ImageUtil {

    /** Dark navigation bar behind every screen. */
    @JvmStatic
    fun setNaviBar(activity: Activity) {
        activity.window.navigationBarColor = Color.BLACK
    }

    /** Deletes everything in the app's cache folder: temporary photos and handed-over wheels. */
    @JvmStatic
    fun deleteCache(context: Context) {
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** True once in [chance] calls on average, e.g. 3 gives a one-in-three chance. */
    @JvmStatic
    fun randomTrue(chance: Int): Boolean = Random.nextInt(chance) == 0

    /** A mirrored copy: [vertical] turns it upside down, [horizontal] swaps left and right. */
    @JvmStatic
    fun flipBmp(bmp: Bitmap, vertical: Boolean, horizontal: Boolean): Bitmap {
        val matrix = Matrix().apply { preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f) }
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
    }

    /**
     * Writes the bitmap as a PNG (transparency kept) into the cache folder and returns its
     * FileProvider content URI, which the receiving screen opens.
     */
    @JvmStatic
    fun bitmapToUri(bmp: Bitmap, context: Context): Uri {
        val file = File(context.cacheDir, "bitmap_${System.nanoTime()}.png")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    /** The picture behind [uri] as a mutable bitmap, or null when it can't be read. */
    @JvmStatic
    fun getBitmapFromUri(uri: Uri?, context: Context): Bitmap? =
        uri?.let { getBitmapOrNull(it, context.contentResolver) }

    /** Where [bmp] is drawn to fit the view beside its left cutout inset, centred. */
    @JvmStatic
    fun returnOpticalRectForView(bmp: Bitmap, view: View, leftInset: Float): RectF =
        returnOpticalRectForContainter(bmp.height.toFloat(), bmp.width.toFloat(), view.height.toFloat(), view.width - leftInset)
            .apply { offset(leftInset, 0f) }

    @JvmStatic
    fun returnOpticalRectForContainter(bmp: Bitmap, height: Int, width: Int): RectF =
        returnOpticalRectForContainter(bmp.height.toFloat(), bmp.width.toFloat(), height.toFloat(), width.toFloat())

    /**
     * The largest rect of the bitmap's aspect that fits the container, centred in it. E.g. a
     * 100x50 bitmap in a 400x400 container gives (0, 100, 400, 300).
     */
    @JvmStatic
    fun returnOpticalRectForContainter(bitmapHeight: Float, bitmapWidth: Float, containerHeight: Float, containerWidth: Float): RectF {
        val ratio = min(containerWidth / bitmapWidth, containerHeight / bitmapHeight)
        val w = bitmapWidth * ratio
        val h = bitmapHeight * ratio
        val left = (containerWidth - w) / 2
        val top = (containerHeight - h) / 2
        return RectF(left, top, left + w, top + h)
    }

    @JvmStatic
    fun createMaskedBmp(bmp: Bitmap, mask: Bitmap): Bitmap = createMaskedBmp(bmp, mask, false)

    /**
     * The masks are red on black, the size of [bmp]. With [keepRed] false the red parts are cut
     * away and the black ones kept; with true only the red parts are kept. Soft (blurred) red
     * gives a soft edge.
     */
    @JvmStatic
    fun createMaskedBmp(bmp: Bitmap, mask: Bitmap, keepRed: Boolean): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val pixels = IntArray(w * h)
        val maskPixels = IntArray(w * h)
        // A decoded photo is often a HARDWARE bitmap, whose pixels can only be read from a copy.
        val readable = if (bmp.config == Bitmap.Config.HARDWARE) bmp.copy(Bitmap.Config.ARGB_8888, false) else bmp
        readable.getPixels(pixels, 0, w, 0, 0, w, h)
        mask.getPixels(maskPixels, 0, w, 0, 0, w, h)
        for (i in pixels.indices) {
            val red = Color.red(maskPixels[i])
            val keep = if (keepRed) red else 255 - red
            val alpha = Color.alpha(pixels[i]) * keep / 255
            pixels[i] = (alpha shl 24) or (pixels[i] and 0xffffff)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    /** Only the circle that fits the bitmap stays; the corners become transparent. */
    @JvmStatic
    fun cutCircle(bmp: Bitmap): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val radius = min(w, h) / 2f
        val pixels = IntArray(w * h)
        bmp.getPixels(pixels, 0, w, 0, 0, w, h)
        for (y in 0 until h) for (x in 0 until w) {
            if (hypot(x + 0.5f - w / 2f, y + 0.5f - h / 2f) > radius) pixels[y * w + x] = Color.TRANSPARENT
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }

    /** The hue, 0..360 degrees, of the average colour of the bitmap's visible pixels. */
    @JvmStatic
    fun returnAverageColor(bmp: Bitmap): Int {
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        var r = 0.0
        var g = 0.0
        var b = 0.0
        for (p in pixels) {
            val a = Color.alpha(p)
            r += Color.red(p) * a
            g += Color.green(p) * a
            b += Color.blue(p) * a
        }
        val max = maxOf(r, g, b)
        val delta = max - minOf(r, g, b)
        if (delta == 0.0) return 0
        val hue = when (max) {
            r -> 60 * ((g - b) / delta)
            g -> 60 * ((b - r) / delta + 2)
            else -> 60 * ((r - g) / delta + 4)
        }
        return ((hue + 360) % 360).roundToInt()
    }

    /** The strength of each speed level: the share of the full blur it draws. */
    private fun blurShare(level: Int): Float = when (level) {
        MainView03.BLUR_HIGH -> 1f
        MainView03.BLUR_MID -> 2 / 3f
        else -> 1 / 3f
    }

    /**
     * A spinning tire: each pixel averages the pixels along an arc about the centre, up to 30
     * degrees long at BLUR_HIGH.
     */
    @JvmStatic
    fun returnRadialBlurBmp(bmp: Bitmap, level: Int): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val src = IntArray(w * h)
        bmp.getPixels(src, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        val span = Math.toRadians(30.0 * blurShare(level))
        val steps = 9
        val cx = w / 2f
        val cy = h / 2f
        for (y in 0 until h) for (x in 0 until w) {
            val samples = IntArray(steps) { i ->
                val angle = span * (i / (steps - 1.0) - 0.5)
                val dx = x - cx
                val dy = y - cy
                val sx = (cx + dx * cos(angle) - dy * sin(angle)).roundToInt().coerceIn(0, w - 1)
                val sy = (cy + dx * sin(angle) + dy * cos(angle)).roundToInt().coerceIn(0, h - 1)
                src[sy * w + sx]
            }
            out[y * w + x] = average(samples)
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(out, 0, w, 0, 0, w, h) }
    }

    /**
     * Speed lines: each pixel averages [count] pixels taken [stepX], [stepY] apart behind it, a
     * share of them by [level]. The car drives left, or right when [mirrored], so the streak
     * trails on the other side.
     */
    @JvmStatic
    fun doRadialBlur(bmp: Bitmap, stepX: Int, stepY: Int, count: Int, mirrored: Boolean, level: Int): Bitmap {
        val w = bmp.width
        val h = bmp.height
        val src = IntArray(w * h)
        bmp.getPixels(src, 0, w, 0, 0, w, h)
        val out = IntArray(w * h)
        val n = (count * blurShare(level)).roundToInt().coerceAtLeast(1)
        val direction = if (mirrored) -1 else 1
        for (y in 0 until h) for (x in 0 until w) {
            out[y * w + x] = average(IntArray(n) { i ->
                val sx = (x + direction * stepX * i).coerceIn(0, w - 1)
                val sy = (y + stepY * i).coerceIn(0, h - 1)
                src[sy * w + sx]
            })
        }
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(out, 0, w, 0, 0, w, h) }
    }

    private fun average(colors: IntArray): Int {
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        for (c in colors) {
            a += Color.alpha(c)
            r += Color.red(c)
            g += Color.green(c)
            b += Color.blue(c)
        }
        val n = colors.size
        return Color.argb(a / n, r / n, g / n, b / n)
    }
}

/** Puts a square marker of the given radius around (x, y). */
fun setMarkerPosition(rect: RectF, x: Float, y: Float, radius: Float) {
    rect.set(x - radius, y - radius, x + radius, y + radius)
}

/** Moves the marker to x, keeping its y. */
fun setMarkerPositionX(rect: RectF, x: Float, radius: Float) {
    rect.set(x - radius, rect.top, x + radius, rect.bottom)
}

/** Moves the marker to y, keeping its x. */
fun setMarkerPositionY(rect: RectF, y: Float, radius: Float) {
    rect.set(rect.left, y - radius, rect.right, y + radius)
}

/** Whether (x, y) lies in the circle inscribed in [rect]; [logFlg] logs the test. */
fun isContainInCircle(rect: RectF, x: Float, y: Float, logFlg: Boolean): Boolean {
    val inside = hypot(x - rect.centerX(), y - rect.centerY()) <= rect.width() / 2
    if (logFlg) Log.d("isContainInCircle", "($x, $y) in $rect: $inside")
    return inside
}

/** [rect] enlarged by [ratio] about the centre of the view's area right of [leftInset]. */
fun zoom(rect: RectF, view: View, ratio: Float, leftInset: Float): RectF {
    val cx = leftInset + (view.width - leftInset) / 2
    val cy = view.height / 2f
    return RectF(cx + (rect.left - cx) * ratio, cy + (rect.top - cy) * ratio,
        cx + (rect.right - cx) * ratio, cy + (rect.bottom - cy) * ratio)
}

/** [rect] scaled by [ratio] about its own centre. */
fun scale(rect: RectF, ratio: Float): RectF {
    val halfWidth = rect.width() * ratio / 2
    val halfHeight = rect.height() * ratio / 2
    return RectF(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight)
}

fun centerPoint(rect: RectF): PointF = PointF(rect.centerX(), rect.centerY())

fun shortSide(rect: RectF): Float = min(rect.width(), rect.height())

/** Moves [rect] up or down so that its top is [top], keeping its size. */
fun setTop(rect: RectF, top: Float) {
    rect.offsetTo(rect.left, top)
}

/** Pixels to dp. */
val Int.toDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/** The picture behind [uri] as a mutable ARGB bitmap, or null when it can't be read. */
fun getBitmapOrNull(uri: Uri, contentResolver: ContentResolver): Bitmap? = try {
    contentResolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
            inMutable = true
            inPreferredConfig = Bitmap.Config.ARGB_8888
        })
    }
} catch (e: Exception) {
    Log.w("getBitmapOrNull", "cannot read $uri", e)
    null
}

private const val FADE_MILLIS = 300L

/** Shows the view, fading it in, and makes it clickable. */
fun fadeIn(view: View) = fadeInTo(view, 1f, true)

/** Shows the view at half strength, not clickable: there but not usable yet. */
fun fadeInHalf(view: View) = fadeInTo(view, 0.5f, false)

private fun fadeInTo(view: View, alpha: Float, clickable: Boolean) {
    view.animate().cancel()
    if (view.visibility != View.VISIBLE) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }
    view.isClickable = clickable
    view.animate().alpha(alpha).setDuration(FADE_MILLIS)
}

/** Fades the view out and hides it; it takes no clicks meanwhile. */
fun fadeOut(view: View) {
    view.animate().cancel()
    view.isClickable = false
    view.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction { view.visibility = View.INVISIBLE }
}
