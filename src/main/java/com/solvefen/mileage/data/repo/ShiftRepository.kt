/*
 * Runs a work shift's lifecycle (start, pause, resume, end) over the database, and hands reactive
 * and one-shot reads straight to the DAOs. Every status change is first checked with
 * ShiftTransitions. Pause, resume and end go through the private transition helper, which loads
 * the open shift, checks the move, applies a modified copy and writes it back. Starting also
 * inserts a trip tied to the new shift plus an audit row, and ending closes that shift's open trip
 * with its own audit row. The open shift id is mirrored into shared preferences, set on start and
 * cleared on end, so it can be read without suspending.
 */
package com.solvefen.mileage.data.repo

import android.content.Context
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import kotlinx.coroutines.flow.Flow

/**
 * Shift lifecycle. One open shift at a time; each shift starts with a fresh trip
 * that belongs to it.
 */
class ShiftRepository(
    context: Context,
    private val db: MileageDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun observeOpenShift(): Flow<Shift?> = db.shiftDao().observeOpenShift()

    fun observeAll(): Flow<List<Shift>> = db.shiftDao().observeAll()

    fun observeShiftDistanceM(shiftId: Long): Flow<Double> =
        db.tripDao().observeShiftDistanceM(shiftId)

    suspend fun getOpenShift(): Shift? = db.shiftDao().getOpenShift()

    fun observeLatestEnded(): Flow<Shift?> = db.shiftDao().observeLatestEnded()

    suspend fun getLatestEnded(): Shift? = db.shiftDao().getLatestEnded()

    suspend fun getShift(id: Long): Shift? = db.shiftDao().getById(id)

    /** Synchronous hint of the open shift id, read from preferences (-1 if none). */
    fun openShiftIdHint(): Long = prefs.getLong(KEY_OPEN_SHIFT, -1L)

    /** Start a shift and immediately open a trip that belongs to it. */
    suspend fun startShift(): Shift {
        val current = db.shiftDao().getOpenShift()
        // START is legal only when the looked-up status is null or ENDED, so a second start while
        // one is open throws.
        val status = ShiftTransitions.next(current?.status, ShiftTransitions.Action.START)
            ?: error("A shift is already open")
        val now = clock()
        // One clock reading serves as both the shift's and its first trip's start time.
        val shiftId = db.shiftDao().insert(Shift(startedAtMs = now, status = status))
        val tripId = db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = now))
        db.auditDao().insert(
            TripAudit(
                tripId = tripId, atMs = now, action = "CREATED",
                detail = "Trip started with shift",
            )
        )
        // Writing the id here is what lets openShiftIdHint answer without a database query.
        prefs.edit().putLong(KEY_OPEN_SHIFT, shiftId).apply()
        return db.shiftDao().getById(shiftId)!!
    }

    suspend fun pauseShift(): Shift = transition(ShiftTransitions.Action.PAUSE) { shift, now ->
        shift.copy(status = ShiftStatus.PAUSED, lastPauseAtMs = now)
    }

    // A pause started at 1_000 and resumed at 61_000 adds 60_000 to pausedAccumMs; a missing pause
    // time adds 0, and negative gaps are clamped to 0.
    suspend fun resumeShift(): Shift = transition(ShiftTransitions.Action.RESUME) { shift, now ->
        val paused = shift.lastPauseAtMs?.let { now - it } ?: 0L
        shift.copy(
            status = ShiftStatus.ACTIVE,
            pausedAccumMs = shift.pausedAccumMs + paused.coerceAtLeast(0L),
            lastPauseAtMs = null,
        )
    }

    /** End the shift and close its open trip. */
    suspend fun endShift(): Shift {
        val now = clock()
        // The lambda ignores its own time argument and uses now from above, so the shift end and
        // trip close share one timestamp.
        val ended = transition(ShiftTransitions.Action.END) { shift, _ ->
            val paused = if (shift.status == ShiftStatus.PAUSED)
                // Only a paused shift has an unfinished pause to fold in; ending while active adds
                // nothing.
                shift.lastPauseAtMs?.let { now - it } ?: 0L else 0L
            shift.copy(
                status = ShiftStatus.ENDED,
                endedAtMs = now,
                pausedAccumMs = shift.pausedAccumMs + paused.coerceAtLeast(0L),
                lastPauseAtMs = null,
            )
        }
        // If the shift has no open trip, only the shift is ended.
        db.tripDao().getOpenTripForShift(ended.id)?.let { trip ->
            db.tripDao().update(trip.copy(endedAtMs = now))
            db.auditDao().insert(
                TripAudit(
                    tripId = trip.id, atMs = now, action = "EDITED",
                    detail = "Trip closed with shift",
                )
            )
        }
        // Once the key is removed, openShiftIdHint returns -1 again.
        prefs.edit().remove(KEY_OPEN_SHIFT).apply()
        return ended
    }

    private suspend fun transition(
        action: ShiftTransitions.Action,
        apply: (Shift, Long) -> Shift,
    ): Shift {
        val shift = db.shiftDao().getOpenShift() ?: error("No open shift")
        // The result is discarded; this call only rejects illegal moves, e.g. PAUSE from PAUSED
        // throws "Cannot PAUSE from PAUSED".
        ShiftTransitions.next(shift.status, action)
            ?: error("Cannot $action from ${shift.status}")
        val updated = apply(shift, clock())
        db.shiftDao().update(updated)
        return updated
    }

    companion object {
        const val PREFS = "shift_state"
        const val KEY_OPEN_SHIFT = "open_shift_id"
    }
}
