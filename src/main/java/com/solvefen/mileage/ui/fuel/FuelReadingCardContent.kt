/*
 * Renders one odometer reading as a padded column: the mileage with its kind label, the formatted
 * timestamp, the note if it isn't blank, then an action row. The caller owns the edit and delete
 * state, and this composable only writes to it. Delete takes two taps. The first stores the
 * reading's id in confirmDeleteOdo, which swaps in a confirm button on this card. The confirm tap
 * clears the pending id and deletes the reading and its photo through the view model.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.ocr.PhotoStore
import com.solvefen.mileage.ui.formatDateTime

/** Odometer row: value/kind, date, note, Edit / Delete with inline confirm. */
@Composable
internal fun ColumnScope.FuelReadingCardContent(
    reading: OdometerReading,
    vm: FuelViewModel,
    photos: PhotoStore,
    editingOdo: MutableState<OdometerReading?>,
    confirmDeleteOdo: MutableState<Long?>,
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Uses a grouping separator and one decimal place, so 12345.67 prints as "12,345.7 mi"
        // followed by a bullet and the kind label.
        Text(
            "%,.1f mi \u2022 %s".format(reading.valueMi, odoLabel(reading.kind)),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(formatDateTime(reading.atMs))
        if (reading.note.isNotBlank()) Text(reading.note)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Keyed on reading, so the same click lambda is reused across recompositions until the
            // reading changes.
            OutlinedButton(
                onClick = remember(reading) { EditOdoAction(reading, editingOdo) },
            ) { Text(stringResource(R.string.edit)) }
            // The holder keeps a single id, so only one card can show the confirm button at a
            // time. Tapping Delete on another card moves the confirm there.
            if (confirmDeleteOdo.value == reading.id) {
                Button(
                    // Resets the pending id to null, which brings back the plain Delete button, then
                    // deletes the reading and its photo through the view model.
                    onClick = remember(vm, reading, photos) { ConfirmDeleteOdoAction(vm, reading, photos, confirmDeleteOdo) },
                ) { Text(stringResource(R.string.confirm_remove)) }
            } else {
                OutlinedButton(
                    onClick = remember(reading) { AskDeleteOdoAction(reading, confirmDeleteOdo) },
                ) { Text(stringResource(R.string.delete)) }
            }
        }
    }
}

/*
 * Writes the captured reading into the shared editingOdo state, so anything reading that state
 * sees this reading as being edited.
 */
// Opens the editor for this odometer reading.
private class EditOdoAction(
    private val reading: OdometerReading,
    private val editingOdo: MutableState<OdometerReading?>,
) : () -> Unit {
    override fun invoke() {
        editingOdo.value = reading
    }
}

/*
 * First step of the odometer delete: stores the reading's id as pending. Because one Long? is
 * shared, asking on another reading replaces the earlier id.
 */
// Marks this odometer reading as awaiting delete confirmation.
private class AskDeleteOdoAction(
    private val reading: OdometerReading,
    private val confirmDeleteOdo: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        confirmDeleteOdo.value = reading.id
    }
}

/*
 * Second step of the odometer delete: clears the shared pending id so no confirm button stays
 * shown, then passes the reading and photo store to the view model's deleteOdo.
 */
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
