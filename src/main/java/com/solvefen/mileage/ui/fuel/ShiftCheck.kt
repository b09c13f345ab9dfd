/*
 * Groups a shift with optional start and end odometer readings, optional odometer miles, GPS and
 * business distances, and a mismatch flag.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift

data class ShiftCheck(
    val shift: Shift,
    val odoStart: OdometerReading?,
    val odoEnd: OdometerReading?,
    val odoMiles: Double?,
    val gpsMilesM: Double,
    val businessMilesM: Double,
    val mismatch: Boolean,
)
