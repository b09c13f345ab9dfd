/*
 * Money totals default to zero, profit and estDeduction to null, so an empty instance needs no
 * arguments.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.domain.ProfitResult

data class HomeMoney(
    val grossConfirmed: Double = 0.0,
    val pendingTips: Double = 0.0,
    val profit: ProfitResult? = null,
    val estDeduction: Double? = null,
    val deductionUnknown: Boolean = false,
    val businessMiles: Double = 0.0,
)
