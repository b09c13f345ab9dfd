/*
 * Callback that confirms a vehicle delete: it clears the pending confirmation id, then asks the
 * view model to delete the captured vehicle by id.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState

import com.solvefen.mileage.data.db.Vehicle

private class VehicleDialogDeleteConfirm(
    private val vm: FuelViewModel,
    private val v: Vehicle,
    private val confirmDeleteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteId.value = null
        vm.deleteVehicle(v.id)
    }
}
