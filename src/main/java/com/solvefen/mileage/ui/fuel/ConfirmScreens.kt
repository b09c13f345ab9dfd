/*
 * Persists captured fuel entries and odometer readings through FuelViewModel, each tagged with a
 * shift id queried from it, and clears the draft only in the callback handed to the save call; it
 * also loads stored photo bitmaps. The two confirm screens that show a capture for correction live
 * here too.
 */
package com.solvefen.mileage.ui.fuel

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.ocr.PhotoStore
import com.solvefen.mileage.ui.ErrorCard
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegates straight to PhotoStore.load; a null name gives a null bitmap.
 */
private suspend fun loadPhotoBitmap(photos: PhotoStore, name: String?): Bitmap? =
    name?.let(photos::load)

/** Сохраняет заправку, привязывая её к открытой смене. */
internal suspend fun saveFuelEntry(
    vm: FuelViewModel,
    entry: FuelEntry,
    draft: CaptureDraft,
    onSaved: () -> Unit,
) {
    // Any shiftId already on the entry is overwritten by the open shift's id.
    vm.saveFuel(entry.copy(shiftId = vm.openShiftId())) { draft.clear(); onSaved() }
}

/**
 * Сохраняет показание одометра. Для начала смены привязывает открытую смену,
 * для конца смены — открытую или последнюю закрытую; иначе показание
 * сохраняется без смены.
 */
internal suspend fun saveOdoReading(
    reading: OdometerReading,
    vm: FuelViewModel,
    draft: CaptureDraft,
    onSaved: () -> Unit,
) {
    val shiftId = when (reading.kind) {
        OdoKind.SHIFT_START -> vm.openShiftId()
        OdoKind.SHIFT_END -> vm.openShiftId() ?: vm.latestEndedShiftId()
        else -> null
    }
    vm.saveOdo(reading.copy(shiftId = shiftId)) { draft.clear(); onSaved() }
}

/**
 * Confirms a fuel capture: the photo, the numbers read from it (empty fields when OCR failed) for
 * the user to correct, and Save, which stores the entry and clears the draft before [onDone].
 */
@Composable
fun ConfirmFuelScreen(
    vm: FuelViewModel,
    draft: CaptureDraft,
    photoStore: PhotoStore,
    onDone: () -> Unit,
    onBack: () -> Unit,
    onStartNewShift: () -> Unit,
) {
    val pending by draft.pending.collectAsState()
    val error by vm.error.collectAsState()
    val scope = rememberCoroutineScope()
    val p = pending
    if (p == null) {
        NothingToConfirm(onBack)
        return
    }
    val parsed = p.fuel
    // Keyed on the capture, so a new photo brings new prefills.
    var total by remember(p) { mutableStateOf(parsed?.totalPrice?.let { "%.2f".format(Locale.US, it) }.orEmpty()) }
    var gallons by remember(p) { mutableStateOf(parsed?.gallons?.let { "%.3f".format(Locale.US, it) }.orEmpty()) }
    var ppg by remember(p) { mutableStateOf(parsed?.pricePerGallon?.let { "%.3f".format(Locale.US, it) }.orEmpty()) }
    var merchant by remember(p) { mutableStateOf(parsed?.merchant.orEmpty()) }
    var odo by remember(p) { mutableStateOf("") }
    var fullFill by remember(p) { mutableStateOf(true) }
    var note by remember(p) { mutableStateOf("") }

    ConfirmColumn("Confirm fuel", p, photoStore, onBack, error, vm) {
        parsed?.warnings?.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        NumberField("Total price", total) { total = it }
        NumberField("Gallons", gallons) { gallons = it }
        NumberField("Price per gallon", ppg) { ppg = it }
        OutlinedTextField(merchant, { merchant = it }, label = { Text("Station") }, modifier = Modifier.fillMaxWidth())
        NumberField("Odometer (optional)", odo) { odo = it }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(fullFill, { fullFill = it })
            Text("Filled the tank")
        }
        OutlinedTextField(note, { note = it }, label = { Text("Note") }, modifier = Modifier.fillMaxWidth())
        Button(onClick = {
            val entry = FuelEntry(
                vehicleId = 0,
                atMs = p.atMs,
                lat = p.lat,
                lng = p.lng,
                gallons = gallons.toNumberOrNull(),
                totalPrice = total.toNumberOrNull(),
                pricePerGallon = ppg.toNumberOrNull(),
                merchant = merchant.trim(),
                fullFill = fullFill,
                odoMi = odo.toNumberOrNull(),
                photoName = p.photoName,
                ocrConfidence = parsed?.confidence,
                note = note.trim(),
            )
            scope.launch { saveFuelEntry(vm, entry, draft, onDone) }
        }, modifier = Modifier.fillMaxWidth()) { Text("Save fuel") }
    }
}

