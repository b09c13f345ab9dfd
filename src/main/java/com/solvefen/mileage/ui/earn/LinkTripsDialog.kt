/*
 * Shows a multi-select trip dialog that merges linked and candidate trips into one list,
 * deduplicated by id with the linked entry kept first. Selected ids live in a snapshot list that
 * each row's checkbox toggles through LinkTripsCheckChanged. Confirming passes a copy of those ids
 * to onSave.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Trip

/** Lets the user pick which trips to link (multi-select). */
@Composable
fun LinkTripsDialog(
    linked: List<Trip>,
    candidates: List<Trip>,
    onSave: (List<Long>) -> Unit,
    onDismiss: () -> Unit,
) {
    // Show linked first, then unlinked candidates; default selection = linked.
    val all = remember(linked, candidates) { (linked + candidates).distinctBy { it.id } }
    // The selection is rebuilt only when the merged list changes, so toggles survive
    // recomposition. For example, with no linked trips and one candidate with id 7, it starts as
    // [7].
    val checked = remember(all) {
        val ids = linked.map { it.id }.toMutableSet()
        // No picks yet and a single candidate: preselect it.
        if (ids.isEmpty() && candidates.size == 1) ids.add(candidates.single().id)
        mutableStateListOf(*ids.toTypedArray())
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(checked.toList()) }) { Text("גמור") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ביטול") } },
        title = { Text("שיוך לנסיעות/ימים") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // With an empty list, only a message row shows, and confirming saves an empty
                // selection.
                if (all.isEmpty()) item { Text("אין נסיעות או ימים זמינים.") }
                items(all, key = { it.id }) { trip ->
                    Checkbox(
                        checked = trip.id in checked,
                        onCheckedChange = LinkTripsCheckChanged(checked, trip),
                    )
                }
            }
        },
    )
}
