/*
 * Latitude and longitude pair, with no accuracy or time attached.
 */
package com.solvefen.mileage.tracking

data class BestEffortLocation(
    val lat: Double,
    val lng: Double,
)
