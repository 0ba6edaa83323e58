/*
 * Shows a licence text in a plain, untitled dialog whose title, body and OK button come from a
 * generated view binding; the text is fixed when the dialog is built and applied in onCreate.
 */
package jp.pririrex.shakocho

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import jp.pririrex.shakocho.databinding.LicenseDialogBinding

/**
 * The top screen's licence notice: the title and the content given, closed by OK.
 */
class LicenseDialog(
    context: Context,
    private val title: String,
    private val content: String,
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature is requested before setContentView, since a window feature cannot
        // be requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = LicenseDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Set after the content, so the dialog spans the full width and is only as tall as its
        // text.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.customDialogTitle.text = title
        binding.customDialogMain.text = content
        binding.customDialogOk.setOnClickListener { dismiss() }
    }
}