/**
 * Confirms an odometer capture: the photo, the reading (empty when OCR failed) and its kind for
 * the user to correct. A shift-start reading then goes on through [onStartNewShift], any other
 * through [onDone].
 */
@Composable
fun ConfirmOdoScreen(
    vm: FuelViewModel,
    draft: CaptureDraft,
    photoStore: PhotoStore,
    onDone: () -> Unit,
    onBack: () -> Unit,
    onStartNewShift: () -> Unit,
) {
    val pending by draft.pending.collectAsState()
    val error by vm.error.collectAsState()
    val scope = rememberCoroutineScope()
    val p = pending
    if (p == null) {
        NothingToConfirm(onBack)
        return
    }
    var value by remember(p) { mutableStateOf(p.odo?.valueMi?.let { "%.1f".format(Locale.US, it) }.orEmpty()) }
    var kind by remember(p) { mutableStateOf(OdoKind.OTHER) }
    var note by remember(p) { mutableStateOf("") }
    // An open shift suggests its start reading; with none open, the end of the last shift.
    LaunchedEffect(p) {
        kind = when {
            vm.openShiftId() != null -> OdoKind.SHIFT_START
            vm.latestEndedShiftId() != null -> OdoKind.SHIFT_END
            else -> OdoKind.OTHER
        }
    }

    ConfirmColumn("Confirm odometer", p, photoStore, onBack, error, vm) {
        p.odo?.warnings?.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        NumberField("Odometer (miles)", value) { value = it }
        ChoiceRow(OdoKind.entries, kind, ::odoLabel) { kind = it }
        OutlinedTextField(note, { note = it }, label = { Text("Note") }, modifier = Modifier.fillMaxWidth())
        val miles = value.toNumberOrNull()
        Button(onClick = {
            if (miles != null) {
                val reading = OdometerReading(
                    vehicleId = 0,
                    atMs = p.atMs,
                    valueMi = miles,
                    kind = kind,
                    lat = p.lat,
                    lng = p.lng,
                    photoName = p.photoName,
                    ocrConfidence = p.odo?.confidence,
                    note = note.trim(),
                )
                val next = if (kind == OdoKind.SHIFT_START) onStartNewShift else onDone
                scope.launch { saveOdoReading(reading, vm, draft, next) }
            }
        }, enabled = miles != null, modifier = Modifier.fillMaxWidth()) { Text("Save reading") }
    }
}

/** Shown when no capture waits (it was saved, or the screen was reached without one). */
@Composable
private fun NothingToConfirm(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Text("Nothing to confirm.")
    }
}

/** The frame both confirm screens share: Back, title, the photo, the OCR note, the error, then [content]. */
@Composable
private fun ConfirmColumn(
    title: String,
    p: PendingCapture,
    photoStore: PhotoStore,
    onBack: () -> Unit,
    error: String?,
    vm: FuelViewModel,
    content: @Composable () -> Unit,
) {
    val photo by produceState<Bitmap?>(null, p.photoName) {
        value = withContext(Dispatchers.IO) { loadPhotoBitmap(photoStore, p.photoName) }
    }
    Column(
        Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TextButton(onClick = onBack) { Text("Back") }
        Text(title, style = MaterialTheme.typography.titleLarge)
        photo?.let { Image(it.asImageBitmap(), contentDescription = "Photo", modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp)) }
        if (p.ocrFailed) Text("The photo could not be read. Enter the numbers yourself.")
        error?.let { ErrorCard(it, vm::clearError, MaterialTheme.colorScheme.errorContainer) }
        content()
    }
}
