package com.solvefen.mileage.data.repo

import com.solvefen.mileage.domain.ReserveBasis

/** Planning assumptions persisted in SharedPreferences. */
data class PlannerSettings(
    val costPerMile: Double = 0.35,
    val taxReservePct: Double = 25.0,
    val basis: ReserveBasis = ReserveBasis.PROFIT_AFTER_COSTS,
    val lastPlatform: String = "Walmart Spark",
    val homeOfficeQualified: Boolean = false
)
