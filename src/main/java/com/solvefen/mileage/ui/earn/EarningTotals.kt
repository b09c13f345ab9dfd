package com.solvefen.mileage.ui.earn

/** Итоговые суммы: подтверждённое, ожидаемое и количество. */
data class EarningTotals(val confirmed: Double, val pending: Double, val count: Int)
