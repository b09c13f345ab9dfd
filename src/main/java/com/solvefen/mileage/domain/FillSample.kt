package com.solvefen.mileage.domain

/**
 * One fuel stop the calculator knows about: odometer at the fill, gallons, whether
 * the tank was filled to the top, when it happened and what it cost.
 */
data class FillSample(
    val odoMi: Double?,
    val gallons: Double?,
    val fullFill: Boolean,
    val atMs: Long = 0,
    val cost: Double? = null,
)
