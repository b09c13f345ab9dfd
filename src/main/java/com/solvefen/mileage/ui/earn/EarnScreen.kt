/*
 * Shows the earnings screen: it collects the view model's flows of earnings, totals, shifts, trips
 * and trip links, works out the open shift, possible duplicates and day groups, and lays out
 * summaries, actions and the grouped list in one LazyColumn. Each dialog (add, edit, link trips,
 * pay-statement import, duplicate warning) is driven by a nullable or boolean state value: setting
 * it opens the dialog and clearing it closes it. Add, Edit and import all go through one save
 * function that looks for a matching job first, so a match opens the warning dialog, where the
 * user can save anyway. Import picks a file, parses it in a coroutine and hands the result to the
 * import dialog.
 */
package com.solvefen.mileage.ui.earn

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.domain.EarningMath
import com.solvefen.mileage.domain.PayParseResult
import com.solvefen.mileage.ui.ErrorCard
import com.solvefen.mileage.ui.formatDate
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMiles
import com.solvefen.mileage.ui.formatMoney
import kotlinx.coroutines.launch

/**
 * Quick-pick labels shown as buttons at the top of the dialog; tapping one replaces the whole
 * platform text.
 */
val PLATFORM_SUGGESTIONS = listOf("Walmart Spark", "DoorDash", "Uber Eats", "Instacart", "Amazon Flex")

