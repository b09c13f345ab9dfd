/*
 * Renders the dialog for adding or editing one earning record. Every input is kept as its own
 * piece of Compose state: the platform, the linked shift, the pay date, and each amount as raw
 * text. Those values feed a live total and an offer comparison. Save builds a new Earning or
 * copies the existing one with every edited field replaced, then passes it to onSave. The dialog
 * never closes itself, so the caller must handle onSave and onDismiss.
 */
package com.solvefen.mileage.ui.earn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.domain.EarningMath
import com.solvefen.mileage.ui.formatDate
import com.solvefen.mileage.ui.formatMoney

/**
 * Quick-pick labels shown as buttons at the top of the dialog; tapping one replaces the whole
 * platform text.
 */
private val PLATFORM_SUGGESTIONS = listOf("Walmart Spark", "DoorDash", "Uber Eats", "Instacart", "Amazon Flex")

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
    // unparsable, and a blank note is saved as null.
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
                        note = note.ifBlank { null },
                    ),
                )
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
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
