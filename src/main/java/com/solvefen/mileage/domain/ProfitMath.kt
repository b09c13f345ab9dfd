/*
 * Computes the dollar figures for the liquid-cash view from a ProfitInput in one pass. The steps
 * are: meters to miles, mileage cost, total expenses, profit, tax reserve and take-home pay. The
 * per-hour and per-mile rates are null when no time or distance was recorded.
 */
package com.solvefen.mileage.domain

/**
 * All dollar math for the liquid-cash view. Miles are computed from the
 * accumulated meters.
 */
object ProfitMath {

    private const val METERS_PER_MILE = 1609.344
    private const val MS_PER_HOUR = 3.6e6

    fun compute(input: ProfitInput): ProfitResult {
        // 16093.44 m is 10 miles, which costs $5.00 at $0.50 per mile.
        val miles = input.totalMilesM / METERS_PER_MILE
        val mileCost = miles * input.costPerMile           // calculated, never typed
        val expenses = input.otherExpenses + mileCost
        val profit = input.grossConfirmed - expenses
        val reserveBase = when (input.basis) {
            ReserveBasis.GROSS -> input.grossConfirmed
            // A loss is clamped to 0 here, so on this basis the reserve is never negative.
            ReserveBasis.PROFIT_AFTER_COSTS -> profit.coerceAtLeast(0.0)
        }
        // Gross $100, costs $20 and 25% on profit give a reserve of $20 and a take-home of $60.
        val reserve = reserveBase * (input.taxReservePct / 100.0)
        val available = profit - reserve
        val hours = input.shiftWorkMs / MS_PER_HOUR
        // pendingTips affects only earningsEntered and is left out of profit.
        return ProfitResult(
            estVehicleCost = mileCost,
            otherCosts = input.otherExpenses,
            estProfitAfterCosts = profit,
            reserveBase = reserveBase,
            estTaxReserve = reserve,
            estTakeHome = available,
            grossPerHour = if (hours > 0.0) input.grossConfirmed / hours else null,
            grossPerMile = if (miles > 0.0) input.grossConfirmed / miles else null,
            earningsEntered = input.grossConfirmed != 0.0 || input.pendingTips != 0.0,
        )
    }
}
