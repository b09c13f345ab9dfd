/*
 * Holds a single stop's position as a latitude and longitude pair.
 */
package com.solvefen.mileage.domain

data class StopPoint(val lat: Double, val lng: Double)
