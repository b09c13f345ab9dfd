/*
 * Streams the last fix time for a shift's trips, or a single null when there is no shift.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftLastFix(model: HomeViewModel, shift: Shift?): Flow<Long?> {
    if (shift == null) return flowOf(null)
    return model.trips.observeLastFixTimeForShift(shift.id)
}
