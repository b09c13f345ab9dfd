package com.solvefen.mileage.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID

/** Writes/reads images under app-private storage (filesDir/photos). */
class PhotoStore(context: Context) {

    /**
     * Directory is created once per instance; mkdirs is harmless if it already exists.
     */
    private val dir = File(context.filesDir, "photos").apply { mkdirs() }

    /** Saves a bitmap as JPEG and returns the generated file name. */
    @Throws(FileNotFoundException::class)
    fun save(bitmap: Bitmap): String {
        // A random UUID keeps names unique, so saves never overwrite each other.
        val name = "img_${UUID.randomUUID()}.jpg"
        FileOutputStream(File(dir, name)).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        }
        return name
    }

    /** Loads a saved photo, or null if missing. */
    fun load(name: String): Bitmap? {
        val file = File(dir, name)
        // A missing file yields null; an undecodable one also yields null from decodeFile.
        if (!file.exists()) return null
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    fun delete(name: String) {
        // Result of delete is ignored, so a missing file is not an error.
        File(dir, name).delete()
    }
}
