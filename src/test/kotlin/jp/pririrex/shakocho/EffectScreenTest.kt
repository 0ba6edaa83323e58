/*
 * Drives EffectActivity on the test car photo and checks both its modes and the pixels of the
 * bitmaps MainView03 exposes. Most tests follow the same order: open the screen on the photo URI,
 * pick a body type in the latest dialog, mark the tires with three drags, then run one effect and
 * confirm it with btn_4th. After each step closeHelp dismisses the help overlay if it is showing,
 * so that later clicks reach the buttons. Screen positions come from photo pixels: rect() locates
 * the photo inside the view, and k (the rect's width over PHOTO_W) scales photo distances to
 * screen distances.
 */
package jp.pririrex.shakocho

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Native graphics mode makes drawing and getPixel produce real colours, which every colour
 * assertion here depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w470dp-h320dp-land") // the screen asks for landscape
class EffectScreenTest {

    /**
     * Set by open(). Every test calls it, directly or through openMarked, before using these
     * fields.
     */
    private lateinit var effect: EffectActivity
    private lateinit var view: MainView03

    private fun button(id: Int): View = effect.findViewById(id)

    /**
     * The photo's on-screen rectangle inside the view. The helper takes the heights before the
     * widths, the bitmap's pair first and then the view's pair.
     */
    private fun rect() = ImageUtil.returnOpticalRectForContainter(
        view.returnmainBmp().height.toFloat(), view.returnmainBmp().width.toFloat(), view.height.toFloat(), view.width.toFloat())

    private fun closeHelp() {
        // A click on howToView closes it. The click is sent only while the overlay is attached, so
        // calling this with no help showing just idles.
        if (effect.howToView.parent != null) effect.howToView.performClick()
        idle()
    }

