/*
 * Builds the cost view for the first vehicle marked active. Its fuel fills, odometer readings and
 * expenses are narrowed to that vehicle, their mileages are pooled, and the spends go to
 * CostMath.summarize.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.domain.CostMath
import com.solvefen.mileage.domain.CostSpend
import com.solvefen.mileage.domain.FuelSpend

/** Active vehicle + the cost summary; both are null when no vehicle is active. */
internal fun costsState(
    vehicles: List<Vehicle>,
    fuelEntries: List<FuelEntry>,
    odometerReadings: List<OdometerReading>,
    expenses: List<VehicleExpense>,
): CostState {
    // With no active vehicle, both fields come back null and no summary is computed.
    val vehicle = vehicles.firstOrNull { it.active }
        ?: return CostState(null, null)
    val entries = fuelEntries.filter { it.vehicleId == vehicle.id }
    val readings = odometerReadings.filter { it.vehicleId == vehicle.id }
    val vehicleExpenses = expenses.filter { it.vehicleId == vehicle.id }
    // Entries without an odometer value drop out of this pool, but they are still passed below as
    // spends with a null mileage.
    val allOdo = readings.map { it.valueMi } +
        entries.mapNotNull { it.odoMi } +
        vehicleExpenses.mapNotNull { it.odoMi }
    val spends = entries.map { FuelSpend(it.odoMi, it.totalPrice) }
    val expenseSpends = vehicleExpenses.map { CostSpend(it.odoMi, it.amount) }
    return CostState(vehicle, CostMath.summarize(allOdo, spends, expenseSpends))
}
