package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/** One GPS fix of a trip (table `fixes`), kept whether the engine accepted it or not. */
@Serializable
data class LocationFix(
    val id: Long = 0,
    val tripId: Long,
    val lat: Double,
    val lng: Double,
    val accuracyM: Float,
    val timeMs: Long,
    val speedMps: Float? = null,
    val accepted: Boolean,
    val rejectReason: String? = null,
    val deltaM: Double,
    val gapBefore: Boolean = false,
)
