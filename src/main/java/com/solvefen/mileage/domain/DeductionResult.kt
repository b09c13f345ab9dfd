package com.solvefen.mileage.domain

/**
 * estDeduction covers ratedMiles only, so it understates the total when unknownRate is true.
 */
data class DeductionResult(
    val businessMiles: Double,
    val ratedMiles: Double,              // business miles with a known rate
    val estDeduction: Double,
    val unknownRate: Boolean,            // true if any business trip has no rate in MileageRates
    val ratesUsed: List<Double>,         // distinct rates across counted trips, sorted
)
