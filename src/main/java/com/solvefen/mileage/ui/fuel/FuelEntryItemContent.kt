/*
 * Draws the item content for a Compose lazy list of fuel entries, drawing each entry as a
 * full-width card. It hands the entry, the view model, the photo store and the shared edit and
 * delete-confirmation states to FuelEntryCardContent.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.ocr.PhotoStore

@Composable
internal fun LazyItemScope.FuelEntryItemContent(
    index: Int,
    items: List<FuelEntry>,
    vm: FuelViewModel,
    photos: PhotoStore,
    editingFuel: MutableState<FuelEntry?>,
    confirmDeleteFuel: MutableState<Long?>,
) {
    // Index comes from the list, so it must stay within items; a stale or out-of-range index
    // throws.
    val entry = items[index]
    Card(modifier = Modifier.fillMaxWidth()) {
        FuelEntryCardContent(entry, vm, photos, editingFuel, confirmDeleteFuel)
    }
}
