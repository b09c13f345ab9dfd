package com.solvefen.mileage.domain

data class MpgSegment(
    val miles: Double,
    val gallons: Double,
    val atMs: Long = 0L,
    val cost: Double? = null,
) {
    /**
     * This is infinite or NaN when gallons is zero; summarize only creates segments with positive
     * gallons.
     */
    val mpg: Double get() = miles / gallons
    /** $/mile for this segment, or null when total fuel cost is unknown. */
    val costPerMile: Double? get() = cost?.takeIf { miles > 0 }?.let { it / miles }
}
