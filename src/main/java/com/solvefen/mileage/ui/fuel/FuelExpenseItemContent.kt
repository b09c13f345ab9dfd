/*
 * Draws a lazy-list row for one expense: it looks up the expense by index and puts its card body
 * inside a full-width Card.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.solvefen.mileage.data.db.VehicleExpense

/** Full-width card for the expense at index [index]. */
@Composable
internal fun LazyItemScope.FuelExpenseItemContent(
    index: Int,
    items: List<VehicleExpense>,
    vm: FuelViewModel,
    editingExpense: MutableState<VehicleExpense?>,
    confirmDeleteExpense: MutableState<Long?>,
) {
    // index must be within items' bounds, or the lookup throws IndexOutOfBoundsException.
    val expense = items[index]
    Card(modifier = Modifier.fillMaxWidth()) {
        // Passes the edit and delete-confirm holders through unchanged, so the card body can write
        // to them.
        FuelExpenseContent(expense, vm, editingExpense, confirmDeleteExpense)
    }
}
