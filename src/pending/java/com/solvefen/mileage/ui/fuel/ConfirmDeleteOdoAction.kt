/*
 * Second step of the odometer delete: clears the shared pending id so no confirm button stays
 * shown, then passes the reading and photo store to the view model's deleteOdo.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState

import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.ocr.PhotoStore

// Confirmed delete of this odometer reading.
private class ConfirmDeleteOdoAction(
    private val vm: FuelViewModel,
    private val reading: OdometerReading,
    private val photos: PhotoStore,
    private val confirmDeleteOdo: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteOdo.value = null
        // Clear the pending confirmation, then delete this row's reading.
        vm.deleteOdo(reading, photos)
    }
}
