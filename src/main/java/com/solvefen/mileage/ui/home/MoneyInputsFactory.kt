/*
 * Builds HomeViewModel.MoneyInputs by passing its five arguments straight to the constructor in
 * the same order.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.repo.PlannerSettings

/** Constructs [HomeViewModel.MoneyInputs] from its parts. */
internal object MoneyInputsFactory {
    /**
     * As an operator invoke, callers write MoneyInputsFactory(...) as if calling a constructor.
     */
    operator fun invoke(
        shift: Shift?,
        tripList: List<Trip>,
        settings: PlannerSettings,
        todayEarnings: List<Earning>,
        shiftExpenseList: List<VehicleExpense>,
    ): HomeViewModel.MoneyInputs =
        HomeViewModel.MoneyInputs(shift, tripList, settings, todayEarnings, shiftExpenseList)
}
