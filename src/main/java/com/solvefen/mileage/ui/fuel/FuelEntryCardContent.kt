/*
 * Builds the body of one fuel entry's card as a composable that draws a formatted
 * headline, a detail line, the note and the action buttons. Clicks only write through the
 * caller-owned MutableState holders or go to the action objects made here, so edit and
 * delete-confirmation state lives outside this card. Delete takes two steps: the card shows
 * Confirm delete only while confirmDeleteFuel holds this entry's id.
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
import androidx.compose.ui.unit.dp

import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.ocr.PhotoStore
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMoney

// Card content for one fuel entry: a headline of the numbers, a detail line, the optional note,
// and the edit/delete actions.
@Composable
internal fun ColumnScope.FuelEntryCardContent(
    entry: FuelEntry,
    vm: FuelViewModel,
    photos: PhotoStore,
    editingFuel: MutableState<FuelEntry?>,
    confirmDeleteFuel: MutableState<Long?>,
) {
    // Null fields are dropped rather than shown blank: gallons 10.5 and price 3.499
    // with no total give "10.500 gal • $3.499/gal", and all three null give "No
    // numbers".
    val headline = listOfNotNull(
        entry.totalPrice?.let(::formatMoney),
        entry.gallons?.let { "%.3f gal".format(it) },
        entry.pricePerGallon?.let { "$%.3f/gal".format(it) },
    ).ifEmpty { listOf("No numbers") }.joinToString(" • ")

    Column(
        Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(headline, style = MaterialTheme.typography.titleMedium)
        Text(
            buildString {
                // The date always comes first, then only the parts that apply; for
                // example, an odometer of 12345.67 appends " • odo 12345.7".
                append(formatDateTime(entry.atMs))
                if (entry.merchant.isNotBlank()) append(" • ${entry.merchant}")
                if (!entry.fullFill) append(" • partial")
                entry.odoMi?.let { append(" • odo %.1f".format(it)) }
            },
        )
        if (entry.note.isNotBlank()) Text(entry.note)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // remember(entry) reuses one handler object while the entry stays equal, so
            // recomposition does not build a new click handler each time.
            OutlinedButton(onClick = remember(entry) { EditFuelAction(entry, editingFuel) }) { Text("Edit") }
            // Reading the state during composition makes the card recompose when a
            // delete is asked for or cleared.
            if (confirmDeleteFuel.value == entry.id) {
                // Row-scoped confirmation: only the tapped entry shows the confirm button.
                Button(onClick = remember(vm, entry, photos) { DeleteFuelAction(vm, entry, photos, confirmDeleteFuel) }) { Text("Confirm delete") }
            } else {
                OutlinedButton(onClick = remember(entry) { RequestDeleteFuelAction(entry, confirmDeleteFuel) }) { Text("Delete") }
            }
        }
    }
}
