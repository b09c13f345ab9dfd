/*
 * Draws the home tab from HomeViewModel flows, each collected as Compose state, so any emission
 * redraws the part that reads it: the running shift or the start buttons, stop and work-state
 * controls, this shift's trips, a money card, post-shift nudges and the planner settings. Starting
 * a shift goes through requestStart, which checks location permission and either calls vm.start or
 * launches a permission request whose result callback calls vm.start. Hub-start and widget actions
 * arrive as parameters, run once in LaunchedEffect blocks, and are then reported back through
 * their consumed callbacks. Planner figures are edited as local drafts and reach the view model
 * only on Save.
 */
package com.solvefen.mileage.ui.home

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.domain.ReserveBasis
import com.solvefen.mileage.domain.WrapUpStep
import com.solvefen.mileage.tracking.ShiftGeofences
import com.solvefen.mileage.tracking.WIDGET_ACTION_END
import com.solvefen.mileage.tracking.WIDGET_ACTION_START
import com.solvefen.mileage.ui.ErrorCard
import com.solvefen.mileage.ui.formatDateTime
import com.solvefen.mileage.ui.formatMilesLong
import com.solvefen.mileage.ui.formatMoney

/** The permissions a shift start asks for: location, and on 13+ the tracking notifications. */
private fun foregroundPermissions(): Array<String> =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

/**
 * Either a fine or a coarse grant counts, so a user who allowed only approximate location can
 * still start a shift; requestStart relies on this to skip the prompt.
 */
private fun hasLocation(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/**
 * Starts a shift once location permission is held; without it, asks first (the launcher's
 * result starts the shift). After a start, asks once per screen for background location, which
 * the store/home geofence prompts need.
 */
internal fun requestStart(
    context: Context,
    foregroundLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    vm: HomeViewModel,
    askedBackground: MutableState<Boolean>,
) {
    // Without any location grant the shift is not started here; the launcher's result callback in
    // HomeScreen calls vm.start once the user grants fine or coarse location.
    if (!hasLocation(context)) {
        foregroundLauncher.launch(foregroundPermissions())
        return
    }
    vm.start(context)
    // Background location is a separate runtime permission from Android 10 (API 29,
    // Build.VERSION_CODES.Q), so older releases skip this. askedBackground stops a second start on
    // the same screen from asking again, even if the user refused.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !askedBackground.value &&
        !ShiftGeofences.hasBackgroundLocation(context)
    ) {
        // The flag is set before launching, so a start triggered again while the dialog is up does
        // not launch a second request.
        askedBackground.value = true
        // This request carries only the background key, which is how the result callback tells it
        // apart from the first location request.
        foregroundLauncher.launch(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
    }
}

/** Hours and minutes, e.g. 5_400_000 ms gives "1h 30m". */
private fun formatWorkTime(ms: Long): String = "%dh %02dm".format(ms / 3_600_000, ms / 60_000 % 60)

/** Enum name as words, e.g. WALMART_PICKUP gives "Walmart pickup". */
private fun label(name: String): String = name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }

