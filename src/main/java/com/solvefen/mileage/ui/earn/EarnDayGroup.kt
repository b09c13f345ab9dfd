package com.solvefen.mileage.ui.earn

import com.solvefen.mileage.data.db.Earning

/** A day of earnings rows, with per-day totals. */
data class EarnDayGroup(
    val dateMs: Long,
    val rows: List<Earning>,
    val confirmed: Double,
    val pending: Double,
)
