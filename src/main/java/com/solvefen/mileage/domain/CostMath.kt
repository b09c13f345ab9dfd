package com.solvefen.mileage.domain

object CostMath {

    /**
     * Summarize fuel + expense spend between the lowest and highest anchor.
     *
     * Spend counts when dated at-or-after the start anchor and at-or-before the end anchor.
     * Spend with no odometer date is excluded from the window and counted separately.
     *
     * Null when there are no anchors or they bracket no miles (lowest == highest).
     */
    fun summarize(odoValues: List<Double>, fuel: List<FuelSpend>, expenses: List<CostSpend>): CostInsight? {
        // An empty anchor list returns null here, before any spend is looked at.
        val lo = odoValues.minOrNull() ?: return null
        val hi = odoValues.maxOrNull() ?: return null
        val span = hi - lo
        // A single anchor or all-equal anchors give a zero span. Returning null keeps the per-mile
        // getters from dividing by zero.
        if (span <= 0.0) return null

        // Both ends are inclusive, and spend with a null reading never falls inside the window.
        fun inWindow(odo: Double?) = odo != null && odo in lo..hi

        val fuelIn = fuel.filter { inWindow(it.odoMi) }
        val expensesIn = expenses.filter { inWindow(it.odoMi) }
        // Example: anchors 1000 and 1300 give spanMi 300, so $45 of fuel in the window is 0.15
        // $/mi. A fill-up with a null totalPrice still adds to fuelCount but adds nothing to
        // fuelSpend.
        return CostInsight(
            spanMi = span,
            fuelSpend = fuelIn.sumOf { it.totalPrice ?: 0.0 },
            expenseSpend = expensesIn.sumOf { it.amount },
            fuelCount = fuelIn.size,
            expenseCount = expensesIn.size,
            unanchoredFuel = fuel.count { it.odoMi == null },
            unanchoredExpenses = expenses.count { it.odoMi == null },
        )
    }
}
