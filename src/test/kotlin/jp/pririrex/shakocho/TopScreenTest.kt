/*
 * Drives the top screen under Robolectric: the info button's licence dialog, the intent the help
 * button starts, and the banner's retry cycle. The banner test relies on AdView answering every
 * loadAd with a failure posted to the main thread, so each request leaves one failure log line.
 */
package jp.pririrex.shakocho

import android.app.Dialog
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopScreenTest {

    @Test
    fun infoShowsTheLicenceAndOkClosesIt() {
        val top = launch(TopActivity::class.java).get()
        top.findViewById<View>(R.id.infoBtn).performClick()
        idle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LicenseDialog)
        assertTrue(dialog.isShowing)
        assertEquals(top.getString(R.string.licence_title), dialog.findViewById<TextView>(R.id.custom_dialog_title).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.custom_dialog_main).text.isNotEmpty())
        dialog.findViewById<View>(R.id.custom_dialog_ok).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun helpShowsTheFirstPage() {
        val top = launch(TopActivity::class.java).get()
        top.findViewById<View>(R.id.topHelpBtn).performClick()
        // nextStartedActivity returns the intent the click fired, without starting HelpActivity.
        val help = shadowOf(top).nextStartedActivity
        assertEquals(HelpActivity::class.java.name, help.component!!.className)
        assertEquals(HelpActivity.HELP_IMAGE_1, help.getIntExtra(HelpActivity.EXTRA_IMAGE_ID, 0))
    }

    /**
     * Counts the failure lines logged under the AdView tag, one per failed banner request.
     */
    private fun bannerRequests() = ShadowLog.getLogsForTag("AdView").count { it.msg.startsWith("広告ロード失敗") }

    @Test
    fun failedBannerIsAskedForThreeTimesMoreTwoSecondsApartThenNoMore() {
        // Log lines from earlier work would inflate the count, so they are cleared before launch.
        ShadowLog.clear()
        launch(TopActivity::class.java)
        // The expected counts trace the schedule: one request on launch, still one at 1900 ms, a
        // second at 2000, four by 6000, then none in ten more seconds, with the limit message
        // logged once.
        assertEquals(1, bannerRequests())
        idle(1900)
        assertEquals(1, bannerRequests())
        idle(100)
        assertEquals(2, bannerRequests())
        idle(4000)
        assertEquals(4, bannerRequests())
        idle(10_000)
        assertEquals(4, bannerRequests())
        assertEquals(1, ShadowLog.getLogsForTag("AdView").count { it.msg == "リトライ上限到達、広告表示中止" })
    }
}
