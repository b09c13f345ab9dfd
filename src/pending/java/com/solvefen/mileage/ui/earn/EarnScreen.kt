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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.domain.PayParseResult
import com.solvefen.mileage.ui.formatDate
import com.solvefen.mileage.ui.formatMoney
import kotlinx.coroutines.launch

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
    val tripsForLead by vm.tripList.collectAsState()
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
        val currentTrips = tripsForLead.filter { it.id in currentIds }
        // The third argument is every linked trip id minus this earning's own: with links
        // {A:[1,2], B:[3]} and A being linked, it is {3}, so trips 1 and 2 stay available to A.
        val earningCandidates = suggestDeliveryTrips(
            linkTarget, tripsForLead,
            linkMap.values.flatten().toSet() - currentIds,
        )
        LinkTripsDialog(
            current = currentTrips,
            candidates = earningCandidates,
            onApply = { selected ->
                vm.applyLinks(linkTarget, selected.toSet(), clearLeftOurs = false)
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
        val matches = list.filter { it.id != e.id && isSameJob(it, e) }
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
        EarningDialog(editTarget, lastPlatform, allShifts, activeShiftId, { editing = null }, ::handleSave)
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
                tripsForLead = tripsForLead,
                linkMap = linkMap,
                expandedId = expandedId,
                onExpand = { expandedId = it },
                onEdit = { editing = it },
                onLink = { linkingEarning = it },
            )
        }
    }

}
