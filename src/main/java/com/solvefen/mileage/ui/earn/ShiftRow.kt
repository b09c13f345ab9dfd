package com.solvefen.mileage.ui.earn

/** Сводка одной смены. */
data class ShiftRow(
    val shiftId: Long, val dateMs: Long, val milesM: Double,
    val grossConfirmed: Double, val waitingMs: Long, val ended: Boolean,
)
