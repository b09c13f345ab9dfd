/*
 * Renders one odometer reading as a padded column: the mileage with its kind label, the formatted
 * timestamp, the note if it isn't blank, then an action row. The caller owns the edit and delete
 * state, and this composable only writes to it. Delete takes two taps. The first stores the
 * reading's id in confirmDeleteOdo, which swaps in a confirm button on this card. The confirm tap
 * hands the receipt file to GalleryRef, deletes the reading through the view model and clears the
 * pending id.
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
    r: OdometerReading,
    vm: FuelViewModel,
    photos: PhotoStore,
    editingOdo: MutableState<OdometerReading?>,
    confirmDeleteOdo: MutableState<Long?>,
) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Uses a grouping separator and one decimal place, so 12345.67 prints as "12,345.7 mi"
        // followed by a bullet and the kind label.
        Text(
            "%,.1f mi \u2022 %s".format(r.valueMi, odoLabel(r.kind)),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(formatDateTime(r.atMs))
        if (r.note.isNotBlank()) Text(r.note)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Keyed on r, so the same click lambda is reused across recompositions until the
            // reading changes.
            OutlinedButton(
                onClick = remember(r) { { editingOdo.value = r } },
            ) { Text(stringResource(R.string.edit)) }
            // The holder keeps a single id, so only one card can show the confirm button at a
            // time. Tapping Delete on another card moves the confirm there.
            if (confirmDeleteOdo.value == r.id) {
                Button(
                    onClick = remember(vm, r, photos) {
                        {
                            GalleryRef.remove(photos, r.receiptFile)
                            vm.deleteReading(r)
                            // Resetting to null brings back the plain Delete button.
                            confirmDeleteOdo.value = null
                        }
                    },
                ) { Text(stringResource(R.string.confirm_remove)) }
            } else {
                OutlinedButton(
                    onClick = remember(r) { { confirmDeleteOdo.value = r.id } },
                ) { Text(stringResource(R.string.delete)) }
            }
        }
    }
}