@Composable
fun EarnScreen(vm: EarnViewModel) {
    val list by vm.list.collectAsState()
    val totals by vm.totals.collectAsState()
    val byPlatform by vm.byPlatform.collectAsState()
    val recentShifts by vm.recentShifts.collectAsState()
    // Default the form's Platform to the most recently used one.
    val lastPlatform by vm.lastPlatform.collectAsState()
    // Finals still to be entered.
    val awaitingFinals by vm.awaitingFinals.collectAsState()
    // Bait-and-switch: week subtotal + lifetime total, and the week-by-week history.
    val baitWeek by vm.baitWeek.collectAsState()
    val baitAll by vm.baitAll.collectAsState()
    val weekHistory by vm.weekHistory.collectAsState()
    // The trip log and the saved trip↔earning links.
    val trips by vm.tripList.collectAsState()
    val linkMap by vm.deliveryLinks.collectAsState()
    val allShifts by vm.allShifts.collectAsState()
    // The id of the shift already open (null when none).
    val activeShiftId = remember(allShifts) {
        // Any status other than ENDED counts as open; if several shifts qualify, the first in
        // allShifts wins. The value is only recomputed when allShifts changes.
        allShifts.firstOrNull { it.status != ShiftStatus.ENDED }?.id
    }

    // Earnings that may clash with another one.
    val duplicates = remember(list) { findPossibleDuplicates(list) }
    // Group the list's earnings by day.
    val earningDays = remember(list) { groupEarningsByDay(list) }

    // ----- Link deliveries to an earning -----
    var linkingEarning by remember { mutableStateOf<Earning?>(null) }
    // Copied into a local val because a delegated var cannot be smart-cast to non-null.
    val linkTarget = linkingEarning
    if (linkTarget != null) {
        // A missing key yields an empty set, so an earning with no links starts with no current
        // trips.
        val currentIds = linkMap[linkTarget.id].orEmpty().toSet()
        val currentTrips = trips.filter { it.id in currentIds }
        // The third argument is every linked trip id minus this earning's own: with links
        // {A:[1,2], B:[3]} and A being linked, it is {3}, so trips 1 and 2 stay available to A.
        val earningCandidates = suggestDeliveryTrips(
            linkTarget, trips,
            linkMap.values.flatten().toSet() - currentIds,
        )
        LinkTripsDialog(
            linked = currentTrips,
            candidates = earningCandidates,
            onSave = { selected ->
                vm.setDeliveryLinks(linkTarget.id, selected)
                linkingEarning = null
            },
            onDismiss = { linkingEarning = null },
        )
    }

    var editing by remember { mutableStateOf<Earning?>(null) }
    var adding by remember { mutableStateOf(false) }
    // Holds a single id, so expanding one row collapses any other; null means none is expanded.
    var expandedId by remember { mutableStateOf<Long?>(null) }
    // A new earning that looks like an existing job, and the earnings it matches.
    var dupeCandidate by remember { mutableStateOf<Earning?>(null) }
    var dupeMatches by remember { mutableStateOf<List<Earning>>(emptyList()) }

    // ----- Pay-statement import (OCR) -----
    var scanBusy by remember { mutableStateOf(false) }
    var scanError by remember { mutableStateOf<String?>(null) }
    var scanResult by remember { mutableStateOf<PayParseResult?>(null) }
    // Re-read from the opt-in each time a file is picked, before parsing starts.
    var directImport by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Shared save used by the Add, Edit and import dialogs: a match warns instead of saving.
    fun handleSave(e: Earning) {
        // The earning's own id is excluded so that re-saving an edited earning does not match
        // itself.
        val matches = list.filter { it.id != e.id && isLikelyDuplicate(it, e) }
        // On a match the Add or Edit dialog stays open, because adding and editing are left as
        // they are.
        if (matches.isNotEmpty()) {
            dupeCandidate = e
            dupeMatches = matches
            return
        }
        vm.save(e)
        adding = false
        editing = null
    }

    // OpenDocument gives null when the picker is cancelled; returning early leaves scanBusy false.
    val scanLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scanBusy = true; scanError = null
        scope.launch {
            directImport = ImportFeatures.directImportOptIn(context)
            parsePayStatement(context, uri).fold(
                onSuccess = { scanResult = it },
                onFailure = { scanError = it.message ?: "Couldn't read that file." },
            )
            // Runs after fold in both outcomes, so the busy flag is always cleared once parsing
            // finishes.
            scanBusy = false
        }
    }

    val scanned = scanResult
    if (scanned != null) {
        PayImportDialog(
            scanned.candidates,
            scanned.warnings,
            directImport,
            { imported ->
                scanResult = null
                // scanResult is cleared before saving, so a duplicate match replaces the import
                // dialog with the warning. lastPlatform and activeShiftId are passed along for the
                // new earning.
                handleSave(imported.toEarning(lastPlatform, activeShiftId))
            },
            { scanResult = null },
        )
    }

    val candidate = dupeCandidate
    if (candidate != null) {
        // Confirming calls vm.save directly, skipping the match check, and closes Add and Edit.
        // Cancel only clears the candidate, so the earlier dialog remains open for changes.
        AlertDialog(
            onDismissRequest = { dupeCandidate = null },
            confirmButton = {
                TextButton(onClick = {
                    vm.save(candidate)
                    dupeCandidate = null
                    adding = false
                    editing = null
                }) { Text("Save anyway") }
            },
            dismissButton = {
                TextButton(onClick = { dupeCandidate = null }) { Text("Cancel") }
            },
            title = { Text("Possible duplicate") },
            text = {
                Text(
                    "This looks like the same job as:\n" +
                        dupeMatches.joinToString("\n") {
                            "${it.platform} • ${formatMoney(confirmedTotal(it))} • ${formatDate(it.dateMs)}"
                        } +
                        "\n\nTwo identical offers in one day are possible — save anyway if this is a second job."
                )
            },
        )
    }

    if (adding) {
        // A null first argument means a new earning; the edit case below passes the target
        // instead.
        EarningDialog(null, lastPlatform, allShifts, activeShiftId, { adding = false }, ::handleSave)
    }

    val editTarget = editing
    if (editTarget != null) {
        EarningDialog(editTarget, lastPlatform, allShifts, activeShiftId, { editing = null }, ::handleSave,
            onDelete = { vm.delete(editTarget.id); editing = null })
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            EarnHeaderAndSummaries(
                totals = totals,
                byPlatform = byPlatform,
                recentShifts = recentShifts,
                baitWeek = baitWeek,
                baitAll = baitAll,
                weekHistory = weekHistory,
            )
        }

        item {
            EarnActionsAndStatus(
                awaitingFinals = awaitingFinals,
                scanBusy = scanBusy,
                scanError = scanError,
                onAdd = { adding = true },
                onScan = { scanLauncher.launch(arrayOf("*/*")) },
                onSetScanError = { scanError = it },
                onConfirm = { vm.confirmSelected(it) },
            )
        }

        item {
            // The whole grouped list sits in one LazyColumn item, so EarnListContent lays out
            // every day itself.
            EarnListContent(
                days = earningDays,
                earnings = list,
                duplicates = duplicates,
                shifts = allShifts,
                trips = trips,
                linkMap = linkMap,
                expandedId = expandedId,
                onExpand = { expandedId = it },
                onEdit = { editing = it },
                onLink = { linkingEarning = it },
                onFinalize = { vm.confirmSelected(setOf(it.id)) },
            )
        }
    }

}

