package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.TripClass
import kotlinx.coroutines.flow.Flow

/**
 * Owns stop writes in one place so the "a shift can have at most one open
 * stop" invariant is enforced. Reads are exposed as flows.
 *
 * Open/close queries are bounded to a single shift: closing the open stop of
 * shift A can never close one belonging to shift B.
 */
class StopRepository(
    private val db: MileageDatabase,
    /** Source of the current time in millis. */
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    fun observeOpenForShift(shiftId: Long): Flow<Stop?> =
        db.stopDao().observeOpenForShift(shiftId)

    fun observeForShift(shiftId: Long): Flow<List<Stop>> =
        db.stopDao().observeForShift(shiftId)

    /** All stops across all shifts. */
    fun observeAll(): Flow<List<Stop>> = db.stopDao().observeAll()

    /** The currently-open stop for [shiftId], or null if none. */
    suspend fun openNow(shiftId: Long): Stop? = db.stopDao().getOpenForShift(shiftId)

    /**
     * Start a new stop. If a stop is already open *for this shift* it's closed
     * at this instant so the one-open invariant always holds.
     */
    suspend fun startStop(
        shiftId: Long,
        category: StopCategory,
        lat: Double? = null,
        lng: Double? = null,
        accuracyM: Float? = null,
        address: String? = null,
    ): Stop {
        val dao = db.stopDao()

        // The previous stop is closed before the insert so the shift never has two open stops at
        // once; it is closed only if it belongs to this shift.
        dao.getOpenForShift(shiftId)?.let { dao.update(it.copy(endedAtMs = clock())) }

        val id = dao.insert(
            Stop(
                shiftId = shiftId,
                category = category,
                startedAtMs = clock(),
                lat = lat,
                lng = lng,
                accuracyM = accuracyM,
                address = address,
                classification = defaultStopClassification(category),
            ),
        )
        // The row was just inserted with this id, so a null here would mean the insert did not
        // persist.
        return dao.getById(id)!!
    }

    /** Close the stop. Returns it closed; an already-closed stop is returned unchanged. */
    suspend fun endStop(stopId: Long): Stop {
        val dao = db.stopDao()
        val stop = dao.getById(stopId) ?: throw IllegalArgumentException("Stop $stopId not found")
        // Returning early keeps a second end call from moving the recorded end time later.
        if (stop.endedAtMs != null) return stop
        val closed = stop.copy(endedAtMs = clock())
        dao.update(closed)
        return closed
    }

    // --- Auto-detected stops ---------------------------------------

    /**
     * Open an auto-detected stop, only if none is open for this shift.
     */
    suspend fun startInferredStop(
        shiftId: Long,
        atMs: Long,
        lat: Double?,
        lng: Double?,
        accuracyM: Float?,
    ): Stop? {
        val dao = db.stopDao()
        // Auto-detection never preempts an open stop, manual or inferred, so an existing stop
        // keeps its start time and category; null tells the caller nothing was opened.
        if (dao.getOpenForShift(shiftId) != null) return null // a stop is already open
        val id = dao.insert(
            Stop(
                shiftId = shiftId,
                category = StopCategory.OTHER,
                startedAtMs = atMs,
                lat = lat, lng = lng, accuracyM = accuracyM,
                classification = TripClass.BUSINESS,
                note = "Auto-detected",
                manual = false,
            ),
        )
        // Unlike startStop this is not asserted non-null, so a missing row surfaces as null like
        // the skipped case.
        return dao.getById(id)
    }

    /** Close an auto-detected stop at [atMs], but only if still auto + open. Returns [atMs], or null. */
    suspend fun endInferredStop(stopId: Long, atMs: Long): Long? {
        val dao = db.stopDao()
        val stop = dao.getById(stopId) ?: return null
        // A stop the user started by hand is never closed by detection, and an already-closed stop
        // keeps its original end time.
        if (stop.manual || stop.endedAtMs != null) return null
        dao.update(stop.copy(endedAtMs = atMs))
        return atMs
    }

    suspend fun updateNote(stopId: Long, note: String?) {
        val dao = db.stopDao()
        // A missing stop throws rather than silently ignoring the note.
        dao.update(dao.getById(stopId)?.copy(note = note.orEmpty()) ?: throw IllegalArgumentException("Stop $stopId not found"))
    }

    /** Reclassify a stop (user override). */
    suspend fun classify(stopId: Long, classification: TripClass) {
        val dao = db.stopDao()
        val stop = dao.getById(stopId) ?: throw IllegalArgumentException("Stop $stopId not found")
        // Overrides the default set from the category at start; later category rules do not
        // reapply.
        dao.update(stop.copy(classification = classification))
    }

    // Deleting an unknown id is not treated as an error here.
    suspend fun delete(stopId: Long) {
        db.stopDao().deleteById(stopId)
    }
}
