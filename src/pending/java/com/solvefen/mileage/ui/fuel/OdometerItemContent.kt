/*
 * Acts as the item-content lambda for a Compose lazy list of odometer readings, drawing each
 * reading as a full-width card. It hands the reading, the view model, the photo store and the
 * shared edit and delete-confirmation states to OdometerCardContent.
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

private class OdometerItemContent(
    private val items: List<OdometerReading>,
    private val vm: FuelViewModel,
    private val photos: PhotoStore,
    private val editingOdo: MutableState<OdometerReading?>,
    private val confirmDeleteOdo: MutableState<OdometerReading?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Index comes from the list, so it must stay within items; a stale or out-of-range index
        // throws.
        val reading = items[index]
        Card(modifier = Modifier.fillMaxWidth()) {
            OdometerCardContent(reading, vm, photos, editingOdo, confirmDeleteOdo)
        }
    }
}
