/*
 * First step of the odometer delete: stores the reading's id as pending. Because one Long? is
 * shared, asking on another reading replaces the earlier id.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.MutableState

import com.solvefen.mileage.data.db.OdometerReading

// Marks this odometer reading as awaiting delete confirmation.
private class AskDeleteOdoAction(
    private val reading: OdometerReading,
    private val confirmDeleteOdo: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteOdo.value = reading.id
    }
}
