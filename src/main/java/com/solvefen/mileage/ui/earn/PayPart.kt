package com.solvefen.mileage.ui.earn

/** Именованная часть суммы заработка. */
data class PayPart(val label: String, val amount: Double)
