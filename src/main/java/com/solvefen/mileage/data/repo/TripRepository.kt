package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripFixStats
import com.solvefen.mileage.domain.ClassifyResult
import com.solvefen.mileage.domain.TripEndpoint
import com.solvefen.mileage.tracking.METERS_PER_MILE
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Trip domain operations. Every manual correction writes a [TripAudit] row in
 * the same call; the capture write path and deletion write none.
 */
class TripRepository(
    private val db: MileageDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {
    // ---- observation ----
    fun observeTrip(id: Long): Flow<Trip?> = db.tripDao().observeById(id)
    fun observeForShift(shiftId: Long): Flow<List<Trip>> = db.tripDao().observeForShift(shiftId)
    fun observeAll(): Flow<List<Trip>> = db.tripDao().observeAll()
    fun search(query: String, classFilter: TripClass?) =
        db.tripDao().search(query.trim(), classFilter)
    fun observeAudit(tripId: Long): Flow<List<TripAudit>> =
        db.auditDao().observeForTrip(tripId)
    fun observeLastFixTimeForShift(shiftId: Long) = db.fixDao().observeLastFixTimeForShift(shiftId)
    fun observeStatsForShift(shiftId: Long) = db.fixDao().observeStatsForShift(shiftId)

    suspend fun getTrip(id: Long): Trip? = db.tripDao().getById(id)
    suspend fun fixStats(tripId: Long) = db.fixDao().statsForTrip(tripId)

    // ---- manual corrections (all audited) ----

    suspend fun updateNotes(tripId: Long, notes: String) {
        val trip = requireTrip(tripId)
        // Unchanged notes write neither a row nor an audit entry.
        if (trip.notes == notes) return
        db.tripDao().update(trip.copy(notes = notes))
        audit(tripId, "EDITED", "Notes: \"${trip.notes}\" -> \"$notes\"")
    }

    suspend fun classify(tripId: Long, classification: TripClass) {
        val trip = requireTrip(tripId)
        // A class that is still automatic is rewritten even when unchanged, so it becomes a driver
        // choice with autoClassified=false.
        if (trip.classification == classification && trip.autoClassified != true) return
        db.tripDao().update(trip.copy(classification = classification, autoClassified = false))
        audit(tripId, "CLASSIFIED", "${trip.classification} -> $classification (driver)")
    }

    /** Marks an automatic classification as accepted by the driver. */
    suspend fun confirmClassification(tripId: Long) {
        val trip = requireTrip(tripId)
        // Only automatic classifications can be confirmed; null and false are both no-ops.
        if (trip.autoClassified != true) return
        db.tripDao().update(trip.copy(autoClassified = false))
        audit(tripId, "CLASSIFIED", "auto ${trip.classification} confirmed by driver")
    }

    /** First and last accepted fix of the trip. */
    suspend fun endpoints(tripId: Long): Pair<TripEndpoint?, TripEndpoint?> {
        val first = db.fixDao().firstAccepted(tripId)?.let { TripEndpoint(it.lat, it.lng) }
        val last = db.fixDao().lastAccepted(tripId)?.let { TripEndpoint(it.lat, it.lng) }
        return first to last
    }

    /**
     * Apply a classifier suggestion. Trips the driver has classified
     * (autoClassified == false) are left alone unless they still need review;
     * driver overrides always write autoClassified=false.
     */
    suspend fun applySuggestion(tripId: Long, result: ClassifyResult) {
        val trip = requireTrip(tripId)
        // A driver-set class blocks suggestions unless it is NEEDS_REVIEW; a null autoClassified
        // passes this check.
        if (trip.autoClassified == false && trip.classification != TripClass.NEEDS_REVIEW) return
        // Skips the write and audit when an identical automatic suggestion is already applied.
        if (trip.classification == result.classification && trip.purpose == result.purpose &&
            trip.autoClassified == true
        ) return
        db.tripDao().update(
            trip.copy(
                classification = result.classification,
                purpose = result.purpose,
                autoClassified = true
            )
        )
        audit(
            tripId, "CLASSIFIED",
            "auto: ${trip.classification} -> ${result.classification} (${result.reason})"
        )
    }

    suspend fun setOdometer(tripId: Long, startMi: Double?, endMi: Double?) {
        val trip = requireTrip(tripId)
        // Either reading may be null; the order is checked only when both are set, and equal
        // readings are allowed.
        require(startMi == null || endMi == null || endMi >= startMi) {
            "Odometer end cannot be below start"
        }
        db.tripDao().update(
            trip.copy(odoStartMi = startMi, odoEndMi = endMi)
        )
        // Audits even when the values are unchanged, unlike the notes and class edits.
        audit(tripId, "ODOMETER", "odo ${trip.odoStartMi}/${trip.odoEndMi} -> $startMi/$endMi mi")
    }

    /**
     * Manual split: close the current trip on the shift and open a new one right
     * now. The new trip's distance accrues from here; the old keeps its miles.
     */
    suspend fun splitNow(shiftId: Long): Trip {
        val now = clock()
        // With no open trip a new trip still starts; only the audit for the closed trip is
        // skipped.
        val open = db.tripDao().getOpenTripForShift(shiftId)
        if (open != null) {
            db.tripDao().update(open.copy(endedAtMs = now))
            audit(open.id, "SPLIT", "Split by driver")
        }
        // The new trip starts at the same instant the old one ends, so no time falls between them.
        val id = db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = now))
        audit(id, "CREATED", "Trip started by manual split")
        return db.tripDao().getById(id)!!
    }

    /**
     * Merge a trip into its temporal neighbor (the previous trip, else the next):
     * fixes are reassigned, miles and gap flags combined, the time span extended
     * over both and non-blank notes joined. Audited on the surviving trip; the
     * absorbed trip is deleted.
     */
    suspend fun mergeIntoNeighbor(tripId: Long): Trip {
        val trip = requireTrip(tripId)
        val siblings = db.tripDao().observeForShift(trip.shiftId).first()
            .sortedBy { it.startedAtMs }
        val idx = siblings.indexOfFirst { it.id == tripId }
        // The previous trip wins over the next; a trip alone on its shift cannot be merged and
        // throws.
        val neighbor = siblings.getOrNull(idx - 1) ?: siblings.getOrNull(idx + 1)
            ?: throw IllegalStateException("No neighboring trip to merge into")
        // The earlier-starting trip survives, so the merged trip keeps the older id and its audit
        // history; a tie keeps the neighbor.
        val (survivor, absorbed) = if (neighbor.startedAtMs <= trip.startedAtMs) {
            neighbor to trip
        } else {
            trip to neighbor
        }

        // Fixes move before the absorbed trip is deleted, so none are lost with it.
        db.fixDao().reassignTrip(absorbed.id, survivor.id)
        val merged = survivor.copy(
            distanceM = survivor.distanceM + absorbed.distanceM,
            hasGap = survivor.hasGap || absorbed.hasGap,
            startedAtMs = minOf(survivor.startedAtMs, absorbed.startedAtMs),
            endedAtMs = maxOfNullable(survivor.endedAtMs, absorbed.endedAtMs),
            notes = listOf(survivor.notes, absorbed.notes)
                .filter { it.isNotBlank() }
                .joinToString(" | ")
        )
        db.tripDao().update(merged)
        audit(
            survivor.id, "MERGED",
            "Absorbed trip ${absorbed.id} (+${"%.3f".format(absorbed.distanceM / METERS_PER_MILE)} mi)"
        )
        // Deletion comes after the audit row is written against the survivor, which still exists.
        db.tripDao().deleteById(absorbed.id)
        return db.tripDao().getById(survivor.id)!!
    }

    suspend fun deleteTrip(tripId: Long) {
        db.tripDao().deleteById(tripId)
    }

    // ---- capture write path ----

    /**
     * Persist a fix, then credit its distance and gap flag to the trip.
     * This is the raw internal path: no audit (system fixes are recorded, not
     * audited).
     */
    suspend fun recordFix(fix: LocationFix, creditDistanceM: Double, markGap: Boolean) {
        db.fixDao().insert(fix)
        // A zero-distance fix with no gap only adds the fix row and leaves the trip untouched.
        if (creditDistanceM != 0.0 || markGap) {
            // A fix whose trip is gone is still stored but credits nothing.
            val trip = db.tripDao().getById(fix.tripId) ?: return
            db.tripDao().update(
                trip.copy(
                    distanceM = trip.distanceM + creditDistanceM,
                    hasGap = trip.hasGap || markGap
                )
            )
        }
    }

    // ---- internals ----

    private suspend fun requireTrip(id: Long): Trip =
        db.tripDao().getById(id) ?: throw IllegalArgumentException("Trip $id not found")

    // Each audit row is stamped with its own clock() call, not the time of the change it records.
    private suspend fun audit(tripId: Long, action: String, detail: String) {
        db.auditDao().insert(
            TripAudit(tripId = tripId, atMs = clock(), action = action, detail = detail)
        )
    }

    // A null end is a trip still open, which outlasts any end time, so the merge stays open.
    private fun maxOfNullable(a: Long?, b: Long?): Long? = when {
        a == null || b == null -> null
        else -> maxOf(a, b)
    }
}
