/*
 * Callback that makes the captured vehicle the active one through the view model.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.Vehicle

private class VehicleDialogSetActive(
    private val vm: FuelViewModel,
    private val v: Vehicle
) : () -> Unit {
    override fun invoke() {
        vm.setActiveVehicle(v.id)
    }
}
