package com.solvefen.mileage.domain

/** Result of parsing recognized odometer-photo text. */
data class OdoParseResult(
    val valueMi: Double? = null,   // odometer in MILES (converted if km)
    val confidence: Float? = null,
    val warnings: List<String> = emptyList(),
)