/*
 * The bodies of the screen's three LazyColumn items: the summary cards, then the awaiting-finals
 * card, the add and import buttons and the import error, then the earnings grouped by day. Each
 * reads only what it is given and sends every action back through its callbacks.
 */

// Header, confirmed totals, tip bait, per-platform figures, recent shifts and weekly history.
@Composable
private fun EarnHeaderAndSummaries(
    totals: EarningTotals,
    byPlatform: List<PlatformTotal>,
    recentShifts: List<ShiftRow>,
    baitWeek: BaitTotals,
    baitAll: BaitTotals,
    weekHistory: List<WeekRow>,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Earnings", style = MaterialTheme.typography.headlineSmall)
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
        // tip bait: finals landing below the remembered offer
        if (baitAll.finalizedCount > 0) {
            // The card appears only once at least one final exists over all time. The 7-day figure
            // can still be empty while the card shows.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Tip bait", style = MaterialTheme.typography.titleMedium)
                    Text(
                        "Last 7 days: ${baitLine(baitWeek)} • All time: ${baitLine(baitAll)}"
                    )
                    Text(
                        "Finals below the remembered offer. No offer remembered, no comparison."
                    )
                }
            }
        }
        // A single platform would repeat the headline totals, so this breakdown needs at least
        // two.
        if (byPlatform.size > 1) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("By platform", style = MaterialTheme.typography.titleMedium)
                    byPlatform.forEach {
                        Text("${it.platform}: ${formatMoney(it.confirmed)} • ${it.count} entries")
                    }
                }
            }
        }
        if (recentShifts.isNotEmpty()) {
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
        if (weekHistory.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("History by week", style = MaterialTheme.typography.titleMedium)
                    weekHistory.forEach { row -> Text(weekLine(row)) }
                }
            }
        }
    }
}

// Deliveries waiting on final pay, the add and import buttons, and the last import error.
@Composable
private fun EarnActionsAndStatus(
    awaitingFinals: List<Earning>,
    scanBusy: Boolean,
    scanError: String?,
    onAdd: () -> Unit,
    onScan: () -> Unit,
    onSetScanError: (String?) -> Unit,
    onConfirm: (Set<Long>) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (awaitingFinals.isNotEmpty()) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        "${awaitingFinals.size} ${if (awaitingFinals.size == 1) "delivery" else "deliveries"} waiting on final pay",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "Tips finalize about a day later. Open each one below and move " +
                            "pending tips to confirmed."
                    )
                    // Confirms all of them at once, the same way each card's Finalize does.
                    OutlinedButton(onClick = { onConfirm(awaitingFinals.map { it.id }.toSet()) }) {
                        Text("Move to confirmed")
                    }
                }
            }
        }
        Button(onClick = onAdd, modifier = Modifier.fillMaxWidth()) {
            Text("+ Add missed delivery")
        }
        // The button stays disabled while a picked file is being read.
        OutlinedButton(
            onClick = onScan,
            modifier = Modifier.fillMaxWidth(),
            enabled = !scanBusy
        ) { Text(if (scanBusy) "Reading screenshot…" else "Import from screenshot") }
        // A non-null error adds one card after the buttons; dismissing it sets the error back to
        // null.
        scanError?.let { msg ->
            ErrorCard(msg, onDismiss = { onSetScanError(null) }, color = MaterialTheme.colorScheme.errorContainer)
        }
    }
}

