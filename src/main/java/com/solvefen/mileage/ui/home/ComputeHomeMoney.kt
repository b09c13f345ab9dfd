/*
 * Sums today's earnings, tips, trip distance and shift expenses from one input snapshot. It adds
 * worked time and a mileage deduction, runs the profit calculation, and packs the results into a
 * HomeMoney. Worked time is measured against the current clock.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.WorkStateEvent
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.domain.DeductionMath
import com.solvefen.mileage.domain.ProfitInput
import com.solvefen.mileage.domain.ProfitMath
import com.solvefen.mileage.domain.WorkHours

internal fun computeHomeMoney(inputs: HomeViewModel.MoneyInputs, events: List<WorkStateEvent>): HomeMoney {
    val expenses = inputs.shiftExpenseList.sumOf { it.amount }
    val confirmed = inputs.todayEarnings.sumOf { it.confirmedTotal() }
    val tips = inputs.todayEarnings.sumOf { it.pendingTips }
    val distanceM = inputs.tripList.sumOf { it.distanceM }
    // With no shift, worked time is zero and goes into the profit calculation as is.
    val workMs = inputs.shift?.let {
        WorkHours.workMs(it, events, System.currentTimeMillis())
    } ?: 0L
    val deduction = DeductionMath.compute(inputs.tripList)
    // ProfitInput takes its arguments by position, so this order must match its constructor.
    val profit = ProfitMath.compute(
        ProfitInput(
            confirmed,
            tips,
            distanceM,
            workMs,
            inputs.settings.costPerMile,
            inputs.settings.taxReservePct,
            inputs.settings.basis,
            expenses,
        ),
    )
    return HomeMoney(
        confirmed,
        tips,
        profit,
        deduction.estDeduction,
        deduction.unknownRate,
        deduction.businessMiles,
    )
}
