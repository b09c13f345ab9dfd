/*
 * Streams the trips belonging to a shift. With no shift, it emits one empty list and completes
 * without further updates.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal fun shiftTrips(model: HomeViewModel, shift: Shift?): Flow<List<Trip>> {
    if (shift == null) return flowOf(emptyList())
    return model.trips.observeForShift(shift.id)
}
