/*
 * Wraps the view model's error clearing as a stable no-argument callback.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.Stable

@Stable
internal class ClearErrorAction(
  private val vm: FuelViewModel,
) : () -> Unit {
  override fun invoke() {
    vm.clearError()
  }
}
