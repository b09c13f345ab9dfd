package com.solvefen.mileage.ui.review

/** Mileage buckets for the review totals. */
data class MileageBuckets(
    val totalM: Double = 0.0,
    val deliveryM: Double = 0.0,
    val returnM: Double = 0.0,
    val repositionM: Double = 0.0,
    val commuteM: Double = 0.0,
    val personalM: Double = 0.0,
    val reviewM: Double = 0.0,
    /** Business miles on trips that were not auto-classified. */
    val reviewedBusinessM: Double = 0.0,
)
