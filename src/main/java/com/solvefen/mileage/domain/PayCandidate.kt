package com.solvefen.mileage.domain

/**
 * One detected amount with a suggested field and score, awaiting user confirmation.
 */
data class PayCandidate(
    val value: Double,
    val suggested: PayField,
    val score: Float,
    val line: String,   // source line, shown in review so the user can judge
)