/**
 * Every view-model flow is read up front; the shift-only sections draw only while openShift holds
 * a shift, while the money card, nudges, review button and settings draw either way. The
 * ExperimentalLayoutApi opt-in is for the FlowRow of stop buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomeScreen(
    vm: HomeViewModel,
    onOpenFinance: () -> Unit,
    onOpenTrip: (Long) -> Unit,
    onLogFuel: () -> Unit,
    onLogOdometer: () -> Unit,
    onOpenReview: () -> Unit,
    pendingHubStart: String?,
    onHubStartConsumed: () -> Unit,
    pendingWidgetAction: String?,
    onWidgetActionConsumed: () -> Unit,
) {
    // Held for the start, pause, resume, end and stop calls, which all take a Context.
    val context = LocalContext.current
    // collectAsState subscribes for as long as HomeScreen is composed; every new value recomposes
    // the readers below.
    val shift by vm.openShift.collectAsState()
    val settings by vm.settings.collectAsState()
    val trips by vm.shiftTrips.collectAsState()
    val milesM by vm.shiftMilesM.collectAsState()
    val lastFixMs by vm.lastFixMs.collectAsState()
    val fixStats by vm.shiftFixStats.collectAsState()
    val openStop by vm.openStop.collectAsState()
    val endOdoNudge by vm.endOdoNudge.collectAsState()
    val awaitingFinals by vm.awaitingFinals.collectAsState()
    val stops by vm.shiftStops.collectAsState()
    val money by vm.money.collectAsState()
    val businessMilesM by vm.businessMilesM.collectAsState()
    val workState by vm.workState.collectAsState()
    val reviewCount by vm.reviewCount.collectAsState()
    val latestEnded by vm.latestEnded.collectAsState()
    val wrapUpMilesM by vm.wrapUpMilesM.collectAsState()
    val wrapUp by vm.wrapUp.collectAsState()
    val error by vm.error.collectAsState()

    // Held with remember, so it survives recomposition but resets when the screen leaves
    // composition, after which a later start can ask for background location again.
    val askedBackground = remember { mutableStateOf(false) }
    // The start path's permission answer: a location grant starts the shift; the background-only
    // answer needs nothing more.
    val foregroundLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        if (grants[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        ) vm.start(context)
        else if (!grants.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
            // Example: a background-only request answers with a map holding just
            // ACCESS_BACKGROUND_LOCATION; neither location key is true and that key is present, so
            // no error is shown whether it was granted or denied. A refused first request has no
            // background key and sets the error.
            vm.error.value = "Location permission is needed to track miles."
    }
    // Built again on each composition; it only forwards to requestStart with the current context,
    // launcher and flag.
    val onStart = HomeScreenStartShiftAction(context, foregroundLauncher, vm, askedBackground)
    // Keyed on vm, so the same action object is reused across recompositions until the view model
    // changes.
    val onEndStop = remember(vm) { HomeScreenEndStopAction(vm) }

    // A "start shift here" prompt or a widget button is acted on once, then consumed.
    LaunchedEffect(pendingHubStart) {
        // The effect reruns whenever pendingHubStart changes, including back to null, and this
        // check makes that rerun do nothing.
        if (pendingHubStart != null) {
            // Goes through the same permission path as the Start shift button, so a missing grant
            // prompts first instead of starting.
            HomeScreenHubStartAction(context, foregroundLauncher, vm, askedBackground)()
            onHubStartConsumed()
        }
    }
    LaunchedEffect(pendingWidgetAction) {
        when (pendingWidgetAction) {
            // A widget start also runs the permission checks, while a widget end calls vm.end
            // directly; any other value matches no branch.
            WIDGET_ACTION_START -> requestStart(context, foregroundLauncher, vm, askedBackground)
            WIDGET_ACTION_END -> vm.end(context)
        }
        // Any non-null action is consumed, even one that matched no branch above, so an unknown
        // value is not acted on again.
        if (pendingWidgetAction != null) onWidgetActionConsumed()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The error card sits above both the shift and no-shift layouts; its dismiss calls
        // vm.clearError.
        error?.let { ErrorCard(it, vm::clearError, MaterialTheme.colorScheme.errorContainer) }

        // Copied to a local so the null check smart-casts; a delegated state property cannot be
        // smart-cast.
        val s = shift
        if (s == null) {
            Text("No shift running", style = MaterialTheme.typography.headlineSmall)
            Button(onClick = onStart, modifier = Modifier.fillMaxWidth()) { Text("Start shift") }
            OutlinedButton(onClick = onLogOdometer, modifier = Modifier.fillMaxWidth()) { Text("Log start odometer") }
        } else {
            // Only PAUSED counts as paused here; any other status shows Tracking and the Pause
            // button.
            val paused = s.status == ShiftStatus.PAUSED
            Text(if (paused) "Shift paused" else "Tracking", style = MaterialTheme.typography.headlineSmall)
            Text(formatMilesLong(milesM), style = MaterialTheme.typography.displaySmall)
            Text("Business: ${formatMilesLong(businessMilesM)}")
            // Work time is re-read whenever a fix arrives or the shift changes.
            val nowMs = remember(s, lastFixMs) { System.currentTimeMillis() }
            // vm.workMs gets the remembered timestamp, so between fixes the shown work time holds
            // still rather than ticking.
            Text("Work time: ${formatWorkTime(vm.workMs(s, nowMs))} • started ${formatDateTime(s.startedAtMs)}")
            // A null lastFixMs means no fix has been seen yet.
            Text(lastFixMs?.let { "Last fix: ${formatDateTime(it)}" } ?: "Waiting for GPS…")
            // The fix counts line is left out while fixStats is null.
            fixStats?.let { f ->
                Text("Fixes: ${f.acceptedCount} accepted, ${f.rejectedCount} rejected, ${f.gapCount} gaps")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (paused) Button(onClick = { vm.resume(context) }) { Text("Resume") }
                else OutlinedButton(onClick = { vm.pause(context) }) { Text("Pause") }
                // Ending from here makes no permission check, unlike starting.
                Button(onClick = { vm.end(context) }) { Text("End shift") }
            }

            // --- Stops ---
            val stop = openStop
            // The local copy of openStop lets the null check smart-cast stop inside the card.
            if (stop != null) {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        // While a stop is open the buttons for starting one are hidden, so a new
                        // stop can start only after this one ends.
                        Text("At stop: ${label(stop.category.name)} since ${formatDateTime(stop.startedAtMs)}")
                        Button(onClick = onEndStop) { Text("End stop") }
                    }
                }
            } else {
                Text("Start a stop", style = MaterialTheme.typography.titleMedium)
                // FlowRow wraps the category buttons onto further lines when they do not fit; they
                // appear in StopCategory declaration order.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    StopCategory.entries.forEach { c ->
                        OutlinedButton(onClick = { vm.startStop(context, c) }) { Text(label(c.name)) }
                    }
                }
            }
            Text("Stops this shift: ${stops.size}")

            // --- Work state ---
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per WorkState entry; the chip equal to the current workState is marked
                // selected, and a tap passes its value to vm.setWorkState.
                WorkState.entries.forEach { w ->
                    FilterChip(selected = workState == w, onClick = { vm.setWorkState(w) }, label = { Text(label(w.name)) })
                }
            }

            // --- This shift's trips ---
            Text("Trips this shift", style = MaterialTheme.typography.titleMedium)
            // The empty message and the rows never show together only because forEach draws
            // nothing for an empty list.
            if (trips.isEmpty()) Text("No trips yet.")
            // clickable comes before padding in the modifier chain, so the vertical padding is
            // part of the tap area that opens the trip by id.
            trips.forEach { t ->
                Text(
                    "${formatDateTime(t.startedAtMs)} • ${formatMilesLong(t.distanceM)} • ${label(t.classification.name)}",
                    modifier = Modifier.fillMaxWidth().clickable { onOpenTrip(t.id) }.padding(vertical = 4.dp),
                )
            }
        }

        // --- Money ---
        Card(Modifier.fillMaxWidth()) {
            // The money card sits outside the shift branch, so it shows with or without a running
            // shift.
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Today's money", style = MaterialTheme.typography.titleMedium)
                Text("Confirmed pay: ${formatMoney(money.grossConfirmed)} • pending tips: ${formatMoney(money.pendingTips)}")
                // Cost, reserve and take-home lines need money.profit; while it is null only the
                // pay line shows.
                money.profit?.let { p ->
                    Text("Vehicle cost: ${formatMoney(p.estVehicleCost)} • other costs: ${formatMoney(p.otherCosts)}")
                    Text("Tax reserve: ${formatMoney(p.estTaxReserve)} • take-home: ${formatMoney(p.estTakeHome)}")
                }
                // For example, 12.36 business miles prints as 12.4 with %.1f; the rates note is
                // added only when money.deductionUnknown is true.
                money.estDeduction?.let { d ->
                    Text(
                        "Est. deduction: ${formatMoney(d)} on %.1f business mi".format(money.businessMiles) +
                            if (money.deductionUnknown) " (some rates unknown)" else "",
                    )
                }
                // Shown only when at least one pay entry is waiting for its final amount.
                if (awaitingFinals.isNotEmpty()) Text("${awaitingFinals.size} pay entries awaiting final amounts")
                TextButton(onClick = onOpenFinance) { Text("Earnings") }
            }
        }

        // --- End-odometer nudge and wrap-up (after a shift) ---
        if (endOdoNudge != null) {
            // Shown while endOdoNudge is non-null; Log odometer opens the same odometer screen as
            // the button shown when no shift runs.
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Your last shift ended without an odometer reading.")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onLogOdometer) { Text("Log odometer") }
                        TextButton(onClick = vm::dismissEndOdoNudge) { Text("Not now") }
                    }
                }
            }
        }
        // Only the steps listed in w.pending get a button, so finished steps drop out while
        // doneCount and totalSteps give the progress count.
        wrapUp?.let { w ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Wrap-up: ${w.doneCount} of ${w.totalSteps} done", style = MaterialTheme.typography.titleMedium)
                    // The end line is skipped when there is no latestEnded shift or it has no
                    // endedAtMs.
                    latestEnded?.endedAtMs?.let { Text("Last shift ended ${formatDateTime(it)} • ${formatMilesLong(wrapUpMilesM)}") }
                    // PAY and FINALS both open the finance screen, TRIPS the review screen and ODO
                    // the odometer screen.
                    w.pending.forEach { step ->
                        when (step) {
                            WrapUpStep.TRIPS -> TextButton(onClick = onOpenReview) { Text("Review ${w.uncertainTrips} uncertain trips") }
                            WrapUpStep.PAY -> TextButton(onClick = onOpenFinance) { Text("Enter today's pay") }
                            WrapUpStep.ODO -> TextButton(onClick = onLogOdometer) { Text("Photograph the odometer") }
                            WrapUpStep.FINALS -> TextButton(onClick = onOpenFinance) { Text("Enter ${w.awaitingFinals} final pay amounts") }
                        }
                    }
                }
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onLogFuel) { Text("Log fuel") }
            OutlinedButton(onClick = onOpenReview) {
                // The count shows only when above zero, so a count of 0 reads plain Review.
                Text(if (reviewCount > 0) "Review ($reviewCount)" else "Review")
            }
        }

        // Passes the stored settings in and vm::updateSettings as the save callback; the card
        // sends all three values in one call.
        PlannerSettingsCard(settings.costPerMile, settings.taxReservePct, settings.basis, vm::updateSettings)
    }
}

/** Cost per mile, tax reserve and its basis; saved together. */
@Composable
private fun PlannerSettingsCard(
    costPerMile: Double,
    taxReservePct: Double,
    basis: ReserveBasis,
    onSave: (Double, Double, ReserveBasis) -> Unit,
) {
    // Drafts restart from the stored values whenever those change.
    var cost by remember(costPerMile) { mutableStateOf(costPerMile.toString()) }
    // When the stored value changes, for example after a save, the draft becomes its toString, so
    // a stored 25.0 shows as "25.0" even if "25" was typed.
    var pct by remember(taxReservePct) { mutableStateOf(taxReservePct.toString()) }
    // The chosen basis is a local draft too and only takes effect with the save button.
    var chosen by remember(basis) { mutableStateOf(basis) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Planner settings", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The Decimal keyboard type only picks the keyboard; the text itself is parsed
                // when Save is pressed.
                OutlinedTextField(
                    value = cost, onValueChange = { cost = it }, label = { Text("Cost per mile ($)") },
                    modifier = Modifier.weight(1f), singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
                OutlinedTextField(
                    value = pct, onValueChange = { pct = it }, label = { Text("Tax reserve %") },
                    modifier = Modifier.weight(1f), singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The two chips act as one choice: tapping either sets chosen, and each one's
                // selected state follows from chosen.
                FilterChip(selected = chosen == ReserveBasis.GROSS, onClick = { chosen = ReserveBasis.GROSS },
                    label = { Text("Reserve on gross") })
                FilterChip(selected = chosen == ReserveBasis.PROFIT_AFTER_COSTS,
                    onClick = { chosen = ReserveBasis.PROFIT_AFTER_COSTS }, label = { Text("Reserve on profit") })
            }
            // An unparsable figure keeps its stored value.
            Button(onClick = { onSave(cost.toDoubleOrNull() ?: costPerMile, pct.toDoubleOrNull() ?: taxReservePct, chosen) }) {
                // For example, drafts "0.6x" and "25" send the unchanged costPerMile and 25.0,
                // together with the chosen basis.
                Text("Save settings")
            }
        }
    }
}
