package com.solvefen.mileage.domain

/**
 * Pure-math inputs for the liquid-cash profit view. Entered amounts (costPerMile,
 * otherExpenses, taxReservePct) are user-editable; the mileage cost is
 * calculated from the distance driven and costPerMile.
 */
data class ProfitInput(
    /** Sum of confirmed gross pay (dollars). */
    val grossConfirmed: Double,
    /** Pending offered-pay + tips total; kept separate from the confirmed gross. */
    val pendingTips: Double,
    /** Distance driven in the selected period, in meters. */
    val totalMilesM: Double,
    /** Worked shift time in the same period, in milliseconds. */
    val shiftWorkMs: Long,
    /** User-set rate, $ per mile. */
    val costPerMile: Double,
    /** Tax reserve percentage (0-100). */
    val taxReservePct: Double,
    /** Amount the tax reserve is computed from. */
    val basis: ReserveBasis,
    /** Optional extra costs added to the mileage cost. Defaults to 0. */
    val otherExpenses: Double = 0.0,
)
