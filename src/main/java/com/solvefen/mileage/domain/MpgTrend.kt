package com.solvefen.mileage.domain

/** Objective fuel-economy trend. mpg = miles/gallon; $/mile = cost/mile. All nullable → -- not fake 0. */
data class MpgTrend(
    val lifetimeMpg: Double?,
    val recentMpg: Double?,
    val dropPct: Double?,
    val lifetimeCostPerMile: Double?,
    val recentCostPerMile: Double?,
)
