/*
 * Shows a modal dialog with a caller-supplied message in the dialog_progress layout. newInstance
 * stores the message in the fragment arguments under "message" and onCreateDialog reads it back,
 * so the fragment must be created through newInstance or requireArguments throws.
 */
package jp.pririrex.shakocho

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class MyProgressDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 引数を取得
        val message = requireArguments().getString("message")

        // ダイアログを作成
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        // A null parent is passed because the AlertDialog supplies the container for this view.
        val v: View = inflater.inflate(R.layout.dialog_progress, null)
        v.findViewById<TextView>(R.id.progress_message).text = message
        builder.setView(v)
        return builder.create()
    }

    companion object {
        fun newInstance(message: String): MyProgressDialog {
            val fragment = MyProgressDialog()
            val args = Bundle()
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }
}
