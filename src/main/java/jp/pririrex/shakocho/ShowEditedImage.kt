/*
 * Closes the progress dialog and, when the temp image was saved, opens ImageEditActivity for a
 * result, passing a content URI for the file.
 */
package jp.pririrex.shakocho

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlin.jvm.internal.Ref

fun showEditedImage(
    activity: MainActivity,
    success: Ref.BooleanRef,
    listener: MainActivity.BtnClickListener,
    tempFile: File
) {
    // プログレスダイアログを閉じる
    activity.progressDialog.dismiss()

    if (success.element) {
        try {
            // The authority is the package name plus ".fileprovider", which has to match the
            // FileProvider declared for the app.
            val tempImageUri: Uri = FileProvider.getUriForFile(
                listener.context,
                listener.context.packageName + ".fileprovider",
                tempFile
            )
            val intent =
                Intent(listener.context, ImageEditActivity::class.java)
            intent.putExtra("imageUri", tempImageUri.toString())
            // The read and write grants let the receiving activity open the URI.
            intent.flags =
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            activity.startImageEditForResult.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
