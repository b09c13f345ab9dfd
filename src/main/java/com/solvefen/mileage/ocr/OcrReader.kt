/*
 * Runs ML Kit Latin text recognition off the main thread and flattens its blocks into trimmed,
 * non-empty OcrLine entries inside an OcrResult, returning null on any exception.
 */
package com.solvefen.mileage.ocr

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

/** On-device text recognition via ML Kit. Collects lines with confidence. */
object OcrReader {

    private val client: TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.Builder().build())
    }

    /**
     * Rotation 0 treats the bitmap as already upright.
     */
    suspend fun read(bitmap: Bitmap): OcrResult? = read(InputImage.fromBitmap(bitmap, 0))

    suspend fun read(image: InputImage): OcrResult? = withContext(Dispatchers.Default) {
        try {
            val text = client.process(image).await()
            // A line's confidence is its weakest symbol's, or null when it has no symbols.
            val lines = text.textBlocks.flatMap { block ->
                block.lines.map { line ->
                    val conf = line.elements.flatMap { it.symbols }
                        .map { it.confidence }
                        .minOrNull()
                    OcrLine(line.text.trim(), conf)
                }
            }
            // Filtering runs after trimming, so whitespace-only lines are dropped.
            OcrResult(lines.filter { it.text.isNotEmpty() })
        } catch (e: Exception) {
            null
        }
    }
}
