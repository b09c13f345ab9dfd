/*
 * Bundles a lost amount with baited and finalized counts as one value.
 */
package com.solvefen.mileage.ui.earn

data class BaitTotals(
    val lost: Double,
    val baitedCount: Int,
    val finalizedCount: Int,
)
