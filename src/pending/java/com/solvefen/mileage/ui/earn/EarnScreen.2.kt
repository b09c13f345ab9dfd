/*
 * Builds the earnings tab, which reads every figure from EarnViewModel's state flows and sends
 * each user action back to that view model. The main view is a LazyColumn: first the summary
 * cards, then the add and import buttons, then earnings grouped by day. A positive highlight id
 * replaces that whole view with a single flagged row until the caller consumes the highlight.
 * Selection state lives only in this composable as a set of ids; a bottom action bar appears while
 * that set is non-empty. When the host is MainActivity, a one-time effect also runs the review
 * request and logs each result.
 */
package com.solvefen.mileage.ui.earn

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.ui.formatDate
import com.solvefen.mileage.ui.formatMiles
import com.solvefen.mileage.ui.formatMoney

/**
 * A highlightEarningId of zero or less, such as the default -1, means no highlight.
 * onConsumeHighlight is the caller's hook to clear the id, so it should stop passing it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EarnScreen(
    viewModel: EarnViewModel = hiltViewModel(),
    highlightEarningId: Long = -1,
    onConsumeHighlight: () -> Unit = {}
) {
    // Each flow is collected with lifecycle awareness, so updates pause while the screen is below
    // the started state and the last value is shown on resume.
    val earnings by viewModel.earnings.collectAsStateWithLifecycle()
    val totals by viewModel.totals.collectAsStateWithLifecycle()
    val pending by viewModel.pendingEarnings.collectAsStateWithLifecycle()
    val allTime by viewModel.allTimeBait.collectAsStateWithLifecycle()
    val week by viewModel.weekBait.collectAsStateWithLifecycle()
    val byPlatform by viewModel.byPlatform.collectAsStateWithLifecycle()
    val recentShifts by viewModel.recentShifts.collectAsStateWithLifecycle()
    val historyWeeks by viewModel.historyWeeks.collectAsStateWithLifecycle()
    val importError by viewModel.importError.collectAsStateWithLifecycle()
    // Both flags are plain remember state. showOfferDialog controls AddOfferDialog at the end;
    // readingScreenshot locks the import button while an import runs.
    var showOfferDialog by remember { mutableStateOf(false) }
    var readingScreenshot by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // OpenDocument hands back a null uri when the picker is cancelled, and then nothing changes.
    // Otherwise the button stays disabled until importScreenshot calls back, which resets the
    // flag.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            readingScreenshot = true
            viewModel.importScreenshot(uri) { readingScreenshot = false }
        }
    }
    // selected earning ids; a non-empty set means selection mode is active
    var selected by remember { mutableStateOf(setOf<Long>()) }
    // Selection mode is derived, never stored. Clearing the set to empty is the only way to leave
    // it.
    val selecting = selected.isNotEmpty()

    // opened with a highlighted earning: show only that row until it is dismissed
    if (highlightEarningId > 0) {
        // Keyed on both earnings and the id, so the lookup reruns whenever the list updates. An id
        // not yet loaded gives -1.
        val index = remember(earnings, highlightEarningId) {
            earnings.indexOfFirst { it.id == highlightEarningId }
        }
        val lazyListState = androidx.compose.foundation.lazy.rememberLazyListState()
        LaunchedEffect(index) {
            if (index >= 0) lazyListState.animateScrollToItem(index + 1) // +1 for the header item
        }
        // With index -1 the highlight branch draws nothing and falls through to the normal list. A
        // highlight for a missing or not-yet-loaded earning therefore shows the ordinary screen.
        if (index >= 0) {
            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant)) {
                Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Flagged shift", style = MaterialTheme.typography.titleLarge)
                    Text(
                        "DoorDash changed its offer terms after this date, so the remembered " +
                            "offer below (if any) may not apply. Convert it only if you know it was real:"
                    )
                    // Selection is disabled here. Editing prefills from the offer and also
                    // consumes the highlight, so the user returns to the normal list afterwards.
                    EarnRow(
                        entry = earnings[index],
                        offerHeadline = viewModel.describeOffer(earnings[index]),
                        predMin = viewModel.predict(earnings[index])?.medianMinutes,
                        selecting = false,
                        isSelected = false,
                        onToggle = {},
                        onEdit = { viewModel.prefillFromOffer(it); onConsumeHighlight() },
                        onManualPred = { viewModel.setManualPrediction(it) }
                    )
                    OutlinedButton(onClick = onConsumeHighlight, modifier = Modifier.fillMaxWidth()) {
                        Text("Done")
                    }
                }
            }
            // The early return skips everything below while the highlight shows. That includes the
            // list, the offer dialog, the selection bar and the review effect.
            return
        }
    }

    // groupBy keeps days in the order they first appear in earnings, and keeps each row's order
    // within its day. For rows on days A, A, B this gives two groups: A with two rows, then B with
    // one.
    val dayGroups = earnings.groupBy { viewModel.dayFor(it) }
        .map { (day, rows) -> EarnDayGroup(dateMs = day, rows = rows) }

    // The 72dp bottom padding while selecting keeps the last rows from being hidden behind the
    // selection bar drawn after this list.
    LazyColumn(
        modifier = if (selecting) Modifier.fillMaxSize().padding(bottom = 72.dp)
                   else Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(16.dp)
    ) {
        item { Text("Earnings", style = MaterialTheme.typography.headlineSmall) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        formatMoney(totals.confirmed),
                        style = MaterialTheme.typography.displaySmall
                    )
                    // The count is only used for the singular: 1 shows "entry", while 0 or 2 show
                    // "entries".
                    Text("Confirmed gross • ${totals.count} ${if (totals.count == 1) "entry" else "entries"}")
                    // Pending tips appear only when positive and stay out of the confirmed gross
                    // shown above.
                    if (totals.pending > 0) {
                        Text("+ ${formatMoney(totals.pending)} pending tips (not in gross)")
                    }
                }
            }
        }
        if (pending.isNotEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            "${pending.size} ${if (pending.size == 1) "delivery" else "deliveries"} waiting on final pay",
                            style = MaterialTheme.typography.titleMedium
                        )
                        Text(
                            "Tips finalize about a day later. Open each one below and move " +
                                "pending tips to confirmed."
                        )
                    }
                }
            }
        }
        // tip bait: finals landing below the remembered offer
        if (allTime.finalizedCount > 0) {
            // The card appears only once at least one final exists over all time. The 7-day figure
            // can still be empty while the card shows.
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Tip bait", style = MaterialTheme.typography.titleMedium)
                        Text(
                            "Last 7 days: ${baitLine(week)} • All time: ${baitLine(allTime)}"
                        )
                        Text(
                            "Finals below the remembered offer. No offer remembered, no comparison."
                        )
                    }
                }
            }
        }
        // A single platform would repeat the headline totals, so this breakdown needs at least
        // two.
        if (byPlatform.size > 1) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("By platform", style = MaterialTheme.typography.titleMedium)
                        byPlatform.forEach {
                            Text("${it.platform}: ${formatMoney(it.confirmed)} • ${it.count} entries")
                        }
                    }
                }
            }
        }
        if (recentShifts.isNotEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Recent shifts", style = MaterialTheme.typography.titleMedium)
                        // Waiting time uses integer division, so 150000 ms shows as 2 min. Shifts
                        // that have not ended get "(open)".
                        recentShifts.forEach { row ->
                            Text(
                                "${formatDate(row.dateMs)} • ${formatMiles(row.milesM)} mi • " +
                                    "${formatMoney(row.grossConfirmed)} • ${row.waitingMs / 60000} min " +
                                    "waiting${if (row.ended) "" else " (open)"}"
                            )
                        }
                    }
                }
            }
        }
        if (historyWeeks.isNotEmpty()) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("History by week", style = MaterialTheme.typography.titleMedium)
                        historyWeeks.forEach { row -> Text(weekLine(row)) }
                    }
                }
            }
        }
        item {
            Button(onClick = { showOfferDialog = true }, modifier = Modifier.fillMaxWidth()) {
                Text("+ Add missed delivery")
            }
        }
        item {
            OutlinedButton(
                onClick = { pickImage.launch(arrayOf("image/*")) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !readingScreenshot
            ) { Text(if (readingScreenshot) "Reading screenshot…" else "Import from screenshot") }
        }
        // A non-null importError adds one error-colored item after the buttons. It disappears once
        // the view model sets the value back to null.
        importError?.let { msg ->
            item { Text(msg, color = MaterialTheme.colorScheme.error) }
        }
        // The empty-state guide only shows when there are no earnings at all. In that case
        // dayGroups is empty and no rows follow.
        if (earnings.isEmpty()) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("No deliveries yet", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Start a Shift in the menu tab, then tap drop-off to log each " +
                            "delivery's pay and waiting time."
                    )
                    Text(
                        "Screenshot importer coming soon (reads DoorDash 'Dash History' text, " +
                            "screenshots stay on your phone)."
                    )
                }
            }
        }
        // Day headers are keyed "day-<ms>" and rows by id. LazyColumn throws on duplicate keys, so
        // day values and earning ids must each be unique across the list.
        for (group in dayGroups) {
            item(key = "day-${group.dateMs}") {
                Text(dayHeaderLine(group), style = MaterialTheme.typography.titleMedium)
            }
            // Tapping toggles the id in and out of a new set, which triggers recomposition. Adding
            // the first id switches every row into selecting mode.
            items(group.rows, key = { it.id }) { entry ->
                EarnRow(
                    entry = entry,
                    offerHeadline = viewModel.describeOffer(entry),
                    predMin = viewModel.predict(entry)?.medianMinutes,
                    selecting = selecting,
                    isSelected = entry.id in selected,
                    onToggle = {
                        selected = if (entry.id in selected) selected - entry.id else selected + entry.id
                    },
                    onEdit = { viewModel.prefillFromOffer(it) },
                    onManualPred = { viewModel.setManualPrediction(it) }
                )
            }
        }
    }
    (context as? MainActivity)?.let { activity ->
        LaunchedEffect(activity) {
            // Keyed on the activity, this effect starts once per activity. It reads totals.count
            // and shouldDeferReview only at that moment, and passes each emitted reason to
            // logReview.
            activity.requestReviewIfEarned(totals.count, viewModel.shouldDeferReview())
                .collect { reason -> viewModel.logReview(reason) }
        }
    }
    // Confirming sends the raw input to addOffer and closes the dialog. Dismissing just closes it.
    if (showOfferDialog) {
        AddOfferDialog(
            onConfirm = { raw ->
                viewModel.addOffer(raw)
                showOfferDialog = false
            },
            onDismiss = { showOfferDialog = false }
        )
    }
    if (selecting) {
        // The result of allConfirmed decides whether the single action button undoes confirmation
        // or confirms the selection.
        val allConfirmed = viewModel.allConfirmed(selected, earnings)
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.secondaryContainer,
                contentColor = MaterialTheme.colorScheme.onSecondaryContainer
            ) {
                Row(
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("${selected.size} selected")
                    // Whichever branch runs, the selection is cleared afterwards, which also ends
                    // selection mode and removes this bar.
                    Button(onClick = {
                        if (allConfirmed) viewModel.setConfirmed(selected, false)
                        else viewModel.confirmSelected(selected)
                        selected = setOf()
                    }) { Text(if (allConfirmed) "Mark as pending" else "Move to confirmed") }
                    // Closing clears the set without changing any earning.
                    IconButton(onClick = { selected = setOf() }) {
                        Icon(Icons.Filled.Close, contentDescription = "Exit selection")
                    }
                }
            }
        }
    }

}