// The empty-state guide, or each day's header followed by its earnings' cards.
@Composable
private fun EarnListContent(
    days: List<EarnDayGroup>,
    earnings: List<Earning>,
    duplicates: Set<Long>,
    shifts: List<Shift>,
    trips: List<Trip>,
    linkMap: Map<Long, List<Long>>,
    expandedId: Long?,
    onExpand: (Long?) -> Unit,
    onEdit: (Earning) -> Unit,
    onLink: (Earning) -> Unit,
    onFinalize: (Earning) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The empty-state guide only shows when there are no earnings at all. In that case
        // days is empty and no rows follow.
        if (earnings.isEmpty()) {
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
        for (group in days) {
            Text(dayHeaderLine(group), style = MaterialTheme.typography.titleMedium)
            for (e in group.rows) {
                key(e.id) {
                    val linkedTripIds = linkMap[e.id].orEmpty()
                    EarningCard(
                        e = e,
                        shifts = shifts,
                        trips = trips,
                        linkedTripIds = linkedTripIds,
                        duplicate = e.id in duplicates,
                        onEdit = { onEdit(e) },
                        // Details opens this card's linked trips, or closes them if already open.
                        onDetail = { onExpand(if (expandedId == e.id) null else e.id) },
                        // Pending tips are what finalizing moves to confirmed.
                        canFinalize = e.pendingTips > 0,
                        // Without pending tips, finishing the day means linking its trips.
                        onSecondary = { onLink(e) },
                        onFinalize = { onFinalize(e) },
                    )
                    if (expandedId == e.id) {
                        val linked = trips.filter { it.id in linkedTripIds }
                        if (linked.isEmpty()) Text("No trips linked")
                        linked.forEach { Text("${formatDateTime(it.startedAtMs)} • ${formatMiles(it.distanceM)} mi") }
                    }
                }
            }
        }
    }
}

/*
 * Renders one earning as a Material card in Jetpack Compose, stacking text lines and then a row of
 * buttons. Helpers such as shiftLine, payStateLine and deliveryLine each return an optional line,
 * and a null result leaves that line out. The card only displays data and holds no state of its
 * own. Every action goes back to the caller through callbacks, and canFinalize decides which
 * callback the third button fires.
 */
// Card for one earning: total, breakdown, shift, delivery, pay state, note and
// its action buttons.
@Composable
private fun EarningCard(
    e: Earning,
    shifts: List<Shift>,
    trips: List<Trip>,
    linkedTripIds: List<Long>,
    duplicate: Boolean,
    onEdit: () -> Unit,
    onDetail: () -> Unit,
    /** Whether this pay can be finalized now. */
    canFinalize: Boolean,
    /** Shown instead of finalizing when this pay can't be finalized yet. */
    onSecondary: () -> Unit,
    onFinalize: () -> Unit
) {
    Card(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The heading uses confirmedTotal(e) rather than any single amount field, followed by
            // the platform name.
            Text("${formatMoney(confirmedTotal(e))} • ${e.platform}", style = MaterialTheme.typography.titleMedium)
            if (duplicate) Text(
                "Possible duplicate — same pay entered twice?",
                color = MaterialTheme.colorScheme.error
            )
            // Keyed on e, so the breakdown is rebuilt only when a different (unequal) earning
            // arrives and is reused across other recompositions.
            val breakdown = remember(e) { payBreakdownParts(e) }
            if (breakdown.isEmpty()) {
                Text("No amounts entered yet")
            } else {
                // Each part shows as its label then its formatted amount, with bullets between
                // parts.
                Text(breakdown.joinToString(" • ") { "${it.label} ${formatMoney(it.amount)}" })
            }
            // A null from shiftLine means no shift text is shown.
            shiftLine(e, shifts)?.let { Text(it) }
            // When the pay was logged, if recorded.
            if (e.loggedAtMs > 0L) {
                Text(
                    "Logged ${formatDateTime(e.loggedAtMs)}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The pending line appears only for positive pendingTips, so zero or a negative value
            // shows nothing.
            if (e.pendingTips > 0) Text("+${formatMoney(e.pendingTips)} pending")
            // Pay state line; shown in the error color when flagged.
            payStateLine(e)?.let { (text, atRisk) ->
                Text(
                    text,
                    color = if (atRisk) {
                        MaterialTheme.colorScheme.error
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                )
            }
            // The trips linked to this pay, when any.
            deliveryLine(e, trips, linkedTripIds)?.let { Text(it) }
            // Blank or whitespace-only notes are hidden.
            if (e.note.isNotBlank()) Text(e.note)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = onEdit) {
                    // When tips are pending this button reads "Finalize" but still calls onEdit,
                    // so two buttons can carry that label at once.
                    Text(if (e.pendingTips > 0) "Finalize" else "Edit")
                }
                OutlinedButton(onClick = onDetail) { Text("Details") }
                // Exactly one third button is shown: a filled Finalize calling onFinalize, or an
                // outlined "Finish day" calling onSecondary.
                if (canFinalize) {
                    Button(onClick = onFinalize) { Text("Finalize") }
                } else {
                    OutlinedButton(onClick = onSecondary) { Text("Finish day") }
                }
            }
        }
    }
}

