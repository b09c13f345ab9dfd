/*
 * Toggles a trip's id in a shared observable selection list, adding it when checked and removing
 * it when unchecked.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.solvefen.mileage.data.db.Trip

internal class LinkTripsCheckChanged(
    private val checked: SnapshotStateList<Long>,
    private val trip: Trip,
) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        if (isChecked) checked.add(trip.id) else checked.remove(trip.id)
    }
}
