/*
 * Shows the trips tab: a search field and class chips write into TripListViewModel through
 * setQuery and setFilter, and the screen draws whatever results the view model emits for them. The
 * screen holds no state of its own; query text, filter and results are all collected from the view
 * model, and each result row opens its trip by id.
 */
package com.solvefen.mileage.ui.trips

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMilesLong

/** Trips tab: search the notes, filter by class, tap a trip to open it. */
@Composable
fun TripListScreen(vm: TripListViewModel, onOpenTrip: (Long) -> Unit) {
    // The text field shows query back, so typed text appears only once the view model's query
    // updates.
    val query by vm.query.collectAsState()
    val classFilter by vm.classFilter.collectAsState()
    val results by vm.results.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = vm::setQuery,
            label = { Text("Search notes") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // "All" clears the filter (null); one chip per class after it.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Selected exactly when classFilter is null, so All and a class chip are never both
            // marked.
            FilterChip(
                selected = classFilter == null,
                onClick = { vm.setFilter(null) },
                label = { Text("All") },
            )
            // Chips follow TripClass declaration order, and the row scrolls sideways when they do
            // not fit.
            TripClass.entries.forEach { tc ->
                FilterChip(
                    selected = classFilter == tc,
                    onClick = { vm.setFilter(tc) },
                    label = { Text(niceName(tc)) },
                )
            }
        }
        // The message shows above an empty LazyColumn, which still composes but draws no rows.
        if (results.isEmpty()) {
            Text("No trips found.")
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying rows by trip id keeps each row's state with its trip when the results
            // reorder.
            items(results, key = { it.id }) { trip ->
                TripRow(trip, onClick = { onOpenTrip(trip.id) })
            }
        }
    }
}

@Composable
private fun TripRow(trip: Trip, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A trip with hasGap true gets a third part, " • gap", after its class.
            Text(
                "${formatMilesLong(trip.distanceM)} • ${niceName(trip.classification)}" +
                    if (trip.hasGap) " • gap" else "",
                style = MaterialTheme.typography.titleMedium,
            )
            // An open trip shows "in progress" in place of the end, as the detail screen does.
            Text(formatDateTime(trip.startedAtMs) + (trip.endedAtMs?.let { " → " + formatDateTime(it) } ?: " → in progress"))
            // Blank notes, whitespace only included, print nothing.
            if (trip.notes.isNotBlank()) Text(trip.notes)
        }
    }
}

// NEEDS_REVIEW -> "Needs review".
private fun niceName(tc: TripClass): String =
    tc.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
