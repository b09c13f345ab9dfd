/*
 * Streams a shift's distance from the shift repository, or a single 0.0 when there is no shift.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftDistance(model: HomeViewModel, shift: Shift?): Flow<Double> {
    if (shift == null) return flowOf(0.0)
    return model.shifts.observeShiftDistanceM(shift.id)
}
