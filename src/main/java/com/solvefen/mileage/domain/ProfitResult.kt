package com.solvefen.mileage.domain

/**
 * Result of a profit estimate; the nullable per-hour and per-mile figures stay null when no rate
 * can be derived.
 */
data class ProfitResult(
    val estVehicleCost: Double,
    val otherCosts: Double = 0.0,
    /** What's left after vehicle and other costs. */
    val estProfitAfterCosts: Double,
    /** Amount the reserve % is applied to, per the chosen base. */
    val reserveBase: Double,
    val estTaxReserve: Double,
    val estTakeHome: Double,
    val grossPerHour: Double?,
    val grossPerMile: Double?,
    /** False when no pay was entered. */
    val earningsEntered: Boolean
)
