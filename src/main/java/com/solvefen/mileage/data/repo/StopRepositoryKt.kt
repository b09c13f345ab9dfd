@file:JvmName("StopRepositoryKt")

package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.TripClass

/** Errands default to personal; every other category to business. */
fun defaultStopClassification(category: StopCategory): TripClass = when (category) {
    // Only ERRAND maps to PERSONAL, so any newly added category defaults to business.
    StopCategory.ERRAND -> TripClass.PERSONAL
    else -> TripClass.BUSINESS
}

/** Duration of a stop in millis; an open stop is measured to [nowMs]. */
fun stopDurationMs(stop: Stop, nowMs: Long): Long =
    ((stop.endedAtMs ?: nowMs) - stop.startedAtMs).coerceAtLeast(0)