/*
 * Renders the dialog for adding or editing one earning record. Every input is kept as its own
 * piece of Compose state: the platform, the linked shift, the pay date, and each amount as raw
 * text. Those values feed a live total and an offer comparison. Save builds a new Earning or
 * copies the existing one with every edited field replaced, then passes it to onSave. The dialog
 * never closes itself, so the caller must handle onSave and onDismiss.
 */
/**
 * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used by the ±1 day buttons.
 */
private const val MS_PER_DAY = 86_400_000L

@Composable
private fun EarningDialog(
    existing: Earning?,
    defaultPlatform: String,
    shifts: List<Shift>,
    defaultShiftId: Long?,
    onDismiss: () -> Unit,
    onSave: (Earning) -> Unit,
    // Given only when editing a saved earning.
    onDelete: (() -> Unit)? = null,
) {
    // Each remember without keys keeps its first value while the dialog stays composed, so a later
    // change to existing or defaultPlatform does not reseed these fields.
    var platform by remember { mutableStateOf(existing?.platform ?: defaultPlatform) }
    // The existing earning's shift comes first, then the others; duplicates dropped, at most six.
    val pickShifts = remember(shifts, existing?.shiftId) {
        // If existing has no shift, or its shift is not in shifts, current is empty and the picker
        // shows just the first six shifts.
        val current = existing?.let { e -> shifts.filter { it.id == e.shiftId } }.orEmpty()
        (current + shifts).distinctBy { it.id }.take(6)
    }
    // This can be null when there is neither an existing shift nor a default; then no chip shows a
    // check mark.
    var shiftId by remember { mutableStateOf(existing?.shiftId ?: defaultShiftId) }
    // The pay date defaults to the saved date, else the chosen shift's day, else today.
    val savedDate = existing?.dateMs?.takeIf { it != 0L }
    // This is recomputed on every recomposition, but only its first value seeds dateMs, so picking
    // another shift later does not move the date.
    val shiftDay = pickShifts.firstOrNull { it.id == shiftId }?.let { startOfTodayMs(it.startedAtMs) }
    var dateMs by remember { mutableStateOf(savedDate ?: shiftDay ?: startOfTodayMs()) }
    // Amounts are held as text so partly typed input such as "-" or "3." can stay in the field
    // before it parses.
    var offeredStr by remember { mutableStateOf(num(existing?.offeredTotal)) }
    var baseStr by remember { mutableStateOf(num(existing?.basePay)) }
    var tipsStr by remember { mutableStateOf(num(existing?.tips)) }
    var pendingStr by remember { mutableStateOf(num(existing?.pendingTips)) }
    var incStr by remember { mutableStateOf(num(existing?.incentives)) }
    var bonStr by remember { mutableStateOf(num(existing?.bonuses)) }
    var extraStr by remember { mutableStateOf(num(existing?.extra)) }
    var adjStr by remember { mutableStateOf(num(existing?.adjustments)) }
    var note by remember { mutableStateOf(existing?.note ?: "") }

    // On save, the fresh Earning's constructor values are all overwritten by copy, while an
    // existing record keeps any fields not listed here. A blank platform falls back to
    // defaultPlatform, unparsable amounts become 0.0, offeredTotal stays null when blank or
    // unparsable, and a blank note is saved as empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(
                    (existing ?: Earning(
                        dateMs = dateMs,
                        platform = platform,
                        basePay = 0.0,
                        tips = 0.0,
                    )).copy(
                        shiftId = shiftId,
                        platform = platform.ifBlank { defaultPlatform },
                        offeredTotal = offeredStr.toDoubleOrNull(),
                        basePay = baseStr.toDoubleOrNull() ?: 0.0,
                        tips = tipsStr.toDoubleOrNull() ?: 0.0,
                        pendingTips = pendingStr.toDoubleOrNull() ?: 0.0,
                        incentives = incStr.toDoubleOrNull() ?: 0.0,
                        bonuses = bonStr.toDoubleOrNull() ?: 0.0,
                        extra = extraStr.toDoubleOrNull() ?: 0.0,
                        adjustments = adjStr.toDoubleOrNull() ?: 0.0,
                        dateMs = dateMs,
                        note = note.ifBlank { "" },
                    ),
                )
            }) { Text("Save") }
        },
        dismissButton = {
            Row {
                if (onDelete != null) TextButton(onClick = onDelete) { Text("Delete") }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
        title = { Text(if (existing == null) "Add earnings" else "Edit earnings") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(PLATFORM_SUGGESTIONS) { suggestion ->
                            OutlinedButton(onClick = { platform = suggestion }) { Text(suggestion) }
                        }
                    }
                }
                item {
                    OutlinedTextField(
                        value = platform,
                        onValueChange = { platform = it },
                        label = { Text("Platform") },
                        singleLine = true,
                    )
                }
                // These values read the text state directly, so the summary updates on every
                // keystroke. Pending tips go to isBaited but not to confirmedTotal.
                item {
                    // Live total of the confirmed amounts, pending tips shown apart,
                    // and how the total compares to the offer.
                    val confirmed = EarningMath.confirmedTotal(
                        baseStr.toDoubleOrNull() ?: 0.0, tipsStr.toDoubleOrNull() ?: 0.0,
                        incStr.toDoubleOrNull() ?: 0.0, bonStr.toDoubleOrNull() ?: 0.0,
                        extraStr.toDoubleOrNull() ?: 0.0, adjStr.toDoubleOrNull() ?: 0.0,
                    )
                    val pending = pendingStr.toDoubleOrNull() ?: 0.0
                    val offered = offeredStr.toDoubleOrNull()
                    val totalText = buildString {
                        append("Total so far: ").append(formatMoney(confirmed))
                        // The pending part appears only for a positive amount; zero, negative or
                        // unparsable pending text shows no suffix.
                        if (pending > 0.0) append(" (+").append(formatMoney(pending)).append(" pending)")
                    }
                    Text(
                        totalText,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The comparison line shows only when the offered text parses. Clearing the
                    // field hides it and also saves offeredTotal as null.
                    if (offered != null) {
                        // When baited is true, the line gets the error colour and the "below the
                        // offer" suffix.
                        val baited = EarningMath.isBaited(offered, confirmed, pending)
                        Text(
                            "Offered ${formatMoney(offered)} → now ${formatMoney(confirmed)}" +
                                if (baited) " — below the offer" else "",
                            color = if (baited) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                item {
                    Text("Which shift? (yesterday's pay logged today still belongs to yesterday's shift)")
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Tapping a chip changes only shiftId; dateMs is left as it is and must be
                        // adjusted with the day buttons.
                        items(pickShifts) { shift ->
                            val selected = shiftId == shift.id
                            TextButton(onClick = { shiftId = shift.id }) {
                                Text(formatDate(shift.startedAtMs))
                                if (selected) Text(" ✓")
                            }
                        }
                    }
                }
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Text("Earned: ${formatDate(dateMs)}", modifier = Modifier.weight(1f))
                        // Each step moves a fixed 86,400,000 ms and is passed through
                        // startOfTodayMs again, so dateMs stays in the same form as its defaults.
                        // For example, pressing −1d twice moves the date back two days.
                        OutlinedButton(onClick = { dateMs = startOfTodayMs(dateMs - MS_PER_DAY) }) { Text("−1d") }
                        OutlinedButton(onClick = { dateMs = startOfTodayMs(dateMs + MS_PER_DAY) }) { Text("+1d") }
                    }
                    Text("Trips can only link once the pay is on the right shift and day.")
                }
                // Each amount field: its label, a getter and a setter for its text.
                val fields = listOf(
                    "Offered total (what the app showed)" to ({ offeredStr } to { v: String -> offeredStr = v }),
                    "Base pay" to ({ baseStr } to { v: String -> baseStr = v }),
                    "Tips (confirmed)" to ({ tipsStr } to { v: String -> tipsStr = v }),
                    "Tips (pending)" to ({ pendingStr } to { v: String -> pendingStr = v }),
                    "Incentives" to ({ incStr } to { v: String -> incStr = v }),
                    "Bonuses" to ({ bonStr } to { v: String -> bonStr = v }),
                    "Extra" to ({ extraStr } to { v: String -> extraStr = v }),
                    "Adjustments (+/-)" to ({ adjStr } to { v: String -> adjStr = v }),
                )
                // Each Pair is destructured into its label and its getter/setter pair. Calling the
                // getter inside the item reads the current state, so the field shows the latest
                // text after each edit.
                items(fields) { (label, field) ->
                    NumField(label, field.first(), field.second)
                }
                item {
                    OutlinedTextField(
                        value = note,
                        onValueChange = { note = it },
                        label = { Text("Note (optional)") },
                        singleLine = true,
                    )
                    // This is static help text; the separation it describes comes from pending
                    // tips being left out of the confirmed total above.
                    Text(
                        "Pending tips stay separate until you confirm them — no double-counting. " +
                            "Enter the offered total at accept time; bait flags itself when finals land lower.",
                    )
                }
            }
        },
    )
}

