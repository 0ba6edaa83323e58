/*
 * Tests ImageEditActivity on the test car photo, both on its own and as MainActivity's editor.
 * editor() launches the activity and waits until the centre of the drawn view is body red, meaning
 * the photo has loaded. finish() presses btn_4th twice and decodes the URI the result intent
 * carries. Each test applies one edit (crop, rotate or vertical mirror) and checks the returned
 * bitmap's size and colours. Other tests cover an unreadable URI, which cancels, and the round
 * trip back to MainActivity.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditTest {

    private fun editor(intent: Intent): ImageEditActivity {
        val edit = launch(ImageEditActivity::class.java, intent).get()
        val view = edit.imageEditView
        // The editor loads its photo off the main thread, so this polls the view's drawn centre
        // until it shows body red.
        waitUntil("the photo in the editor") { near(BODY, snapshot(view).getPixel(view.width / 2, view.height / 2)) }
        return edit
    }

    private fun editor(uri: Uri) = editor(Intent().putExtra("imageUri", uri.toString()))

    /** OK, then FINISH: the edited photo as the editor hands it back. */
    private fun finish(edit: ImageEditActivity): Bitmap {
        edit.findViewById<View>(R.id.btn_4th).performClick()
        edit.findViewById<View>(R.id.btn_4th).performClick()
        val result = shadowOf(edit).resultIntent
        val uri = Uri.parse(result.getStringExtra("imageUri"))
        // The result is read through the content resolver, and the copy gives an ARGB_8888 bitmap
        // whose pixels can be read.
        return ImageDecoder.decodeBitmap(ImageDecoder.createSource(RuntimeEnvironment.getApplication().contentResolver, uri))
            .copy(Bitmap.Config.ARGB_8888, false)
    }

    @Test
    fun croppedPhotoComesBackToTheCarScreen() {
        val main = launch(MainActivity::class.java, Intent().putExtra("pickedImageUri", carPhoto().toString())).get()
        // Drops anything started during setup, so the next started activity is the editor.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.btn_2nd).performClick()
        // The editor is started asynchronously, so this polls until a started-for-result request
        // appears.
        waitUntil("the editor to open") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ImageEditActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getStringExtra("imageUri")!!.startsWith("content://jp.pririrex.shakocho.fileprovider/"))

        val edit = editor(request.intent)
        val view = edit.imageEditView
        edit.findViewById<View>(R.id.btn_1st).performClick()
        assertEquals(ImageEditView.MODE_CROP, view.drawMode)
        // the crop starts at 75% of the photo; its lower right corner goes to the photo's centre
        val rect = ImageUtil.returnOpticalRectForView(main.mainCarImage, view, 0f)
        val k = rect.width() / PHOTO_W
        // The crop's corner starts 0.375 of the rect from the centre and is dragged to the centre.
        // That leaves 0.375 × 400 by 0.375 × 240, which is 150 × 90.
        drag(view, rect.centerX() + rect.width() * 0.375f, rect.centerY() + rect.height() * 0.375f, rect.centerX(), rect.centerY())
        val cropped = finish(edit)
        // The tolerance 3/k converts 3 screen pixels into photo pixels.
        assertEquals(PHOTO_W * 0.375f, cropped.width.toFloat(), 3f / k)
        assertEquals(PHOTO_H * 0.375f, cropped.height.toFloat(), 3f / k)

        // Hands the editor's result intent to MainActivity as its response to the request.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitUntil("the edited photo") { main.mainCarImage.width == cropped.width }
        assertEquals(cropped.height, main.mainCarImage.height)
        // After a new photo arrives, MainActivity moves to body-level mode and tags btn_4th as
        // NEXT.
        assertEquals(MainCarView.MODE_BODY_LEVEL, main.mainCarView.drawMode)
        assertEquals(MainActivity.TAG_NEXT, main.findViewById<View>(R.id.btn_4th).tag)
    }

    @Test
    fun unreadablePhotoClosesTheEditorAsBackDoes() {
        val edit = launch(ImageEditActivity::class.java, Intent().putExtra("imageUri", unreadablePhoto().toString())).get()
        waitUntil("the editor to close") { edit.isFinishing }
        // The editor finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).resultCode)
    }

    @Test
    fun rotationIsBakedInAtTheSeekBarAngle() {
        val edit = editor(carPhoto())
        edit.findViewById<View>(R.id.btn_2nd).performClick()
        val seek = edit.findViewById<SeekBar>(R.id.rotateSeekBar)
        assertEquals(View.VISIBLE, (seek.parent as View).visibility)
        // three quarters along: 270 on the 0..360 bar, a quarter turn clockwise
        drag(seek, seek.width / 2f, seek.height / 2f, seek.paddingLeft + (seek.width - seek.paddingLeft - seek.paddingRight) * 0.75f, seek.height / 2f)
        assertEquals(90f, edit.imageEditView.rotateAngle, 2f)
        val rotated = finish(edit)
        // the picture keeps the photo's area in the view's proportions
        val view = edit.imageEditView
        assertEquals(view.width.toFloat() / view.height, rotated.width.toFloat() / rotated.height, 0.02f)
        // The area stays 400 × 240 = 96000 pixels, within 2%.
        assertEquals((PHOTO_W * PHOTO_H).toFloat(), (rotated.width * rotated.height).toFloat(), PHOTO_W * PHOTO_H * 0.02f)
        // the road, at the photo's bottom, is now on the left; the sky on the right
        val cy = rotated.height / 2
        // The test reads 80 pixels either side of the centre, where road and sky should now lie.
        assertTrue(near(ROAD, rotated.getPixel(rotated.width / 2 - 80, cy)))
        assertTrue(near(SKY, rotated.getPixel(rotated.width / 2 + 80, cy)))
    }

    @Test
    fun verticalMirrorTurnsThePhotoUpsideDown() {
        val edit = editor(carPhoto())
        edit.findViewById<View>(R.id.btn_3rd).performClick()
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.mirrorBtnContainer).visibility)
        edit.findViewById<View>(R.id.vetricalBtn).performClick()
        val flipped = finish(edit)
        assertEquals(PHOTO_W, flipped.width)
        assertEquals(PHOTO_H, flipped.height)
        // Flipping maps y to 239 - y: road (200..239) moves to 0..39, sky at y 29 comes from y
        // 210, and the front tire moves to y 69.
        assertTrue(near(ROAD, flipped.getPixel(200, 10)))
        assertTrue(near(SKY, flipped.getPixel(200, PHOTO_H - 30)))
        assertTrue(near(TIRE, flipped.getPixel(TIRE_X[0].toInt(), (PHOTO_H - 1 - TIRE_Y).toInt())))
    }
}
