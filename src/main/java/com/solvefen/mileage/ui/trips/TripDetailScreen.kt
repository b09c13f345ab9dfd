/*
 * Shows one trip and lets the user edit it, reading four state flows from TripDetailViewModel and
 * sending every change back through that model's methods. Text inputs keep local draft strings
 * that stay null until the user types. While a draft is null, its field shows the stored trip
 * value. Drafts are cleared whenever the shown trip's id changes. Saved changes come back through
 * the trip flow and redraw the screen, and deleting takes two taps, gated by a local flag.
 */
package com.solvefen.mileage.ui.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.tracking.METERS_PER_MILE
import com.solvefen.mileage.ui.ErrorCard
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMilesLong

/** Trip detail / edit. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripDetailScreen(model: TripDetailViewModel, onBack: () -> Unit) {
    // Each collectAsState redraws the screen when its flow emits. Trip is null when no trip is
    // loaded, which triggers the not-found branch below.
    val trip by model.trip.collectAsState()
    val audit by model.audit.collectAsState()
    val stats by model.stats.collectAsState()
    val message by model.message.collectAsState()

    // Null means no draft, so the field falls back to the stored value. An empty string is a real
    // draft that shows an empty field.
    var notes by remember { mutableStateOf<String?>(null) }
    var odoStart by remember { mutableStateOf<String?>(null) }
    var odoEnd by remember { mutableStateOf<String?>(null) }
    var menuExpanded by remember { mutableStateOf(false) }
    var deleteArmed by remember { mutableStateOf(false) }
    // Keyed on the trip id, so drafts typed for one trip are not carried over to another, such as
    // after a merge. A new emission of the same trip keeps the drafts.
    LaunchedEffect(trip?.id) {
        notes = null
        odoStart = null
        odoEnd = null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = onBack) { Text("Back") }
        }

        // The local copy lets Kotlin smart-cast to non-null, which the delegated trip property
        // does not allow.
        val t = trip
        if (t == null) {
            Text("Trip not found. It may have been merged or deleted.")
            // Column is inline, so this return leaves TripDetailScreen itself, and only the Back
            // row and this message are drawn.
            return
        }
        Text(formatMilesLong(t.distanceM), style = MaterialTheme.typography.displaySmall)
        // A null endedAtMs is shown as a trip still being recorded rather than as an end time.
        Text(formatDateTime(t.startedAtMs) + (t.endedAtMs?.let { " → " + formatDateTime(it) } ?: " → in progress"))
        // With a gap the distance is an estimate, so this notice stands in place of the
        // comparison below.
        if (t.hasGap) {
            Card {
                Text(
                    "A 1:1 GPS/odometer comparison isn't shown because a tracking gap was " +
                        "detected during this trip — distance is an estimate. No math fabricates a " +
                        "result across a gap.",
                    modifier = Modifier.padding(12.dp),
                )
            }
        }
        // When stats is null the counts line is left out entirely.
        stats?.let { s ->
            Text(
                "Fixes: ${s.acceptedCount} accepted, ${s.rejectedCount} rejected, ${s.gapCount} gaps",
            )
        }
        // The message card uses the primary colour and is dismissed through clearMessage.
        message?.let { msg -> ErrorCard(msg, model::clearMessage, MaterialTheme.colorScheme.primary) }

        // --- Classification (confirm suggestion or override dropdown) ---
        Text("Classification", style = MaterialTheme.typography.titleMedium)
        // Compared with true because the flag is nullable. Both null and false hide the confirm
        // card.
        if (t.autoClassified == true) {
            Card {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Lowercases the enum name and capitalises its first letter, so FOO_BAR would
                    // read Foo_bar, with the underscore kept.
                    val niceClass = t.classification.name.lowercase()
                        .replaceFirstChar { it.uppercase() }
                    Text("Suggested $niceClass — not yet confirmed.")
                    Text(
                        "Location-based suggestions are inferences, not proof of a delivery. " +
                            "Confirm if correct, or pick the right class below.",
                    )
                    // confirm takes no arguments and acts on whatever class the model currently
                    // holds for this trip.
                    Button(onClick = model::confirm, modifier = Modifier.fillMaxWidth()) {
                        Text("This is correct — confirm")
                    }
                }
            }
        }
        // The read-only text field is the anchor, and tapping it flips menuExpanded through
        // onExpandedChange.
        ExposedDropdownMenuBox(
            expanded = menuExpanded,
            onExpandedChange = { menuExpanded = it },
        ) {
            OutlinedTextField(
                value = t.classification.name,
                onValueChange = {},
                readOnly = true,
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(menuExpanded) },
                modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
            )
            ExposedDropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                // Every TripClass entry is offered, including the current one. The menu closes
                // before classify is called.
                TripClass.entries.forEach { tc ->
                    DropdownMenuItem(
                        text = { Text(tc.name) },
                        onClick = {
                            menuExpanded = false
                            model.classify(tc)
                        },
                    )
                }
            }
        }

        // --- Notes ---
        Text("Notes", style = MaterialTheme.typography.titleMedium)
        // Once the user types, the draft replaces the stored notes, even if the draft is empty.
        OutlinedTextField(
            value = notes ?: t.notes,
            onValueChange = { notes = it },
            modifier = Modifier.fillMaxWidth(),
            minLines = 2,
        )
        // Without edits this resends the stored notes unchanged.
        Button(onClick = { model.saveNotes(notes ?: t.notes) }) { Text("Save notes") }

        // --- Odometer comparison (optional, display-only) ---
        Text("Odometer (optional, miles)", style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A stored Double is shown through toString, and a missing reading shows as an empty
            // field.
            OutlinedTextField(
                value = odoStart ?: t.odoStartMi?.toString().orEmpty(),
                onValueChange = { odoStart = it },
                label = { Text("Odo start") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
            OutlinedTextField(
                value = odoEnd ?: t.odoEndMi?.toString().orEmpty(),
                onValueChange = { odoEnd = it },
                label = { Text("Odo end") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )
        }
        // The delta is computed only when both stored readings exist, and shown only without a
        // gap; it uses saved values, not the drafts, so it changes only after "Save odometer".
        // Example: start 1200.0, end 1212.5 gives 12.500 mi.
        val odoDelta = t.odoEndMi?.let { end -> t.odoStartMi?.let { end - it } }
        if (odoDelta != null && !t.hasGap) {
            Text(
                "Odometer: %.3f mi • GPS: %.3f mi".format(odoDelta, t.distanceM / METERS_PER_MILE),
            )
        }
        // Each side uses its draft or else the stored value's text. Any text that does not parse
        // as a Double, including an empty field or "12,5", is passed as null.
        Button(
            onClick = {
                model.saveOdometer(
                    (odoStart ?: t.odoStartMi?.toString().orEmpty()).toDoubleOrNull(),
                    (odoEnd ?: t.odoEndMi?.toString().orEmpty()).toDoubleOrNull(),
                )
            },
        ) { Text("Save odometer") }

        // --- Audit history ---
        Text("Change history", style = MaterialTheme.typography.titleMedium)
        // When the audit list is empty, one placeholder line is shown instead of cards.
        if (audit.isEmpty()) {
            Text("No changes recorded.")
        } else {
            // Entries are shown in the order the audit flow provides them.
            audit.forEach { entry ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text("${entry.action} • ${formatDateTime(entry.atMs)}")
                        Text(entry.detail)
                    }
                }
            }
        }

        // --- Actions ---
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // merge takes no arguments, so which neighbouring trip is chosen is up to the model.
            OutlinedButton(onClick = { model.merge() }) { Text("Merge with neighbor") }
            // The first tap only arms deletion, and a second tap on the swapped-in button actually
            // deletes.
            if (!deleteArmed) {
                OutlinedButton(onClick = { deleteArmed = true }) { Text("Delete") }
            } else {
                // onBack is handed to the model, so leaving the screen can follow the delete
                // instead of racing it.
                Button(onClick = { model.delete(onBack) }) { Text("Confirm delete") }
            }
        }
    }
}
