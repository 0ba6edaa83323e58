/*
 * Checks the wheel editor, the wheel library and the image editor round trip against a drawn
 * 300×200 photo whose regions are known. wheelPhoto writes that photo to the app's files,
 * markWheel drags the editor's guide onto the disc, makeWheel presses OK and returns the result
 * intent, and decode reads the produced image back through its URI. The assertions then tell
 * regions apart by which colour a pixel is near. Activities that the code under test would start
 * are read as intents and launched by hand, and their results are fed back with receiveResult.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WheelTest {

    /**
     * The photo's three colours; pixels are classed by which of these they are near.
     */
    private val rim = Color.rgb(30, 60, 200)
    private val ground = Color.rgb(150, 150, 150)

    private val valve = Color.WHITE

    /** A photo of a wheel: a blue disc of radius 60 at (200, 110) on grey, a white valve right. */
    private fun wheelPhoto(): Uri {
        // The disc spans x 140..260 and y 50..170. The valve spans x 225..245, so it sits inside
        // the disc's right side.
        val bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(ground)
        canvas.drawCircle(200f, 110f, 60f, Paint().apply { color = rim })
        canvas.drawCircle(235f, 110f, 10f, Paint().apply { color = valve })
        val file = File(RuntimeEnvironment.getApplication().filesDir, "wheel.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** The wheel editor on the wheel photo, its guide moved onto the disc and sized to it. */
    private fun markWheel(edit: WheelEditActivity) {
        val view = edit.findViewById<WheelEditView>(R.id.wheelEditView)
        // Only the bitmap's size matters here. The test treats rect as where a 300×200 image is
        // laid out in the view, so k turns photo pixels into view pixels.
        val rect = ImageUtil.returnOpticalRectForView(Bitmap.createBitmap(300, 200, Bitmap.Config.ALPHA_8), view, 0f)
        val k = rect.width() / 300
        val cx = rect.centerX()
        val cy = rect.centerY()
        // The guide is taken to start at the image centre, photo (150, 100), with a radius of a
        // third of the short side. The second drag grabs its right edge after the move and pulls
        // it to x 260, so its radius becomes 60, matching the disc.
        val radius = rect.height() / 3
        drag(view, cx, cy, rect.left + 200 * k, rect.top + 110 * k)
        drag(view, rect.left + 200 * k + radius, rect.top + 110 * k, rect.left + 260 * k, rect.top + 110 * k)
    }

    /** OK in the wheel editor, and the wheel it hands back. */
    private fun makeWheel(edit: WheelEditActivity): Intent {
        edit.findViewById<View>(R.id.wheel_edit_btn_4th).performClick()
        // The result is read only once the activity is finishing, which is when it has been set.
        waitUntil("the new wheel") { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        return shadowOf(edit).resultIntent
    }

    private fun decode(uri: String): Bitmap =
        RuntimeEnvironment.getApplication().contentResolver.openInputStream(Uri.parse(uri))!!.use { BitmapFactory.decodeStream(it) }

    @Test
    fun wheelEditorCutsTheMarkedWheelRound() {
        val edit = launch(WheelEditActivity::class.java, Intent().putExtra("pickedImageUri", wheelPhoto().toString())).get()
        // Opening the editor first starts a help screen on its fifth page.
        assertEquals(HelpActivity.HELP_IMAGE_5, shadowOf(edit).nextStartedActivity.getIntExtra(HelpActivity.EXTRA_IMAGE_ID, 0))
        markWheel(edit)
        val wheel = decode(makeWheel(edit).getStringExtra("NEW_WHEEL")!!)
        // The output is 500 px across for a 120 px disc, so 200 px right of centre is about 48
        // photo px out: past the valve, still rim. Both corners lie outside the circle and are
        // transparent.
        assertEquals(500, wheel.width)
        assertEquals(500, wheel.height)
        assertTrue(near(rim, wheel.getPixel(250, 250), 10))
        assertTrue(near(rim, wheel.getPixel(250 + 200, 250), 10))
        assertEquals(0, Color.alpha(wheel.getPixel(5, 5)))
        assertEquals(0, Color.alpha(wheel.getPixel(494, 494)))
    }

    @Test
    fun resetPutsTheGuideBackOnThePhotoCentre() {
        val edit = launch(WheelEditActivity::class.java, Intent().putExtra("pickedImageUri", wheelPhoto().toString())).get()
        markWheel(edit)
        edit.findViewById<View>(R.id.wheel_edit_btn_3rd).performClick()
        // the reset guide, at the centre with a third of the short side, holds grey and blue
        val wheel = decode(makeWheel(edit).getStringExtra("NEW_WHEEL")!!)
        assertTrue(near(ground, wheel.getPixel(60, 250), 10))
        assertTrue(near(rim, wheel.getPixel(440, 250), 10))
    }

    @Test
    fun editedWheelPhotoComesBackToTheWheelEditor() {
        val edit = launch(WheelEditActivity::class.java, Intent().putExtra("pickedImageUri", wheelPhoto().toString())).get()
        // This drops the help screen started on open, so the next request read is the image
        // editor's.
        shadowOf(edit).clearNextStartedActivities()
        edit.findViewById<View>(R.id.wheel_edit_btn_2nd).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        val editor = launch(ImageEditActivity::class.java, request.intent).get()
        waitUntil("the wheel photo in the editor") { editor.imageEditView.width > 0 && near(ground, snapshot(editor.imageEditView).getPixel(editor.imageEditView.width / 2, editor.imageEditView.height / 2 - 40)) }
        editor.findViewById<View>(R.id.btn_3rd).performClick()
        editor.findViewById<View>(R.id.horizontalBtn).performClick()
        editor.findViewById<View>(R.id.btn_4th).performClick()
        editor.findViewById<View>(R.id.btn_4th).performClick()
        // The image editor's result is handed back to the wheel editor as the answer to its
        // request.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        val view = edit.findViewById<WheelEditView>(R.id.wheelEditView)
        val rect = ImageUtil.returnOpticalRectForView(Bitmap.createBitmap(300, 200, Bitmap.Config.ALPHA_8), view, 0f)
        val k = rect.width() / 300
        // mirrored: the disc is now left of the centre
        waitUntil("the mirrored photo") { near(rim, snapshot(view).getPixel((rect.left + 100 * k).toInt(), (rect.top + 150 * k).toInt()), 30) }
        assertTrue(near(ground, snapshot(view).getPixel((rect.left + 250 * k).toInt(), (rect.top + 150 * k).toInt()), 30))
    }

    private fun library(fromTop: Boolean) = launch(WheelActivity::class.java, Intent().putExtra("fromTopFlg", fromTop)).get()

    private fun list(library: WheelActivity) = library.findViewById<RecyclerView>(R.id.wheelList)

    /**
     * RecyclerView only binds holders for laid-out positions, so the list scrolls and idles before
     * the holder is looked up.
     */
    private fun item(library: WheelActivity, position: Int): View {
        val list = list(library)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Add: a photo picked, the wheel made from it in the wheel editor. */
    private fun addOwnWheel(library: WheelActivity) {
        // With nothing selected, this button starts a photo pick. The picked photo's URI then
        // leads the library to request the wheel editor.
        library.findViewById<View>(R.id.wheelSelectBtn01).performClick()
        val pick = shadowOf(library).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(library).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(wheelPhoto()))
        val make = shadowOf(library).nextStartedActivityForResult
        val edit = launch(WheelEditActivity::class.java, make.intent).get()
        markWheel(edit)
        shadowOf(library).receiveResult(make.intent, Activity.RESULT_OK, makeWheel(edit))
        idle()
    }

    @Test
    fun ownWheelIsStoredListedFirstKeptAndRemovedAfterAsking() {
        val top = launch(TopActivity::class.java).get()
        top.findViewById<View>(R.id.topWheelBtn).performClick()
        val open = shadowOf(top).nextStartedActivity
        assertTrue(open.getBooleanExtra("fromTopFlg", false))
        var library = launch(WheelActivity::class.java, open).get()
        // The list holds 24 preset wheels before any of the user's own are added.
        assertEquals(24, list(library).adapter!!.itemCount)

        addOwnWheel(library)
        assertEquals(25, list(library).adapter!!.itemCount)

        // kept: a new visit lists it first, marked as the user's own
        library = library(true)
        assertEquals(25, list(library).adapter!!.itemCount)
        val first = item(library, 0)
        // Only the user's own wheel shows the wheelOriginalIndex mark. The preset at position 1
        // keeps it hidden.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.wheelOriginalIndex).visibility)
        assertEquals(View.GONE, item(library, 1).findViewById<View>(R.id.wheelOriginalIndex).visibility)
        val shown = snapshot(first.findViewById(R.id.itemImageView))
        assertTrue(near(rim, shown.getPixel(shown.width / 2, shown.height / 2), 10))

        first.performClick()
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.wheelSelectPreviewIV).visibility)
        // With the user's own wheel selected, the same button asks before removing it. The
        // negative answer keeps all 25.
        library.findViewById<View>(R.id.wheelSelectBtn01).performClick()
        var dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(library.getString(R.string.confirm_remove_wheel), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(25, list(library).adapter!!.itemCount)
        library.findViewById<View>(R.id.wheelSelectBtn01).performClick()
        dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(24, list(library).adapter!!.itemCount)
        // Removal deletes the stored file too, and a fresh visit still lists 24 wheels.
        assertTrue(library.fileList().none { it.startsWith("wheel_") })
        assertEquals(24, list(library(true)).adapter!!.itemCount)
    }

    @Test
    fun mirroredWheelIsSelectedForTheCarScreen() {
        val library = library(false)
        addOwnWheel(library)
        item(library, 0).performClick()
        library.findViewById<View>(R.id.wheelMirrorBtn).performClick()
        val preview = snapshot(library.findViewById(R.id.wheelSelectPreviewIV))
        library.findViewById<View>(R.id.wheelSelectBtn01).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        val wheel = decode(shadowOf(library).resultIntent.getStringExtra(MainActivity.SELECTED_WHEEL)!!)
        // the valve, right of the centre in the photo, is on the left
        assertTrue(near(valve, wheel.getPixel(104, 250), 30))
        assertTrue(near(rim, wheel.getPixel(396, 250), 30))
        // 292/1000 is 146/500, the valve's offset scaled to the preview's width.
        assertTrue(near(valve, preview.getPixel(preview.width / 2 - preview.width * 292 / 1000, preview.height / 2), 60))
    }

    @Test
    fun presetOffersNoRemovalAndCloseGoesBackToTheList() {
        val library = library(true)
        item(library, 3).performClick()
        // A preset wheel cannot be removed, so that button is hidden.
        assertEquals(View.INVISIBLE, library.findViewById<View>(R.id.wheelSelectBtn01).visibility)
        // The first close leaves the preview and returns to the list. The second close finishes
        // the activity.
        library.findViewById<View>(R.id.wheelSelectBtnClose).performClick()
        assertEquals(View.VISIBLE, list(library).visibility)
        assertFalse(library.isFinishing)
        library.findViewById<View>(R.id.wheelSelectBtnClose).performClick()
        assertTrue(library.isFinishing)
    }
}
