/*
 * Renders one vehicle expense inside a column: amount with its category label, the date with an
 * optional merchant, an optional note, then edit and delete buttons. The caller owns both
 * MutableStates. Edit stores the expense in editingExpense, while confirmDeleteExpense holds at
 * most one armed id, so arming another row disarms this one.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMoney

@Composable
internal fun ColumnScope.FuelExpenseContent(
  expense: VehicleExpense,
  vm: FuelViewModel,
  editingExpense: MutableState<VehicleExpense?>,
  confirmDeleteExpense: MutableState<Long?>,
) {
  Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
    Text("${formatMoney(expense.amount)} • ${expenseLabel(expense.category)}", style = MaterialTheme.typography.titleMedium)
    Text(buildString {
      append(formatDateTime(expense.atMs))
      // The merchant is appended only when it is non-blank, so a date on its own shows no trailing
      // separator.
      if (expense.merchant.isNotBlank()) append(" • ${expense.merchant}")
    })
    // A blank note emits no Text at all, so no empty line takes a 4dp spacing slot.
    if (expense.note.isNotBlank()) Text(expense.note)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      OutlinedButton(onClick = { editingExpense.value = expense }) { Text(stringResource(R.string.common_edit)) }
      // The first tap arms the delete; the confirm button then actually deletes.
      if (confirmDeleteExpense.value != expense.id) {
        OutlinedButton(onClick = { confirmDeleteExpense.value = expense.id }) { Text(stringResource(R.string.common_delete)) }
      } else {
        // Resets the armed id before deleting so the row cannot stay in confirm mode; only the id
        // is passed to the view model.
        Button(onClick = { confirmDeleteExpense.value = null; vm.deleteExpense(expense.id) }) { Text(stringResource(R.string.fuel_delete_expense)) }
      }
    }
  }
}
