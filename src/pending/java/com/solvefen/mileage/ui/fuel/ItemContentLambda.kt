/*
 * Shows the vehicles from the view model's vehicles flow in a dialog and sends each card's button
 * taps back to the view model. The only local state is the id of the card waiting for delete
 * confirmation, so at most one card shows its confirm button at a time.
 */
package com.solvefen.mileage.ui.fuel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Dialog listing the vehicles; each card can make its vehicle active or delete it after a confirming second tap.
 */
@Composable
internal fun VehicleDialog(vm: FuelViewModel, onDismiss: () -> Unit) {
    // Collecting as state recomposes the list whenever the flow emits, so activations and
    // deletions appear without reopening the dialog.
    val vehicles by vm.vehicles.collectAsState()
    // A single nullable id rather than a flag per card: tapping Delete on another card moves the
    // confirmation there, and null means nothing is pending.
    val confirmDeleteId = remember { mutableStateOf<Long?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
        text = {
            LazyColumn {
                // Keying items by id keeps each card's identity stable when a vehicle above it is
                // removed.
                items(vehicles, key = { it.id }) { vehicle ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(vehicle.name + if (vehicle.active) " • Active" else "", style = MaterialTheme.typography.titleMedium)
                            if (vehicle.detail.isNotBlank()) Text(vehicle.detail)
                            Text(fuelKindLabel(vehicle.fuelKind))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The vehicle that is already active gets no Set Active button.
                                if (!vehicle.active) {
                                    OutlinedButton(onClick = { vm.setActiveVehicle(vehicle.id) }) { Text("Set Active") }
                                }
                                if (confirmDeleteId.value != vehicle.id) {
                                    OutlinedButton(onClick = { confirmDeleteId.value = vehicle.id }) { Text("Delete") }
                                } else {
                                    // Resetting to null after deleting leaves no card in the
                                    // confirming state.
                                    Button(onClick = { vm.deleteVehicle(vehicle.id); confirmDeleteId.value = null }) { Text("Confirm delete") }
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}
