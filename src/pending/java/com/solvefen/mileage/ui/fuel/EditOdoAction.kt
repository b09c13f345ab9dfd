/*
 * Writes the captured reading into the shared editingOdo state, so anything reading that state
 * sees this reading as being edited.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState

import com.solvefen.mileage.data.db.OdometerReading

// Opens the editor for this odometer reading.
private class EditOdoAction(
    private val reading: OdometerReading,
    private val editingOdo: MutableState<OdometerReading?>,
) : () -> Unit {
    override fun invoke() {
        editingOdo.value = reading
    }
}
