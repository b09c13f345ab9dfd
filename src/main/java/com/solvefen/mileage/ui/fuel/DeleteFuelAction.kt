/*
 * This is the second step of the two-tap fuel delete: invoking it disarms the pending
 * confirmation, then asks the view model to delete the entry using the photo store.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.ocr.PhotoStore

@Stable
internal class DeleteFuelAction(
  private val vm: FuelViewModel,
  private val entry: FuelEntry,
  private val photos: PhotoStore,
  private val confirmDeleteFuel: MutableState<Long?>,
) : () -> Unit {
  override fun invoke() {
    // Disarm before deleting so that no id stays armed after this tap.
    confirmDeleteFuel.value = null
    vm.deleteFuel(entry, photos)
  }
}