    /** The screen on the car photo, as its explicit intent opens it. */
    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EffectActivity::class.java).setData(carPhoto())
        // launch also gives the window focus, which the screen lays out on, so the view has its
        // size by the time it is read.
        effect = launch(EffectActivity::class.java, intent).get()
        view = effect.findViewById<ViewGroup>(R.id.view_container).getChildAt(0) as MainView03
    }

    private fun chooseBody(button: Int) {
        // The body-type dialog is the latest dialog shown. The button id selects the type: btn1 is
        // a compact and btn2 a sedan.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        idle()
        closeHelp()
    }

    /** NEXT, the tire guides onto the photo's tires, OK: the effects' starting point. */
    private fun markTires() {
        button(R.id.btn_4th).performClick()
        closeHelp()
        val rect = rect()
        // For example, a 400-pixel-wide rect gives k = 1, which puts the tires at rect.left + 110
        // and + 290, at rect.top + 170.
        val k = rect.width() / PHOTO_W
        val y = rect.top + TIRE_Y * k
        val start = floatArrayOf(rect.left + rect.width() / 4, rect.left + rect.width() * 3 / 4)
        // Each guide is dragged from the quarter or three-quarter point at mid-height of the view
        // onto the centre of one tire.
        for (i in 0..1) drag(view, start[i], view.height / 2f, rect.left + TIRE_X[i] * k, y)
        // The third drag runs along the tire's centre line, from width/12 right of the front
        // centre out to TIRE_R photo pixels past it.
        drag(view, rect.left + TIRE_X[0] * k + rect.width() / 12, y, rect.left + (TIRE_X[0] + TIRE_R) * k, y)
        button(R.id.btn_4th).performClick()
        closeHelp()
        // tireR_bmp is private, so it is read by reflection. waitUntil polls it for up to 20
        // seconds while the main thread keeps running.
        val tire = MainView03::class.java.getDeclaredField("tireR_bmp").apply { isAccessible = true }
        waitUntil("the body and tires") { tire.get(view) != null }
    }

    /** A compact's body and the tires marked: where every effect starts. */
    private fun openMarked() {
        open()
        chooseBody(R.id.btn1)
        markTires()
    }

    /**
     * Float coordinates are truncated toward zero to whole pixels.
     */
    private fun pixel(bmp: Bitmap, x: Float, y: Float) = bmp.getPixel(x.toInt(), y.toInt())

    @Test
    fun bodyTypeSetsTheGuideThatCutsTheBodyOut() {
        open()
        assertEquals(MainView03.MODE_SELECT_NOTHING, view.returnMode())
        chooseBody(R.id.btn2) // SEDAN: a guide 0.3 as high as wide
        assertEquals(MainView03.MODE_BODY_POSITION, view.returnMode())
        val rect = rect()
        // The guide is 0.7 of the rect's width wide and 0.3 of that tall, so for a 400-wide rect
        // its half-height is 400 × 0.7 × 0.3 / 2 = 42.
        val guideHalf = rect.width() * 0.7f * 0.3f / 2
        val shown = snapshot(view)
        // just inside the guide the body shows through it; just above it, plain sky
        assertFalse(near(BODY, pixel(shown, rect.centerX(), rect.centerY() - guideHalf + 3), 30))
        assertTrue(near(SKY, pixel(shown, rect.centerX(), rect.centerY() - guideHalf - 3), 10))
        markTires()
        // the body inside the guide is kept, the sky above it is not
        val body = view.bodyBmp
        // (200, 130) lies inside the drawn body (30..370 by 80..175), so it is opaque. (200, 10)
        // is sky, so it is transparent.
        assertEquals(255, Color.alpha(body.getPixel(200, 130)))
        assertEquals(0, Color.alpha(body.getPixel(200, 10)))
    }

    @Test
    fun leavingTheBodyChoiceClosesTheScreen() {
        open()
        // Cancelling the body dialog, rather than picking a type, finishes the activity.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertTrue(effect.isFinishing)

        // a photo that can't be read closes the screen at once
        val intent = Intent(RuntimeEnvironment.getApplication(), EffectActivity::class.java).setData(unreadablePhoto())
        // launch skips window focus for a screen that is already finishing, so this returns
        // without waiting on layout.
        assertTrue(launch(EffectActivity::class.java, intent).get().isFinishing)
    }

    @Test
    fun editCutsRotatesAndMirrorsThePhoto() {
        open()
        chooseBody(R.id.btn1)
        button(R.id.btn_1st).performClick() // EDIT
        assertEquals(MainView03.MODE_EDIT_IMAGE, view.returnMode())
        button(R.id.btn_1st).performClick() // cut: corners at 1/6 and 5/6
        val rect = rect()
        // This moves the lower-right corner from 5/6 to 4/6 of the width and leaves its height
        // alone. The cut keeps 1/6..4/6 by 1/6..5/6, which is 200 × 160 of the 400 × 240 photo.
        drag(view, rect.left + rect.width() * 5 / 6, rect.top + rect.height() * 5 / 6, rect.centerX() + rect.width() / 6, rect.top + rect.height() * 5 / 6)
        button(R.id.btn_4th).performClick()
        assertEquals(MainView03.MODE_EDIT_IMAGE, view.returnMode())
        assertEquals(PHOTO_W / 2f, view.returnmainBmp().width.toFloat(), 3f)
        assertEquals(PHOTO_H * 2 / 3f, view.returnmainBmp().height.toFloat(), 3f)

        button(R.id.btn_3rd).performClick() // mirror left-right and upside down
        val mirror = effect.findViewById<ViewGroup>(R.id.btn_container3)
        // Both mirrors are applied, left-right and then upside down.
        mirror.getChildAt(0).performClick()
        mirror.getChildAt(1).performClick()
        button(R.id.btn_4th).performClick()
        val flipped = view.returnmainBmp()
        // the cut's front tire, at (43, 130) of 200x160, is now at (156, 29)
        assertTrue(near(TIRE, flipped.getPixel(156, 29)))
        // (43, 29) comes from (156, 130) of the cut, which is photo x ≈ 223 between the tires:
        // body red.
        assertTrue(near(BODY, flipped.getPixel(43, 29)))

        button(R.id.btn_2nd).performClick() // rotate: the bar's 270 is a quarter turn
        val seek = effect.findViewById<ViewGroup>(R.id.btn_container2).getChildAt(1) as SeekBar
        seek.progress = 270
        button(R.id.btn_4th).performClick()
        val rotated = view.returnmainBmp()
        // A quarter turn reshapes the picture to the view's proportions, within 2%.
        assertEquals(view.width.toFloat() / view.height, rotated.width.toFloat() / rotated.height, 0.02f)

        button(R.id.btn_4th).performClick() // leaving the edit asks for the body type again
        assertEquals(MainView03.MODE_SELECT_NOTHING, view.returnMode())
        // The new body dialog must be showing as well as created.
        assertTrue(ShadowDialog.getLatestDialog() is BodySelectDialog && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun limousineStretchesTheGapBetweenTheMarkedTires() {
        openMarked()
        button(R.id.btn_1st).performClick()
        closeHelp()
        assertEquals(MainView03.MODE_EFFECT_LIMOUSINE, view.returnMode())
        val seek = effect.findViewById<SeekBar>(R.id.limousineseek)
        // Dragging past the bar's right end clamps the progress at its maximum of 100.
        drag(seek, seek.width / 2f, seek.height / 2f, seek.width + 50f, seek.height / 2f)
        assertEquals(100, seek.progress)
        button(R.id.btn_4th).performClick()
        assertEquals(MainView03.MODE_EFFECT_NOTHING, view.returnMode())
        // the gap between the tires' inner edges, 290-35 - (110+35) = 110, grows by half
        val stretched = view.baseBmp
        // 110 / 2 = 55 added, giving a width of 455 within 4 pixels; the height is untouched.
        assertEquals(PHOTO_W + 55f, stretched.width.toFloat(), 4f)
        assertEquals(PHOTO_H, stretched.height)
        // The rear tire moves right by the 55 added pixels, and at y 100 above it the body is
        // still red.
        assertTrue(near(TIRE, stretched.getPixel((TIRE_X[1] + 55).toInt(), TIRE_Y.toInt())))
        assertTrue(near(BODY, stretched.getPixel((TIRE_X[1] + 55).toInt(), 100)))
    }

    @Test
    fun speedBlurGrowsFromLowToHigh() {
        openMarked()
        button(R.id.btn_2nd).performClick()
        closeHelp()
        assertEquals(MainView03.MODE_EFFECT_SPEED, view.returnMode())
        // Child 0 is taken as LOW and child 2 as HIGH. Checking a button re-renders bluredBaseBmp
        // at once.
        val group = effect.findViewById<RadioGroup>(R.id.radiogroup)
        // sky 40 pixels left of the front tire: the LOW streak doesn't reach the tire, HIGH does
        (group.getChildAt(0) as RadioButton).isChecked = true
        // (35, 190) sits below the body (which ends at y 175) and 40 pixels left of the tire's
        // edge at x 75.
        val low = view.bluredBaseBmp.getPixel(35, 190)
        (group.getChildAt(2) as RadioButton).isChecked = true
        val high = view.bluredBaseBmp.getPixel(35, 190)
        assertTrue(near(SKY, low, 10))
        // The dark tire smeared in by HIGH drops red by more than 30 from the sky's value.
        assertTrue(Color.red(high) < Color.red(low) - 30)
        button(R.id.btn_4th).performClick()
        assertEquals(MainView03.MODE_EFFECT_NOTHING, view.returnMode())
        // Confirming writes exactly the HIGH blur into baseBmp.
        assertEquals(high, view.baseBmp.getPixel(35, 190))
    }

    /** A user's drag of a colour bar to [fraction] of its length. */
    private fun slide(seek: SeekBar, fraction: Float) {
        // The target x is found inside the padded track, so fraction 0 lands on the left end and 1
        // on the right end.
        val x = seek.paddingLeft + (seek.width - seek.paddingLeft - seek.paddingRight) * fraction
        drag(seek, seek.width / 2f, seek.height / 2f, x, seek.height / 2f)
    }

    @Test
    fun colourChangesTheBodyThenTheBackground() {
        openMarked()
        button(R.id.btn_3rd).performClick()
        closeHelp()
        assertEquals(MainView03.MODE_EFFECT_COLOR, view.returnMode())
        // hue half a turn on the body: red becomes cyan, the sky stays
        slide(effect.findViewById(R.id.hue_seek), 1f)
        // Switches the colour target from the body to the background before the saturation drag.
        button(R.id.body_base_change).performClick()
        // saturation to none on the background: the sky turns grey, the body stays
        slide(effect.findViewById(R.id.satuation_seek), 0f)
        button(R.id.btn_4th).performClick()
        assertEquals(MainView03.MODE_EFFECT_NOTHING, view.returnMode())
        val result = view.returnBitmapForSave()
        val body = result.getPixel(200, 130)
        // Cyan shows as green and blue both above red.
        assertTrue(Color.green(body) > Color.red(body) && Color.blue(body) > Color.red(body))
        val sky = result.getPixel(200, 20)
        // Sky is 200 red against 255 blue; with no saturation those two fall within 8 of each
        // other.
        assertTrue(Math.abs(Color.red(sky) - Color.blue(sky)) < 8)
    }

    private fun save(name: String) {
        button(R.id.btn_4th).performClick()
        // The save button opens a dialog whose message asks for a name and whose view is the
        // name's EditText.
        val ask = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(effect.getString(R.string.input_name), shadowOf(ask).message)
        (shadowOf(ask).view as EditText).setText(name)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun saveWritesTheJpegUnderTheAppFolderAndRecordsIt() {
        // a device with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Environment.getExternalStorageDirectory().mkdirs()
        openMarked()
        save("my car")
        // The path is the storage root's path, then the app's directory string, then the typed
        // name plus ".jpeg".
        val file = File(Environment.getExternalStorageDirectory().path + effect.getString(R.string.directory), "my car.jpeg")
        assertTrue(file.exists())
        val saved = BitmapFactory.decodeFile(file.path)
        // The file is saved at the photo's own size, not the view's.
        assertEquals(PHOTO_W, saved.width)
        assertEquals(PHOTO_H, saved.height)
        assertTrue(near(BODY, saved.getPixel(200, 130)))
        // Exactly one MediaStore insert must happen, and it must point at the saved file's path.
        val record = shadowOf(effect.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, record.uri)
        assertEquals(file.path, record.contentValues.getAsString(MediaStore.Images.Media.DATA))
        // Advances the main clock a full second before reading the toast.
        idle(1000)
        assertEquals(effect.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveWithoutStorageSaysSo() {
        openMarked()
        // Storage is removed only after opening, so the save is the only step that sees it
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        save("none")
        assertEquals(effect.getString(R.string.SD_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(effect.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun helpOverlayShowsOverTheButtonsAndATapClosesIt() {
        open()
        chooseBody(R.id.btn1)
        button(R.id.btn_5th).performClick()
        val help = effect.findViewById<ViewGroup>(R.id.help_container)
        // Help is the first child of help_container, and while it shows btn_4th is not clickable.
        assertEquals(effect.howToView, help.getChildAt(0))
        assertFalse(button(R.id.btn_4th).isClickable)
        effect.howToView.performClick()
        assertEquals(0, help.childCount)
        assertTrue(button(R.id.btn_4th).isClickable)

        // in cut, help closes on the buttons that cut locked still locked
        button(R.id.btn_1st).performClick() // EDIT
        button(R.id.btn_1st).performClick() // cut
        button(R.id.btn_5th).performClick()
        effect.howToView.performClick()
        // btn_2nd, locked by cut, stays locked after help closes, while btn_4th is unlocked again.
        assertFalse(button(R.id.btn_2nd).isClickable)
        assertTrue(button(R.id.btn_4th).isClickable)
    }

    @Test
    fun plateDialogClosesOrOpensTheStorePageElseTheBrowser() {
        open()
        var plate = PlateDialog(effect, 300f, 200f)
        plate.show()
        plate.findViewById<View>(R.id.close).performClick()
        assertFalse(plate.isShowing)
        // Closing the dialog starts no activity.
        assertNull(shadowOf(effect).nextStartedActivity)

        // no store app: the browser page opens
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.pririrex.myplate"))
        // Only the browser intent gets a resolver, so only that URI can be opened.
        shadowOf(effect.packageManager).addResolveInfoForIntent(browser, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // With activity checks on, startActivity throws ActivityNotFoundException for any intent
        // that has no resolver, so the store-app intent fails and the dialog falls back to the
        // browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        plate = PlateDialog(effect, 300f, 200f)
        plate.show()
        plate.findViewById<View>(R.id.download).performClick()
        assertFalse(plate.isShowing)
        assertEquals(browser.data, shadowOf(effect).nextStartedActivity.data)
    }
}
