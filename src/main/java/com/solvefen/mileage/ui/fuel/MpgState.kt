/*
 * Holds a vehicle, possibly null, and its MPG summary.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.domain.MpgSummary

data class MpgState(
    val vehicle: Vehicle?,
    val summary: MpgSummary,
)
