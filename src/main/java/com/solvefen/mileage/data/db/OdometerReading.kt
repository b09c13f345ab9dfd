/*
 * Models one odometer reading for a vehicle, serializable with kotlinx.serialization, optionally
 * tied to a shift, location, photo and confidence value.
 */
package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/**
 * Only vehicleId, atMs and valueMi lack defaults, so every construction or decoded payload must
 * supply those three.
 */
@Serializable
data class OdometerReading(
    val id: Long = 0,
    val vehicleId: Long,
    val shiftId: Long? = null,
    val atMs: Long,
    val valueMi: Double,
    val kind: OdoKind = OdoKind.OTHER,
    val lat: Double? = null,
    val lng: Double? = null,
    val photoName: String? = null,
    val ocrConfidence: Float? = null,
    val note: String = "",
)
