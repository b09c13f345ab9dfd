/*
 * The pay-statement import's two entry points for the earnings screen: the opt-in flag read each
 * time a file is picked, and the read of the picked image, which runs on-device OCR (OcrReader)
 * and hands the recognized lines to PayParser.
 */
package com.solvefen.mileage.ui.earn

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.solvefen.mileage.domain.PayParseResult
import com.solvefen.mileage.domain.PayParser
import com.solvefen.mileage.ocr.OcrReader
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Switches of the pay-statement import, kept in the app's private preferences. */
object ImportFeatures {
    private const val PREFS = "import_features"
    private const val KEY_DIRECT_IMPORT = "direct_import_opt_in"

    /** Whether the user opted in to importing straight from a delivery app's screen; off unless set. */
    fun directImportOptIn(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_DIRECT_IMPORT, false)
}

/**
 * Reads the image at [uri] and parses its text into pay candidates. A file that does not open as
 * an image, or an image whose text cannot be recognized, is a failure whose message the screen
 * shows.
 */
suspend fun parsePayStatement(context: Context, uri: Uri): Result<PayParseResult> {
    val bitmap = try {
        withContext(Dispatchers.IO) {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
    } catch (e: IOException) {
        null
    } ?: return Result.failure(IOException("Couldn't open that file as an image."))
    val ocr = OcrReader.read(bitmap) ?: return Result.failure(IllegalStateException("Couldn't read any text in that image."))
    return Result.success(PayParser.parse(ocr.texts()))
}
