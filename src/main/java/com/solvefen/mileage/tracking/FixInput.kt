/*
 * One location fix; receipt time defaults to the fix time.
 */
package com.solvefen.mileage.tracking

data class FixInput(
    val lat: Double,
    val lng: Double,
    val accuracyM: Float,
    val timeMs: Long,
    val speedMps: Float? = null,
    val receivedAtMs: Long = timeMs,
)
