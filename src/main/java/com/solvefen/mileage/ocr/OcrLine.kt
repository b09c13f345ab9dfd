package com.solvefen.mileage.ocr

/** One recognized line of text plus its ML Kit confidence, or null if unavailable. */
data class OcrLine(val text: String, val confidence: Float?)