// One amount field of the dialog, typed on a decimal keypad.
@Composable
private fun NumField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/*
 * Builds the summary text and shift picker for the earnings screen. Formatting helpers turn an
 * earning, a day group or a week row into one bullet-joined string, using the repository's
 * confirmed total and EarningMath for offered-versus-final comparisons. The picker's chips and
 * saveEarning share the dialog's MutableState values: chips write the chosen shift id, and
 * saveEarning reads every field back into an Earning passed to onSave.
 */
// Blank for missing or zero amounts so the dialog fields start empty.
private fun num(v: Double?): String {
    return if (v != null && v != 0.0) v.toString() else ""
}

// Per-day summary line: confirmed total, pending flagged, job count.
private fun dayHeaderLine(g: EarnDayGroup): String {
    // Only exactly one row reads "job"; zero rows gives "0 jobs".
    val jobs = "${g.rows.size} ${if (g.rows.size == 1) "job" else "jobs"}"
    // The pending suffix appears only for a positive pending amount.
    val pending = if (g.pending > 0) " (+${formatMoney(g.pending)} pending)" else ""
    return g.dateMs.formatDate() + " • " + jobs + " • " + formatMoney(g.confirmed) + pending
}

private fun shiftLine(row: Earning, shifts: List<Shift>): String? {
    // The null check on shiftId means an unlinked earning never matches, so both unlinked rows and
    // ids absent from the list get the prompt.
    val shift = shifts.firstOrNull { it.id == row.shiftId && row.shiftId != null }
    return when {
        shift == null -> "No shift linked — edit to attach it"
        // Ended shifts show no line; every other status counts as open.
        shift.status == ShiftStatus.ENDED -> null
        else -> "On the open shift"
    }
}

