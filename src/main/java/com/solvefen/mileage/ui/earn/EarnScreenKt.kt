/*
 * Helpers for the earnings screen that route saves, trip linking and screenshot imports through
 * Compose state holders passed in by the caller. Each helper writes through small private
 * extension properties over MutableState, so the screen reads the same holders it changes. Dialog
 * saves and screenshot totals both reach handleSave, which either saves at once and resets the
 * dialog state, or parks the attempt in editingEarning and editDuplicateMatches for the user to
 * decide. onSaveAnyway is the way out of that held state. A picked screenshot sets the busy flag
 * and clears the note before its background read starts.
 */
package com.solvefen.mileage.ui.earn

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.domain.PayParseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The earning currently selected, or null. */
private var MutableState<Earning?>.selectedEarning: Earning?
    get() = value
    set(value) { this.value = value }

/** Clears the selection and stores the trip links chosen for [earning]. */
private fun onDeliveryLinksConfirmed(
    viewModel: EarnViewModel,
    selectedEarning: MutableState<Earning?>,
    earning: Earning,
    tripIds: List<Long>,
) {
    // The selection is dropped first; the view model call takes its id from the earning argument,
    // not from the state, so clearing the selection first loses nothing.
    selectedEarning.selectedEarning = null
    viewModel.setDeliveryLinks(earning.id, tripIds)
}

/** The earning the entry dialog works on; cleared once a save goes through. */
private var MutableState<Earning?>.pendingEarning: Earning?
    get() = value
    set(value) { this.value = value }

/** Reset to false once a save goes through. */
private var MutableState<Boolean>.duplicateWarningShown: Boolean
    get() = value
    set(value) { this.value = value }

/** The selected trip id, or null. */
fun MutableState<Long?>.selectedTripId(): Long? = value

/** A save attempt that matched likely duplicates, held until the user decides. */
private var MutableState<Earning?>.editingEarning: Earning?
    get() = value
    set(value) { this.value = value }

/** The entries the held save attempt likely duplicates, or null when no warning is pending. */
private var MutableState<List<Earning>?>.editDuplicateMatches: List<Earning>?
    get() = value
    set(value) { this.value = value }

/**
 * Routes a dialog save through the duplicate guard: if it collides with an existing
 * entry, hold it and ask; otherwise save straight away.
 */
private fun handleSave(
    viewModel: EarnViewModel,
    allEarnings: State<List<Earning>>,
    duplicateWarningShown: MutableState<Boolean>,
    pendingEarning: MutableState<Earning?>,
    editingEarning: MutableState<Earning?>,
    editDuplicateMatches: MutableState<List<Earning>?>,
    earning: Earning,
) {
    // Every stored earning is checked with isLikelyDuplicate. With no stored earnings the list is
    // empty, so the very first entry always saves directly.
    val duplicateMatches = allEarnings.value.filter { isLikelyDuplicate(it, earning) }
    if (duplicateMatches.isEmpty()) {
        // A clean save resets both the warning flag and the dialog's pending earning, so the next
        // save starts with no leftover warning.
        duplicateWarningShown.duplicateWarningShown = false
        pendingEarning.pendingEarning = null
        viewModel.save(earning)
    } else {
        // Nothing is saved on this branch, and pendingEarning stays set. For example, with two
        // matches, editDuplicateMatches holds both of them and viewModel.save is not called.
        editingEarning.editingEarning = earning
        editDuplicateMatches.editDuplicateMatches = duplicateMatches
    }
}

/** True while a screenshot is being read. */
private var MutableState<Boolean>.isScreenshotBusy: Boolean
    get() = value
    set(value) { this.value = value }

/** A note about the last screenshot, or null. */
private var MutableState<String?>.pendingNote: String?
    get() = value
    set(value) { this.value = value }

/** The parsed screenshot awaiting import, or null when no import is pending. */
private var MutableState<PayParseResult?>.parseResult: PayParseResult?
    get() = value
    set(value) { this.value = value }

/** Import flag handed to the screenshot reader. */
private var MutableState<Boolean>.isImporting: Boolean
    get() = value
    set(value) { this.value = value }

