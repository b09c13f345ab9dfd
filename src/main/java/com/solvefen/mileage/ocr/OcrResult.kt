package com.solvefen.mileage.ocr

/** One pass of OCR output. */
data class OcrResult(val lines: List<OcrLine>) {
    fun texts(): List<String> = lines.map { it.text }
    /** Lowest per-line confidence (weakest link), or null if unknown. */
    fun minConfidence(): Float? = lines.mapNotNull { it.confidence }.minOrNull()
}