private fun weekLine(w: WeekRow): String {
    val parts = mutableListOf(
        "Week of ${w.weekStartMs.formatDate()}",
        "${w.shifts} ${if (w.shifts == 1) "shift" else "shifts"}",
        formatMoney(w.gross),
        "${w.milesM.formatMiles()} mi",
    )
    // The hourly and per-mile figures are appended only when their helpers return a value, so the
    // string has four to seven parts.
    weekPerHour(w.gross, w.workMs)?.let { parts += "${formatMoney(it)}/hr" }
    weekPerMile(w.gross, w.milesM)?.let { parts += "${formatMoney(it)}/mi" }
    parts += "${w.waitingMs / 60_000} min waiting"
    return parts.joinToString(" • ")
}

private fun deliveryLine(row: Earning, trips: List<Trip>, tripIds: List<Long>): String? {
    // With no trip ids there is nothing to measure, so no line is shown.
    if (tripIds.isEmpty()) return null
    // Ids with no matching trip simply add nothing to the mile total.
    val linked = trips.filter { it.id in tripIds }
    val miles = linked.sumOf { it.distanceM }
    // If no per-mile rate comes back, the whole line is dropped rather than shown without it.
    val perMile = deliveryPerMile(confirmedTotal(row), miles) ?: return null
    // A gap in any one linked trip marks the total as a lower bound.
    val gap = if (linked.any { it.hasGap }) " (miles are a lower bound)" else ""
    return "${miles.formatMiles()} mi • ${formatMoney(perMile)}/mi$gap"
}

