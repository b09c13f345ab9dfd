/*
 * Builds the review tab from ReviewViewModel flows collected as state: trips waiting for a class,
 * mileage totals, the work-state chips, the home-office switch, and saved or suggested places.
 * Every button calls straight into the view model; the screen keeps only draft text, the name for
 * a place saved at the current location and one name per suggestion card. Messages from the view
 * model show in a card at the top and are cleared through vm.clearMessage.
 */
package com.solvefen.mileage.ui.review

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.domain.HubCandidate
import com.solvefen.mileage.ui.ErrorCard
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMilesLong

/** Enum name as words, e.g. NEEDS_REVIEW gives "Needs review". */
private fun label(name: String): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

/** Review + settings: uncertain trips, mileage buckets, work state, home office and places. */
@Composable
fun ReviewScreen(vm: ReviewViewModel, onOpenTrip: (Long) -> Unit) {
    // Passed to vm.saveCurrentLocation, the only call here that takes a Context.
    val context = LocalContext.current
    val needsReview by vm.needsReview.collectAsState()
    val buckets by vm.buckets.collectAsState()
    val hubs by vm.hubList.collectAsState()
    val suggestions by vm.suggestions.collectAsState()
    val workState by vm.workState.collectAsState()
    val homeOffice by vm.homeOffice.collectAsState()
    val message by vm.message.collectAsState()
    // Remembered per vm and handed to the Switch as onCheckedChange, so it is called with the new
    // checked value.
    val onHomeOffice = remember(vm) { HomeOfficeQualifiedSetter(vm) }
    // Plain remember, so the typed name is lost when the screen leaves composition; both save
    // buttons also clear it after saving.
    var placeName by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Shown with primaryContainer colors, where the home screen's error card uses
        // errorContainer.
        message?.let { ErrorCard(it, vm::clearMessage, MaterialTheme.colorScheme.primaryContainer) }

        // --- Trips needing review ---
        Text("Needs review (${needsReview.size})", style = MaterialTheme.typography.titleMedium)
        if (needsReview.isEmpty()) Text("All trips are classified.")
        // One card per trip; a class button hands the trip id and class to vm.classify, and the
        // card goes away only when needsReview emits a list without it.
        needsReview.forEach { t ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("${formatDateTime(t.startedAtMs)} • ${formatMilesLong(t.distanceM)}")
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { onOpenTrip(t.id) }) { Text("Open") }
                        // Only these three classes are offered here, whatever other TripClass
                        // entries exist.
                        listOf(TripClass.BUSINESS, TripClass.PERSONAL, TripClass.COMMUTE).forEach { c ->
                            TextButton(onClick = { vm.classify(t.id, c) }) { Text(label(c.name)) }
                        }
                    }
                }
            }
        }
        Button(onClick = vm::rerun, modifier = Modifier.fillMaxWidth()) { Text("Re-run the classifier") }

        // --- Mileage buckets ---
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("Mileage", style = MaterialTheme.typography.titleMedium)
                // Every figure goes through formatMilesLong, the same formatter the trip lists
                // use.
                Text("Total: ${formatMilesLong(buckets.totalM)}")
                Text("Delivery: ${formatMilesLong(buckets.deliveryM)}")
                Text("Return to store: ${formatMilesLong(buckets.returnM)}")
                Text("Reposition: ${formatMilesLong(buckets.repositionM)}")
                Text("Commute: ${formatMilesLong(buckets.commuteM)}")
                Text("Personal: ${formatMilesLong(buckets.personalM)}")
                Text("Needs review: ${formatMilesLong(buckets.reviewM)}")
                Text("Business you confirmed: ${formatMilesLong(buckets.reviewedBusinessM)}")
            }
        }

        // --- Work state and home office ---
        Text("Right now I am", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            WorkState.entries.forEach { w ->
                FilterChip(selected = workState == w, onClick = { vm.setWorkState(w) }, label = { Text(label(w.name)) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Qualified home office (home-to-store trips are business)", modifier = Modifier.weight(1f))
            // checked follows homeOffice from the view model, so the switch moves only once that
            // flow emits the new value.
            Switch(checked = homeOffice, onCheckedChange = onHomeOffice)
        }

        // --- Places ---
        Text("Places", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = placeName, onValueChange = { placeName = it }, label = { Text("Name (optional)") },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The name is cleared right after the call returns, without waiting on any result of
            // the save.
            OutlinedButton(onClick = { vm.saveCurrentLocation(context, placeName, HubKind.STORE); placeName = "" }) {
                Text("Save here as work")
            }
            OutlinedButton(onClick = { vm.saveCurrentLocation(context, placeName, HubKind.HOME); placeName = "" }) {
                Text("Save here as home")
            }
        }
        // Only CONFIRMED hubs are listed; suggestions come from a separate flow below.
        val saved = hubs.filter { it.status == HubStatus.CONFIRMED }
        if (saved.isEmpty()) Text("No saved places yet.")
        saved.forEach { hub ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    (if (hub.kind == HubKind.HOME) "Home: " else "Work: ") + "${hub.name} (${hub.visitCount} visits)",
                    modifier = Modifier.weight(1f),
                )
                // A home place is removed with vm.clearHome, which takes no id; any other kind is
                // deleted by its id.
                if (hub.kind == HubKind.HOME) TextButton(onClick = vm::clearHome) { Text("Clear home") }
                else TextButton(onClick = { vm.deleteHub(hub.id) }) { Text("Delete") }
            }
        }

        // The heading appears only when there is at least one suggestion.
        if (suggestions.isNotEmpty()) Text("Suggested work places", style = MaterialTheme.typography.titleMedium)
        suggestions.forEach { SuggestionCard(it, vm) }
    }
}

/** A recurring stay: confirm it under a name, or dismiss it. */
@Composable
private fun SuggestionCard(candidate: HubCandidate, vm: ReviewViewModel) {
    // Keyed on candidate, so when a different candidate lands in this position of the list the
    // typed name starts over empty.
    var name by remember(candidate) { mutableStateOf("") }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // %.5f keeps five decimals, e.g. 40.7127753 prints as 40.71278.
            Text("%.5f, %.5f — %d visits".format(candidate.lat, candidate.lng, candidate.visits))
            OutlinedTextField(
                value = name, onValueChange = { name = it }, label = { Text("Name") },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The typed name goes to vm.confirmCandidate as it is, blank or not.
                Button(onClick = { vm.confirmCandidate(candidate, name) }) { Text("Confirm") }
                TextButton(onClick = { vm.dismissCandidate(candidate) }) { Text("Dismiss") }
            }
        }
    }
}
