package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.domain.EndOdoNudge

/** Delegates to [EndOdoNudge.select] for the end-odometer value to suggest. */
internal fun endOdoNudgeSelect(
    upper: Shift?,
    lower: Shift?,
    readings: List<OdometerReading>,
    dismissedShiftId: Long?,
): Long? = EndOdoNudge.select(upper, lower, readings, dismissedShiftId)