private fun baitLine(t: BaitTotals): String = when {
    t.baitedCount == 0 -> "none (${t.finalizedCount} finalized)"
    else -> "-${formatMoney(t.lost)} on ${t.baitedCount} of ${t.finalizedCount}"
}

private fun payStateLine(row: Earning): Pair<String, Boolean>? {
    // Earnings with no offered total get no pay line at all.
    val offered = row.offeredTotal ?: return null
    // While tips are still pending, the final is not settled, so the comparison is skipped and the
    // flag is false.
    if (row.pendingTips > 0) {
        return "Offered ${formatMoney(offered)} • finals still out" to false
    }
    val final = confirmedTotal(row)
    // The Boolean is true only in the baited case.
    return if (EarningMath.isBaited(offered, final, 0.0)) {
        "Offered ${formatMoney(offered)} → final ${formatMoney(final)} • baited -${formatMoney(EarningMath.baitLost(offered, final))}" to true
    } else {
        "Offered ${formatMoney(offered)} → final ${formatMoney(final)}" to false
    }
}

// Shift picker row: a "no shift" chip first, then one chip per shift.
private fun LazyListScope.shiftChipsRow(
    shifts: List<Shift>,
    shiftIdState: MutableState<Long?>,
    selectedShiftId: MutableState<Long?>,
) {
    // Clicking "None" clears only shiftIdState; selectedShiftId keeps its last value.
    item {
        FilterChip(
            selected = shiftIdState.value == null,
            onClick = { shiftIdState.value = null },
            label = { Text("None") },
        )
    }
    items(shifts) { shift: Shift ->
        shiftChipItem(
            shift = shift,
            shiftIdState = shiftIdState,
            selectedShiftId = selectedShiftId,
        )
    }
}

@Composable
private fun shiftChipItem(
    shift: Shift,
    shiftIdState: MutableState<Long?>,
    selectedShiftId: MutableState<Long?>,
) {
    // Picking a shift sets both states, so selectedShiftId remembers the last shift chosen.
    FilterChip(
        selected = shiftIdState.value == shift.id,
        onClick = {
            shiftIdState.value = shift.id
            selectedShiftId.value = shift.id
        },
        label = { Text(shift.startedAtMs.formatDate()) },
    )
}

// Builds the earning from the dialog fields: blank amounts count as zero, a blank name falls back to the default.
private fun saveEarning(
    onSave: (Earning) -> Unit,
    earning: Earning?,
    shiftIdState: MutableState<Long?>,
    nameState: MutableState<String>,
    defaultName: String,
    offeredState: MutableState<String>,
    amountStates: List<MutableState<String>>,
    dateMsState: MutableState<Long>,
    notesState: MutableState<String>,
) {
    val name = nameState.value.trim()
    // A blank or unparseable offered value becomes null, unlike the amounts, which become 0.0.
    val offered = offeredState.value.toDoubleOrNull()
    // amountStates needs at least seven entries, because indexes 0 to 6 are read below.
    val amounts = amountStates.map { it.value.toDoubleOrNull() ?: 0.0 }
    // A new earning (null) gets id 0 and loggedAtMs 0, while an edit keeps both from the original.
    onSave(
        Earning(
            earning?.id ?: 0L,
            shiftIdState.value,
            name.ifBlank { defaultName },
            amounts[0],
            amounts[1],
            amounts[2],
            amounts[3],
            amounts[4],
            amounts[5],
            amounts[6],
            dateMsState.value,
            notesState.value.trim(),
            offered,
            earning?.loggedAtMs ?: 0L,
        ),
    )
}
