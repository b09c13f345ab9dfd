/*
 * This is the first step of the two-tap fuel delete: invoking it arms confirmation by storing this
 * entry's id, which the confirm step resets to null.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import com.solvefen.mileage.data.db.FuelEntry

@Stable
internal class RequestDeleteFuelAction(
  private val entry: FuelEntry,
  private val confirmDeleteFuel: MutableState<Long?>,
) : () -> Unit {
  override fun invoke() {
    confirmDeleteFuel.value = entry.id
  }
}
