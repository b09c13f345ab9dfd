/*
 * Turns the active vehicle's fills, sorted by time, into samples for MpgMath.summarize.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.domain.FillSample
import com.solvefen.mileage.domain.MpgMath

/** MPG for the *active* vehicle only. */
internal fun mpgState(
    vehicles: List<Vehicle>,
    fuelEntries: List<FuelEntry>,
): MpgState {
    val vehicle = vehicles.firstOrNull { it.active }
    // With no active vehicle, every entry is filtered out and summarize gets an empty list.
    val samples = fuelEntries.filter { e -> vehicle != null && e.vehicleId == vehicle.id }
        .sortedBy { it.atMs }
        .map { FillSample(it.odoMi, it.gallons, it.fullFill, it.atMs, it.totalPrice) }
    return MpgState(vehicle, MpgMath.summarize(samples))
}
