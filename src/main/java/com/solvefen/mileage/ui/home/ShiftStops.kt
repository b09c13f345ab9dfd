/*
 * Streams the stops recorded for a shift. With no shift, it emits one empty list, so callers need
 * no null check.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftStops(model: HomeViewModel, shift: Shift?): Flow<List<Stop>> {
    if (shift == null) return flowOf(emptyList())
    return model.stops.observeForShift(shift.id)
}
