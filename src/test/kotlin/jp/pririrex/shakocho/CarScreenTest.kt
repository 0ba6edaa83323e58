/*
 * Robolectric tests, with native graphics so drawn pixels can be read back, that drive the car
 * screen as a user would: launching MainActivity with a picked photo, marking the body and tires,
 * then lowering the body, fitting wheels, saving and stepping back. Points on the photo are
 * written in photo pixels and mapped to view pixels through photoRect, and results are checked by
 * sampling the rendered view or the saved JPEG for known colours within a tolerance. markCar
 * brings a screen into shakocho mode, which the wheel, save and back tests need first. Other
 * screens are reached by launching the intents the tested screen starts.
 */
package jp.pririrex.shakocho

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarScreenTest {

    /**
     * Every test's car screen starts from here, with the photo's URI string under pickedImageUri,
     * as the top screen sends it.
     */
    private fun carScreen(): MainActivity = launch(MainActivity::class.java,
        Intent().putExtra("pickedImageUri", carPhoto().toString())).get()

    private fun MainActivity.button(id: Int): View = findViewById(id)

    /** Where the photo shows in the car view, and view pixels per photo pixel. */
    private fun photoRect(main: MainActivity): Pair<RectF, Float> {
        // Zero left inset; k is view pixels per photo pixel, e.g. a photo 400 px wide drawn 1000
        // px wide gives 2.5, so photo x 200 maps to rect.left + 500.
        val rect = ImageUtil.returnOpticalRectForView(main.mainCarImage, main.mainCarView, 0f)
        return rect to rect.width() / main.mainCarImage.width
    }

    /** Body level on the body's bottom edge, NEXT, the tire guides onto the tires, OK. */
    private fun markCar(main: MainActivity) {
        val view = main.mainCarView
        val (rect, k) = photoRect(main)
        // The body's bottom edge, at photo y 175, in view pixels.
        val bodyBottom = rect.top + 175f * k
        // The body-level marker is grabbed at this x and dragged from the photo's vertical middle
        // down to the body's bottom.
        val markerX = view.width * 0.045f * 3
        drag(view, markerX, rect.centerY(), markerX, bodyBottom)
        main.button(R.id.btn_4th).performClick()
        // After NEXT, the two tire guides start a quarter and three quarters across the photo at
        // body-bottom height and are dragged onto the tire centres.
        val tireY = rect.top + TIRE_Y * k
        val guides = floatArrayOf(rect.left + rect.width() / 4, rect.left + rect.width() * 3 / 4)
        for (i in 0..1) drag(view, guides[i], bodyBottom, rect.left + TIRE_X[i] * k, tireY)
        // The size marker is grabbed an eighth of the photo width right of the front tire and
        // dropped one tire radius right of its centre, sizing the circle to the tire.
        val sizeMarker = rect.left + TIRE_X[0] * k + rect.width() / 8
        drag(view, sizeMarker, tireY, rect.left + (TIRE_X[0] + TIRE_R) * k, tireY)
        main.button(R.id.btn_4th).performClick()
        // The test waits for the overlay mode and for the slider to be added before going on.
        waitUntil("the overlay") { view.drawMode == MainCarView.MODE_SHAKOCHO }
        waitUntil("the slider") { main.findViewById<RelativeLayout>(R.id.sliderContainer).childCount == 1 }
    }

    private fun slider(main: MainActivity): View = main.findViewById<RelativeLayout>(R.id.sliderContainer).getChildAt(0)

    @Test
    fun pickedPhotoOpensCarScreenAtBodyLevel() {
        val top = launch(TopActivity::class.java).get()
        top.findViewById<View>(R.id.topNextBtn).performClick()
        val pick = shadowOf(top).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(top).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(carPhoto()))
        val next = shadowOf(top).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = launch(MainActivity::class.java, next).get()
        assertEquals(MainCarView.MODE_BODY_LEVEL, main.mainCarView.drawMode)
        val (rect, k) = photoRect(main)
        val shown = snapshot(main.mainCarView)
        // Sampled at photo points known to be body and tire, mapped with k.
        assertTrue(near(BODY, shown.getPixel((rect.left + 200 * k).toInt(), (rect.top + 110 * k).toInt())))
        assertTrue(near(TIRE, shown.getPixel((rect.left + TIRE_X[1] * k).toInt(), (rect.top + TIRE_Y * k).toInt())))

        // a picked photo that can't be read closes the screen at once
        assertTrue(launch(MainActivity::class.java, Intent().putExtra("pickedImageUri", unreadablePhoto().toString())).get().isFinishing)
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land") // a phone held sideways: the photo sits mid-view
    fun loweredCarIsSavedAsJpegAndSaveComesBackAfterTwoSeconds() {
        val main = carScreen()
        markCar(main)
        val (rect, k) = photoRect(main)
        val slider = slider(main)
        // the slider's bottom end lowers the body by half the tire radius
        drag(slider, slider.width / 2f, slider.height / 2f, slider.width / 2f, slider.height.toFloat())
        // The save writes through MediaStore; the shadow resolver hands this stream to whoever
        // writes the image URI ending in 1, so the JPEG bytes land here.
        val jpeg = ByteArrayOutputStream()
        shadowOf(main.contentResolver).registerOutputStream(
            Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg)
        val save = main.button(R.id.btn_4th)
        save.performClick()
        // The save button is disabled as soon as the save starts.
        assertFalse(save.isClickable)
        // The save completes asynchronously, so the test waits for bytes before reading the toast.
        waitUntil("the save") { jpeg.size() > 0 }
        assertEquals(main.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast())

        val saved = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size())
        val lowered = TIRE_R / 2 // in photo pixels
        assertEquals(PHOTO_W.toFloat(), saved.width.toFloat(), 2f)
        // The saved picture is shorter than the photo by the lowering plus one row, within 2 px;
        // e.g. a 40 px tire radius lowers by 20, giving PHOTO_H - 21.
        assertEquals(PHOTO_H - lowered - 1, saved.height.toFloat(), 2f)
        // the body keeps its place in the picture, the tires and the road rise by the lowering
        assertTrue(near(BODY, saved.getPixel(200, 120)))
        assertTrue(near(TIRE, saved.getPixel(TIRE_X[0].toInt(), (TIRE_Y - lowered).toInt())))
        // Four pixels below the raised tire's bottom should be road, checked with a looser
        // tolerance of 50.
        assertTrue(near(ROAD, saved.getPixel(TIRE_X[0].toInt(), (TIRE_Y + TIRE_R - lowered + 4).toInt()), 50))
        // the wheel arch that the lowering opens beside the rear tire is shaded, as on the screen
        assertTrue(near(Color.BLACK, saved.getPixel((TIRE_X[1] + TIRE_R - 2).toInt(), TIRE_Y.toInt() - 1), 50))

        // Still disabled after the file is written; only 2000 ms of idle time makes it clickable
        // again.
        assertFalse(save.isClickable)
        idle(2000)
        assertTrue(save.isClickable)
    }

    @Test
    fun wheelFromLibraryIsDrawnOnBothTiresAdjustedAndSizedUp() {
        val main = carScreen()
        markCar(main)
        val view = main.mainCarView
        val rect = photoRect(main).first
        // The adjust button, btn_7th, is not clickable while no wheel is on.
        main.button(R.id.btn_5th).performClick()
        idle(500)
        assertEquals(View.VISIBLE, main.button(R.id.btn_6th).visibility)
        assertFalse(main.button(R.id.btn_7th).isClickable)
        main.button(R.id.btn_6th).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        // The library is asked for with fromTopFlg false, which gives its preview a select button.
        assertFalse(request.intent.getBooleanExtra("fromTopFlg", true))

        val library = launch(WheelActivity::class.java, request.intent).get()
        val list = library.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.wheelList)
        // With no own wheels saved, position 0 is the preset wheel00, which is why that drawable's
        // centre colour is followed below.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        library.findViewById<View>(R.id.wheelSelectBtn01).performClick()
        val result = shadowOf(library).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(library).resultCode)
        // The library's result is handed back to the car screen as if it had returned by itself.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()

        val preset = BitmapFactory.decodeResource(main.resources, R.drawable.wheel00)
        val wheelColour = preset.getPixel(preset.width / 2, preset.height / 2)
        // a wheel 0.75 the size of each tire
        for (tire in 0..1) assertEquals(TIRE_R * 0.75f, wheelReach(main, tire, wheelColour), 1.5f)
        assertTrue(main.button(R.id.btn_7th).isClickable)

        // adjust: the front wheel to 0.6 of its size, then the rear one to 0.8, so that 1.5 times
        // either still fits its tire; the zoomed wheel sits in the view's centre, its size marker
        // at its right edge
        main.button(R.id.btn_7th).performClick()
        assertEquals(MainCarView.MODE_WHEEL_ADJUST, view.drawMode)
        val cx = view.width / 2f
        val cy = view.height / 2f
        // The zoomed wheel's radius in view pixels; dragging its size marker from that edge to 0.6
        // of it shrinks the front wheel to 0.6.
        val zoomed = rect.height() / 2.4f
        drag(view, cx + zoomed, cy, cx + zoomed * 0.6f, cy)
        main.button(R.id.btn_4th).performClick()
        // After the front wheel, OK leads on to the rear one instead of ending the adjustment.
        assertEquals(MainActivity.TAG_ADJUST_OK, main.button(R.id.btn_4th).tag)
        drag(view, cx + zoomed, cy, cx + zoomed * 0.8f, cy)
        main.button(R.id.btn_4th).performClick()
        assertEquals(MainCarView.MODE_SHAKOCHO, view.drawMode)
        val front = wheelReach(main, 0, wheelColour)
        val rear = wheelReach(main, 1, wheelColour)
        // Only the ratio is checked: 0.6 / 0.8 = 0.75, within 0.05.
        assertEquals(0.6f / 0.8f, front / rear, 0.05f)

        // back from inch-up restores the adjusted sizes; back from adjust returns to the car height
        idle(500)
        main.button(R.id.btn_8th).performClick()
        assertEquals(MainCarView.MODE_WHEEL_INCHIUP, view.drawMode)
        idle(500)
        val seek = main.findViewById<SeekBar>(R.id.sizeSeekBar)
        // Dragged past the left end, the bar's low end gives half the adjusted size.
        drag(seek, seek.width / 2f, seek.height / 2f, -50f, seek.height / 2f)
        assertEquals(rear / 2, wheelReach(main, 1, wheelColour), 1.5f)
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainCarView.MODE_SHAKOCHO, view.drawMode)
        assertEquals(front, wheelReach(main, 0, wheelColour), 1f)
        assertEquals(rear, wheelReach(main, 1, wheelColour), 1f)
        idle(500)
        main.button(R.id.btn_7th).performClick()
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainCarView.MODE_SHAKOCHO, view.drawMode)
        assertEquals(MainActivity.TAG_SAVE, main.button(R.id.btn_4th).tag)

        // inch-up: the seek bar's end makes each wheel 1.5 times its adjusted size, and stays
        idle(500)
        main.button(R.id.btn_8th).performClick()
        idle(500)
        drag(seek, seek.width / 2f, seek.height / 2f, seek.width.toFloat() + 50, seek.height / 2f)
        // Past the right end the bar sits at its maximum, 360, which gives 1.5 times the adjusted
        // size.
        assertEquals(360, seek.progress)
        main.button(R.id.btn_4th).performClick()
        assertEquals(MainCarView.MODE_SHAKOCHO, view.drawMode)
        // After OK the bar reads 180, its middle, while the wheels keep the 1.5 times size.
        assertEquals(180, seek.progress)
        assertEquals(front * 1.5f, wheelReach(main, 0, wheelColour), 1.5f)
        assertEquals(rear * 1.5f, wheelReach(main, 1, wheelColour), 1.5f)

        // one press of the wheel button takes the wheels off
        idle(500)
        main.button(R.id.btn_5th).performClick()
        // Zero means the tire's centre pixel no longer has the wheel's colour.
        assertEquals(0f, wheelReach(main, 0, wheelColour))
    }

    /** How far, in photo pixels, the wheel's colour reaches right of a tire's centre. */
    private fun wheelReach(main: MainActivity, tire: Int, colour: Int): Float {
        // Counts view pixels from the tire's centre along its centre row while each stays within
        // 20 of colour, then divides by k; e.g. 30 matching pixels at k = 2 give 15 photo pixels,
        // and a first pixel of another colour gives 0.
        val (rect, k) = photoRect(main)
        val shown = snapshot(main.mainCarView)
        val x = rect.left + TIRE_X[tire] * k
        val y = (rect.top + TIRE_Y * k).toInt()
        var reach = 0
        while (near(colour, shown.getPixel((x + reach).toInt(), y), 20)) reach++
        return reach / k
    }

    @Test
    fun backStepsThroughTheModesAndAsksAtBodyLevel() {
        // From shakocho mode each back goes one step: tire position with the slider removed and OK
        // on the button, then body level with NEXT, then a confirmation dialog whose cancel keeps
        // the screen and whose confirm finishes it.
        val main = carScreen()
        markCar(main)
        val view = main.mainCarView
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainCarView.MODE_TIRE_POSITION, view.drawMode)
        assertEquals(0, main.findViewById<RelativeLayout>(R.id.sliderContainer).childCount)
        assertEquals(MainActivity.TAG_OK, main.button(R.id.btn_4th).tag)
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(MainCarView.MODE_BODY_LEVEL, view.drawMode)
        assertEquals(MainActivity.TAG_NEXT, main.button(R.id.btn_4th).tag)
        main.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.confirm_remove), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun helpOpensByItselfOncePerKeyAndATapClosesIt() {
        val main = carScreen()
        // The first visit opens help page 2 by itself, and the first NEXT opens page 3.
        val help = shadowOf(main).nextStartedActivity
        assertEquals(HelpActivity.HELP_IMAGE_2, help.getIntExtra(HelpActivity.EXTRA_IMAGE_ID, 0))
        main.button(R.id.btn_4th).performClick()
        assertEquals(HelpActivity.HELP_IMAGE_3, shadowOf(main).nextStartedActivity.getIntExtra(HelpActivity.EXTRA_IMAGE_ID, 0))

        // the next visit opens no help by itself, the help button still does
        val again = carScreen()
        assertNull(shadowOf(again).nextStartedActivity)
        again.button(R.id.btn_1st).performClick()
        assertEquals(HelpActivity.HELP_IMAGE_2, shadowOf(again).nextStartedActivity.getIntExtra(HelpActivity.EXTRA_IMAGE_ID, 0))

        // The started help intent launches the page itself; a pixel of help_page02 must match the
        // image's centre within 5, and a tap on the image finishes the page.
        val page = launch(HelpActivity::class.java, help).get()
        val image = page.findViewById<ImageView>(R.id.helpImageView)
        val expected = BitmapFactory.decodeResource(page.resources, R.drawable.help_page02)
        assertTrue(near(expected.getPixel(10, 10), snapshot(image).getPixel(image.width / 2, image.height / 2), 5))
        image.performClick()
        assertTrue(page.isFinishing)
    }
}
