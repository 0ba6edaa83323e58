/*
 * Inflates nine view-binding classes with the app's theme under Robolectric and checks that each
 * one yields a root. Because a generated binding's inflate binds every named view by id, a layout
 * that lacks one of those views fails this single test.
 */
package jp.pririrex.shakocho

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import jp.pririrex.shakocho.databinding.ActivityHelpBinding
import jp.pririrex.shakocho.databinding.ActivityImageEditBinding
import jp.pririrex.shakocho.databinding.ActivityMainBinding
import jp.pririrex.shakocho.databinding.ActivityTopBinding
import jp.pririrex.shakocho.databinding.ActivityWheelBinding
import jp.pririrex.shakocho.databinding.ActivityWheelEditBinding
import jp.pririrex.shakocho.databinding.DialogProgressBinding
import jp.pririrex.shakocho.databinding.LicenseDialogBinding
import jp.pririrex.shakocho.databinding.WheelItemBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /** Each binding looks up its views by id and type; a missing or mistyped one throws. */
    @Test
    fun everyBoundLayoutHasTheViewsItsBindingNames() {
        // Wrapping the application in AppTheme lets the theme attributes that the layouts
        // reference resolve during inflation.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val bindings: List<(LayoutInflater) -> ViewBinding> = listOf(
            ActivityTopBinding::inflate, ActivityMainBinding::inflate, ActivityHelpBinding::inflate,
            ActivityImageEditBinding::inflate, ActivityWheelBinding::inflate, ActivityWheelEditBinding::inflate,
            DialogProgressBinding::inflate, LicenseDialogBinding::inflate, WheelItemBinding::inflate,
        )
        // Any exception from inflate fails the test; the root check just makes each call count.
        for (inflate in bindings) assertNotNull(inflate(inflater).root)
    }
}