/**
 * Handles a picked screenshot: marks the screen busy, clears the last note and
 * reads the image in the background.
 */
private fun onScreenshotPicked(
    scope: CoroutineScope,
    context: Context,
    isScreenshotBusy: MutableState<Boolean>,
    pendingNote: MutableState<String?>,
    parseResult: MutableState<PayParseResult?>,
    isImporting: MutableState<Boolean>,
    uri: Uri?,
) {
    if (uri == null) return // cancelled picker — leave everything untouched
    // Both changes happen before the coroutine launches, so the screen shows the busy state at
    // once rather than waiting for the read to begin.
    isScreenshotBusy.isScreenshotBusy = true
    pendingNote.pendingNote = null
    // The reader gets the same holders, so its results land in the screen's state. This function
    // never resets isScreenshotBusy itself.
    scope.launch {
        pickScreenshot(
            context = context,
            uri = uri,
            pendingNote = pendingNote,
            parseResult = parseResult,
            isImporting = isImporting,
            isScreenshotBusy = isScreenshotBusy,
        )
    }
}

/**
 * Reads a picked screenshot, as the screen's own import does: takes the import flag from the
 * opt-in, parses the statement, lands the result or the failure's message in the holders, and
 * clears the busy flag once parsing finishes.
 */
private suspend fun pickScreenshot(
    context: Context,
    uri: Uri,
    pendingNote: MutableState<String?>,
    parseResult: MutableState<PayParseResult?>,
    isImporting: MutableState<Boolean>,
    isScreenshotBusy: MutableState<Boolean>,
) {
    isImporting.isImporting = ImportFeatures.directImportOptIn(context)
    parsePayStatement(context, uri).fold(
        onSuccess = { parseResult.parseResult = it },
        onFailure = { pendingNote.pendingNote = it.message ?: "Couldn't read that file." },
    )
    isScreenshotBusy.isScreenshotBusy = false
}

/** Saves a parsed screenshot's totals as a new earning, through the duplicate guard. */
private fun onImportTotals(
    viewModel: EarnViewModel,
    allEarnings: State<List<Earning>>,
    parseResult: MutableState<PayParseResult?>,
    payLabel: State<String>,
    duplicateWarningShown: MutableState<Boolean>,
    pendingEarning: MutableState<Earning?>,
    editingEarning: MutableState<Earning?>,
    editDuplicateMatches: MutableState<List<Earning>?>,
    totals: PayImportTotals,
    shiftId: Long?,
) {
    // The parsed result is cleared before saving, so the import prompt goes away even when the
    // duplicate guard holds the new earning.
    parseResult.parseResult = null
    // dateMs is set to the start of today rather than a time from the screenshot. shiftId may be
    // null, which leaves the earning without a shift.
    val earning = Earning(
        platform = payLabel.value,
        basePay = totals.base,
        tips = totals.tips,
        dateMs = startOfTodayMs(),
        note = "Screenshot import",
        offeredTotal = totals.offered,
        shiftId = shiftId,
    )
    // Imports take the same duplicate path as manual entries, so a collision parks the earning for
    // the user instead of saving it.
    handleSave(
        viewModel, allEarnings, duplicateWarningShown, pendingEarning, editingEarning,
        editDuplicateMatches, earning,
    )
}

/** Saves [earning] despite a duplicate warning, dropping the held attempt and closing the dialog. */
private fun onSaveAnyway(
    viewModel: EarnViewModel,
    editingEarning: MutableState<Earning?>,
    duplicateWarningShown: MutableState<Boolean>,
    pendingEarning: MutableState<Earning?>,
    editDuplicateMatches: MutableState<List<Earning>?>,
    earning: Earning,
) {
    // The duplicate check is skipped entirely. The same flags as a clean save in handleSave are
    // reset, along with the held attempt and its matches.
    editingEarning.editingEarning = null
    editDuplicateMatches.editDuplicateMatches = null
    duplicateWarningShown.duplicateWarningShown = false
    pendingEarning.pendingEarning = null
    viewModel.save(earning)
}
