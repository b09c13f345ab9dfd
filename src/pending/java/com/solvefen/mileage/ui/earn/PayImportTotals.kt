package com.solvefen.mileage.ui.earn

/** Итоги импорта выплаты: предложенная сумма [offered] (может отсутствовать), база и чаевые. */
data class PayImportTotals(val offered: Double?, val base: Double, val tips: Double)
