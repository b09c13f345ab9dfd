/*
 * Holds one fuel purchase tied to a vehicle and optionally a shift; location, amounts, odometer,
 * photo and OCR confidence are nullable and may be left unset.
 */
package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/**
 * Kotlinx serialization requires vehicleId and atMs in decoded input, while properties with
 * defaults may be absent.
 */
@Serializable
data class FuelEntry(
    val id: Long = 0,
    val vehicleId: Long,
    val shiftId: Long? = null,
    val atMs: Long,
    val lat: Double? = null,
    val lng: Double? = null,
    val gallons: Double? = null,
    val totalPrice: Double? = null,
    val pricePerGallon: Double? = null,
    val merchant: String = "",
    val fuelKind: FuelKind = FuelKind.GASOLINE,
    val fullFill: Boolean = true,
    val odoMi: Double? = null,
    val photoName: String? = null,
    val ocrConfidence: Float? = null,
    val note: String = "",
)
