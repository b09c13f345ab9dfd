package com.solvefen.mileage.ui.nav

import com.solvefen.mileage.ui.fuel.CaptureMode

/**
 * Keep each builder in step with its pattern; a renamed segment in one breaks navigation without a
 * compile error.
 */
object Routes {
    const val HOME = "home"
    const val CAPTURE = "capture/{mode}"
    const val CONFIRM_ODO = "confirm-odo"
    const val CONFIRM_FUEL = "confirm-fuel"
    const val EARN = "earn"
    const val FUEL = "fuel"
    const val REVIEW = "review"
    const val TRIPS = "trips"

    /** Trip detail route, keyed by trip id. */
    const val DETAIL = "trip/{tripId}"
    /**
     * Must produce the same shape as DETAIL; for example, id 42 gives "trip/42".
     */
    fun detail(tripId: Long): String = "trip/$tripId"
    const val BACKUP = "backup"

    // Builds the CAPTURE route for the given [CaptureMode].
    fun capture(mode: CaptureMode): String = "capture/${mode.name}"
}
