/*
 * Waits 300 ms, then writes the main car image to a JPEG in the cache directory on the IO
 * dispatcher. It then hands the result to showEditedImage on the main thread. The two steps share
 * the file path and a BooleanRef that saveTempImage sets and showEditedImage reads.
 */
package jp.pririrex.shakocho

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun runTempImageFlow(
    listener: MainActivity.BtnClickListener,
    activity: MainActivity
) {
    delay(300)

    val tempFile = File(listener.context.cacheDir, "temp_image.jpg")
    val success = Ref.BooleanRef()
    withContext(Dispatchers.IO) {
        saveTempImage(
            activity = activity,
            tempFile = tempFile,
            success = success
        )
    }

    withContext(Dispatchers.Main) {
        showEditedImage(
            activity = activity,
            success = success,
            listener = listener,
            tempFile = tempFile
        )
    }

}
