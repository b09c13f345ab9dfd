/*
 * Draws the item content for a Compose lazy list of odometer readings, drawing each
 * reading as a full-width card. It hands the reading, the view model, the photo store and the
 * shared edit and delete-confirmation states to FuelReadingCardContent.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.ocr.PhotoStore

@Composable
internal fun LazyItemScope.OdometerItemContent(
    index: Int,
    items: List<OdometerReading>,
    vm: FuelViewModel,
    photos: PhotoStore,
    editingOdo: MutableState<OdometerReading?>,
    confirmDeleteOdo: MutableState<Long?>,
) {
    // Index comes from the list, so it must stay within items; a stale or out-of-range index
    // throws.
    val reading = items[index]
    Card(modifier = Modifier.fillMaxWidth()) {
        FuelReadingCardContent(reading, vm, photos, editingOdo, confirmDeleteOdo)
    }
}
