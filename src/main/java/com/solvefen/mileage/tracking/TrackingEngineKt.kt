/*
 * Holds the great-circle distance and unit constants that the tracking engine uses for fix-to-fix
 * meters and the widget uses to convert meters to miles.
 */
@file:JvmName("TrackingEngineKt")

package com.solvefen.mileage.tracking

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

const val EARTH_RADIUS_M = 6_371_000.0
const val METERS_PER_MILE = 1609.344

fun haversineM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
        sin(dLng / 2) * sin(dLng / 2)
    // atan2 of sqrt(a) and sqrt(1 - a) gives half the central angle, so doubling it and
    // multiplying by the radius yields meters.
    return EARTH_RADIUS_M * 2 * atan2(sqrt(a), sqrt(1 - a))
}
