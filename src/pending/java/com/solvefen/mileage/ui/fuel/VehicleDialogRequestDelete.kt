/*
 * Records the captured vehicle's id as pending deletion, in the state that
 * VehicleDialogDeleteConfirm later clears.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState

import com.solvefen.mileage.data.db.Vehicle

private class VehicleDialogRequestDelete(
    private val v: Vehicle,
    private val confirmDeleteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteId.value = v.id
    }
}
