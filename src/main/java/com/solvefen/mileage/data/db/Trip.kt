/*
 * Records one trip within a shift, with start and optional end times in milliseconds, distance in
 * metres, optional odometer readings in miles, and classification flags, serializable with
 * kotlinx.serialization.
 */
package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/**
 * Only shiftId and startedAtMs have no defaults, so a new Trip starts with no end time, zero
 * distance and NEEDS_REVIEW classification.
 */
@Serializable
data class Trip(
    val id: Long = 0,
    val shiftId: Long,
    val startedAtMs: Long,
    val endedAtMs: Long? = null,
    val distanceM: Double = 0.0,
    val classification: TripClass = TripClass.NEEDS_REVIEW,
    val notes: String = "",
    val odoStartMi: Double? = null,
    val odoEndMi: Double? = null,
    val hasGap: Boolean = false,
    val autoSplit: Boolean = false,
    val purpose: TripPurpose? = null,
    val autoClassified: Boolean? = null,
)
