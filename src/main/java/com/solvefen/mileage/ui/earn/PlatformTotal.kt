package com.solvefen.mileage.ui.earn

/** Итоги по одному источнику (платформе). */
data class PlatformTotal(val platform: String, val confirmed: Double, val pending: Double, val count: Int)
