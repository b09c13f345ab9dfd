/*
 * Persists captured fuel entries and odometer readings through FuelViewModel, each tagged with a
 * shift id queried from it, and clears the draft only in the callback handed to the save call; it
 * also loads stored photo bitmaps.
 */
package com.solvefen.mileage.ui.fuel

import android.graphics.Bitmap
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.ocr.PhotoStore

/**
 * Delegates straight to PhotoStore.load, passing a null name through unchanged.
 */
private suspend fun loadPhotoBitmap(photos: PhotoStore, name: String?): Bitmap? =
    photos.load(name)

/** Сохраняет заправку, привязывая её к открытой смене. */
private suspend fun saveFuelEntry(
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
private suspend fun saveOdoReading(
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
