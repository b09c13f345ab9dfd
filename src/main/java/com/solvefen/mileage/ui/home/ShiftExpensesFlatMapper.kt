package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.VehicleExpense
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Maps the active shift → its expenses (or empty when no shift is active). */
internal class ShiftExpensesFlatMapper(
    private val model: HomeViewModel,
) {
    suspend fun invoke(
        collector: FlowCollector<List<VehicleExpense>>,
        shift: Shift?,
    ) {
        // A null shift emits one empty list and completes, so collectors never wait on a
        // repository query when no shift is active.
        collector.emitAll(if (shift == null) flowOf(emptyList()) else model.expenses.observeForShift(shift.id))
    }
}
