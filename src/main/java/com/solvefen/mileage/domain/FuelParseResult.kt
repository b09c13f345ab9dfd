package com.solvefen.mileage.domain

/** Output of FuelParser.parse for the text lines of one receipt. */
data class FuelParseResult(
    val gallons: Double? = null,
    val totalPrice: Double? = null,
    val pricePerGallon: Double? = null,
    val merchant: String? = null,
    val computedThird: Boolean = false,
    val confidence: Float? = null,
    val warnings: List<String> = emptyList(),
)
