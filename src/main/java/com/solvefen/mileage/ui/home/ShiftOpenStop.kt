/*
 * Streams the open stop for a shift from the stop repository. With no shift, it emits a single
 * null and completes.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftOpenStop(model: HomeViewModel, shift: Shift?): Flow<Stop?> {
    if (shift == null) return flowOf(null)
    return model.stops.observeOpenForShift(shift.id)
}
