/*
 * Maps a stream of selected shifts to a live check of that shift.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.Shift
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * flatMapLatest drops the previous shift's subscriptions. A null shift emits null. Otherwise any
 * change to that shift's trips or to any odometer reading recomputes the check.
 */
private fun FuelViewModel.specialFlow(shifts: Flow<Shift?>): Flow<ShiftCheck?> =
    shifts.flatMapLatest { shift ->
        if (shift == null) {
            flowOf(null)
        } else {
            combine(
                trips.observeForShift(shift.id),
                odo.observeAll(),
            ) { tripList, odoList ->
                shiftCheck(tripList, odoList, shift)
            }
        }
    }
