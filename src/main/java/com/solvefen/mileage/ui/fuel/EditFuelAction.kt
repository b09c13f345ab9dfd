/*
 * When invoked, this callback stores its fuel entry in the caller's editing state, so a single
 * shared state names the entry being edited.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import com.solvefen.mileage.data.db.FuelEntry

@Stable
internal class EditFuelAction(
  private val entry: FuelEntry,
  private val editingFuel: MutableState<FuelEntry?>,
) : () -> Unit {
  override fun invoke() {
    editingFuel.value = entry
  }
}
