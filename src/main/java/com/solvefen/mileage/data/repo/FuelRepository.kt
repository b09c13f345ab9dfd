/*
 * Keeps FuelEntry rows and writes a FuelAudit row after each create or edit, taking the timestamp
 * from the injected clock so a caller can fix the time. Save inserts the entry, reads the row back
 * and audits a summary of it. Update stores the entry and audits the caller's change text. Delete
 * writes no audit row.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.FuelAudit
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.MileageDatabase
import kotlinx.coroutines.flow.Flow

/**
 * CRUD for [FuelEntry] plus a [FuelAudit] row on every create and edit.
 *
 * @param clock epoch-millis source for the audit timestamp.
 */
class FuelRepository(
    private val db: MileageDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {

    fun observeAll(): Flow<List<FuelEntry>> = db.fuelDao().observeAll()

    fun observeAudit(fuelId: Long): Flow<List<FuelAudit>> = db.fuelAuditDao().observeForFuel(fuelId)

    suspend fun save(entry: FuelEntry): FuelEntry {
        val id = db.fuelDao().insert(entry)
        // The row is reloaded so the audit gets the generated id and the caller receives the
        // stored entry.
        val saved = db.fuelDao().getById(id)!!
        db.fuelAuditDao().insert(
            FuelAudit(
                fuelId = saved.id, atMs = clock(), action = "CREATED",
                detail = describe(saved)
            )
        )
        return saved
    }

    /** Apply an already-edited [entry], recording which fields changed. */
    suspend fun update(entry: FuelEntry, change: String) {
        db.fuelDao().update(entry)
        // The change string is stored as the audit's detail exactly as given; this method
        // computes no diff of its own.
        db.fuelAuditDao().insert(
            FuelAudit(fuelId = entry.id, atMs = clock(), action = "EDITED", detail = change)
        )
    }

    suspend fun delete(id: Long) { db.fuelDao().deleteById(id) }

    suspend fun forVehicleOrdered(vehicleId: Long): List<FuelEntry> =
        db.fuelDao().forVehicleOrdered(vehicleId)

    // Builds a space-separated summary of only the fields that are present, for example total=40.0
    // gal=10.0 ppg=4.0. The trim drops the trailing space, and an entry with nothing set yields an
    // empty string.
    private fun describe(e: FuelEntry): String = buildString {
        e.totalPrice?.let { append("total=$it ") }
        e.gallons?.let { append("gal=$it ") }
        e.pricePerGallon?.let { append("ppg=$it ") }
        if (e.merchant.isNotBlank()) append("at ${e.merchant} ")
        if (e.photoName != null) append("(photo) ")
        if (e.ocrConfidence != null) append("ocr=${e.ocrConfidence}")
    }.trim()
}
