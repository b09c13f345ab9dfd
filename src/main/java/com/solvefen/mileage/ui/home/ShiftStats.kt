/*
 * Streams trip fix statistics for a shift. With no shift, it emits a single null and completes
 * without further updates.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.TripFixStats
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftStats(model: HomeViewModel, shift: Shift?): Flow<TripFixStats?> {
    if (shift == null) return flowOf(null)
    return model.trips.observeStatsForShift(shift.id)
}
