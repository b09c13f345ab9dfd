package com.solvefen.mileage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import java.io.File

/**
 * A GPS fix [northM] metres north of 40.0, -75.0, taken at [timeMs]; its elapsed time is set too, as
 * ShadowLocationManager's update filter reads it.
 */
fun gpsFix(northM: Double, timeMs: Long, accuracyM: Float = 5f) = Location(LocationManager.GPS_PROVIDER).apply {
    latitude = 40.0 + northM / 111_195.0
    longitude = -75.0
    accuracy = accuracyM
    time = timeMs
    elapsedRealtimeNanos = timeMs * 1_000_000
}

/**
 * A photo the test draws into [file] as a PNG: [lines] large, black on white, as a receipt
 * or a screen shows them.
 */
fun drawnPhoto(file: File, vararg lines: String): File {
    val photo = Bitmap.createBitmap(900, 80 + 90 * lines.size, Bitmap.Config.ARGB_8888)
    Canvas(photo).run {
        drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = 56f; isAntiAlias = true }
        lines.forEachIndexed { i, line -> drawText(line, 40f, 100f + 90f * i, paint) }
    }
    file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
