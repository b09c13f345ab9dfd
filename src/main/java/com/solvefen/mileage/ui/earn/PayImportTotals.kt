package com.solvefen.mileage.ui.earn

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.repo.startOfTodayMs

/** Итоги импорта выплаты: предложенная сумма [offered] (может отсутствовать), база и чаевые. */
data class PayImportTotals(val offered: Double?, val base: Double, val tips: Double)

/**
 * The new earning an imported statement becomes: dated today, noted as a screenshot import, on
 * [shiftId] (null leaves it without a shift).
 */
fun PayImportTotals.toEarning(platform: String, shiftId: Long?): Earning = Earning(
    platform = platform,
    basePay = base,
    tips = tips,
    dateMs = startOfTodayMs(),
    note = "Screenshot import",
    offeredTotal = offered,
    shiftId = shiftId,
)
