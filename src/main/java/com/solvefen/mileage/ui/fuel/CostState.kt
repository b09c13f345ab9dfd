/*
 * Holds a nullable vehicle and its nullable cost insight as one value.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.domain.CostInsight

data class CostState(
    val vehicle: Vehicle?,
    val insight: CostInsight?,
)
