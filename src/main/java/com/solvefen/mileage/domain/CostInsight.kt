package com.solvefen.mileage.domain

/** Cost-per-mile for one anchor window. Spend dated inside [startOdo, endOdo] per category. */
data class CostInsight(
    val spanMi: Double,
    val fuelSpend: Double,
    val expenseSpend: Double,
    val fuelCount: Int,
    val expenseCount: Int,
    val unanchoredFuel: Int,     // fill-ups with no odometer reading — excluded from the window
    val unanchoredExpenses: Int,
) {
    /** Pure fuel $/mi. */
    val fuelPerMile: Double get() = fuelSpend / spanMi

    /** All-in $/mi: fuel + every other cost between the anchors. */
    val allInPerMile: Double get() = (fuelSpend + expenseSpend) / spanMi
}
