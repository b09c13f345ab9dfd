package com.solvefen.mileage.ui.fuel

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** Copies a picked photo into a cache temp file and returns the file. */
private suspend fun copyPhotoToTemp(context: Context, uri: Uri): File {
    // The file lives in the cache directory, so the system may reclaim it later.
    val tmp = File.createTempFile("import", ".jpg", context.cacheDir)
    // A null stream fails before any copy, leaving the empty temp file behind.
    val input = context.contentResolver.openInputStream(uri)
        ?: throw IllegalStateException("Could not open that photo")
    input.use { stream ->
        FileOutputStream(tmp).use { output -> stream.copyTo(output) }
    }
    return tmp
}
