/*
 * Shows one help image, picked by the caller through an intent extra, and closes with a fade when
 * that image is tapped.
 */
package jp.pririrex.shakocho

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

class HelpActivity : AppCompatActivity() {

    companion object{
        /**
         * Intent extra key whose value is a drawable resource id, such as one of the constants
         * below.
         */
        const val EXTRA_IMAGE_ID = "image_id"
        val HELP_IMAGE_1 = R.drawable.help_page01
        val HELP_IMAGE_2 = R.drawable.help_page02
        val HELP_IMAGE_3 = R.drawable.help_page03
        val HELP_IMAGE_4 = R.drawable.help_page04
        val HELP_IMAGE_5 = R.drawable.help_page05
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)
        ImageUtil.setNaviBar(this)

        val helpLayout = findViewById<ImageView>(R.id.helpImageView)
        // A tap anywhere on the image closes the screen.
        helpLayout.setOnClickListener { v -> onHelpLayoutClicked(v) }

        // A missing extra reads as 0, which no resource id uses, so the layout's own image stays.
        intent.getIntExtra(EXTRA_IMAGE_ID, 0).let {
            if (it != 0) {
                helpLayout.setImageResource(it)
            }
        }
    }

    fun onHelpLayoutClicked(view: View) {
        finish()
    }

    /**
     * The fade is set right after super.finish() so that closing through finish, including the tap
     * handler, uses it.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
