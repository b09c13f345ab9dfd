package com.solvefen.mileage.data.db

/** Fix counts of a trip or a shift. */
data class TripFixStats(
    val acceptedCount: Int,
    val rejectedCount: Int,
    val gapCount: Int,
)
