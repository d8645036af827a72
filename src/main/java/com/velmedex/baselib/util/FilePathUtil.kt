/*
 * Names a new JPEG file by random UUID in external Pictures/mito, making that folder if needed;
 * null if it can't.
 */
package com.velmedex.baselib.util

import android.os.Environment
import java.io.File
import java.util.UUID

object FilePathUtil {

    fun getCaptureImgFile(): File? {
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/mito")
        if (!dir.isDirectory && !dir.mkdirs()) return null
        return File(dir, "IMG_${UUID.randomUUID()}.jpg")
    }
}
