/*
 * Routes a nullable shift to the view model's per-shift distance flow.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Maps the active shift → distance meters (or 0.0 when no shift). */
internal class ShiftDistanceFlatMapper(
    private val model: HomeViewModel,
) {
    suspend fun invoke(
        collector: FlowCollector<Double>,
        shift: Shift?,
    ) {
        // emitAll suspends and forwards each value of the shift's distance flow until that flow
        // completes.
        collector.emitAll(if (shift == null) flowOf(0.0) else model.shifts.observeShiftDistanceM(shift.id))
    }
}
