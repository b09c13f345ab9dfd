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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Vehicle

/**
 * Dialog listing the vehicles; each card can make its vehicle active or delete it after a confirming second tap.
 */
@Composable
internal fun VehicleDialog(vm: FuelViewModel, onDismiss: () -> Unit) {
    // Collecting as state recomposes the list whenever the flow emits, so activations and
    // deletions appear without reopening the dialog.
    val vehicles by vm.vehicleList.collectAsState()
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
                                    OutlinedButton(onClick = VehicleDialogSetActive(vm, vehicle)) { Text("Set Active") }
                                }
                                if (confirmDeleteId.value != vehicle.id) {
                                    OutlinedButton(onClick = VehicleDialogRequestDelete(vehicle, confirmDeleteId)) { Text("Delete") }
                                } else {
                                    // Resetting to null before deleting leaves no card in the
                                    // confirming state.
                                    Button(onClick = VehicleDialogDeleteConfirm(vm, vehicle, confirmDeleteId)) { Text("Confirm delete") }
                                }
                            }
                        }
                    }
                }
            }
        },
    )
}

/*
 * Callback that makes the captured vehicle the active one through the view model.
 */
private class VehicleDialogSetActive(
    private val vm: FuelViewModel,
    private val vehicle: Vehicle
) : () -> Unit {
    override fun invoke() {
        vm.setActiveVehicle(vehicle.id)
    }
}

/*
 * Records the captured vehicle's id as pending deletion, in the state that
 * VehicleDialogDeleteConfirm later clears.
 */
private class VehicleDialogRequestDelete(
    private val vehicle: Vehicle,
    private val confirmDeleteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteId.value = vehicle.id
    }
}

/*
 * Callback that confirms a vehicle delete: it clears the pending confirmation id, then asks the
 * view model to delete the captured vehicle by id.
 */
private class VehicleDialogDeleteConfirm(
    private val vm: FuelViewModel,
    private val vehicle: Vehicle,
    private val confirmDeleteId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        confirmDeleteId.value = null
        vm.deleteVehicle(vehicle.id)
    }
}
