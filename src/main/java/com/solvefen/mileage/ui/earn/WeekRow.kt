package com.solvefen.mileage.ui.earn

/** Итоги одной недели. */
data class WeekRow(
    val weekStartMs: Long, val shifts: Int, val gross: Double,
    val milesM: Double, val workMs: Long, val waitingMs: Long,
)
