package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.domain.EndOdoNudge

/** Delegates to [EndOdoNudge.select] for the end-odometer value to suggest. */
internal fun endOdoNudgeSelect(
    openShift: Shift?,
    latestEnded: Shift?,
    readings: List<OdometerReading>,
    dismissedShiftId: Long?,
): Long? = EndOdoNudge.select(openShift, latestEnded, readings, dismissedShiftId)
