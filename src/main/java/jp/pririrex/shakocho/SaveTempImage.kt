/*
 * Writes activity.mainCarImage as a quality-100 JPEG to tempFile, replacing any earlier file.
 */
package jp.pririrex.shakocho

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

fun saveTempImage(
    activity: MainActivity,
    tempFile: File,
    success: Ref.BooleanRef
) {
    try {
        if (tempFile.exists()) tempFile.delete()
        FileOutputStream(tempFile).use {
            activity.mainCarImage.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                it
            )
        }
        // success reports whether the file exists afterwards; if anything throws, success is left
        // unchanged and the error is only printed.
        success.element = tempFile.exists()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
