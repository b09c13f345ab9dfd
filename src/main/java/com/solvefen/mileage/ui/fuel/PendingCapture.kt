/*
 * Records one pending capture: its mode, optional photo name, millisecond time, optional
 * coordinates, and optional fuel or odometer parse results.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.domain.FuelParseResult
import com.solvefen.mileage.domain.OdoParseResult

data class PendingCapture(
    val mode: CaptureMode,
    val photoName: String?,
    val atMs: Long,
    val lat: Double?,
    val lng: Double?,
    val fuel: FuelParseResult? = null,
    val odo: OdoParseResult? = null,
    val ocrFailed: Boolean = false,
)
