/*
 * Builds the summary text and shift picker for the earnings screen. Formatting helpers turn an
 * earning, a day group or a week row into one bullet-joined string, using the repository's
 * confirmed total and EarningMath for offered-versus-final comparisons. The picker's chips and
 * saveEarning share the dialog's MutableState values: chips write the chosen shift id, and
 * saveEarning reads every field back into an Earning passed to onSave.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.domain.EarningMath
import com.solvefen.mileage.ui.formatDate
import com.solvefen.mileage.ui.formatMiles
import com.solvefen.mileage.ui.formatMoney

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
