package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.db.WorkStateEvent

/**
 * Derives the real hours worked from a shift's work-state transitions.
 *
 * Time counts while the state is WORKING, up to the next transition. An open
 * WORKING tail (the shift still running) counts up to `nowMs`. Accumulated pause
 * time and any still-open pause are subtracted.
 *
 * Pure.
 */
object WorkHours {

    /**
     * @param events the shift's state transitions in any order (sorted internally).
     * @param nowMs  current time (used for a still-open WORKING tail).
     * @return milliseconds actually worked, ≥ 0.
     */
    fun workMs(shift: Shift, events: List<WorkStateEvent>, nowMs: Long): Long {
        // An open shift is measured up to now; an end at or before the start yields zero rather
        // than a negative span.
        val end = shift.endedAtMs ?: nowMs
        if (end <= shift.startedAtMs) return 0L
        // Events outside the shift window are dropped, and id breaks ties on equal timestamps so
        // the result is deterministic.
        val sorted = events.filter { it.atMs in shift.startedAtMs until end }
            .sortedWith(compareBy({ it.atMs }, { it.id }))

        var gross = 0L
        var segStart = shift.startedAtMs
        // Each event closes the previous segment; only segments in WORKING state add time.
        // Example: start 0, PAUSED at 30, WORKING at 50, end 90 gives 30 + 40 = 70.
        var segState = WorkState.WORKING // a shift opens WORKING
        for (e in sorted) {
            if (segState == WorkState.WORKING) gross += e.atMs - segStart
            segStart = e.atMs
            segState = e.state
        }
        if (segState == WorkState.WORKING) gross += end - segStart

        // A pause still open runs to the end time and is subtracted along with the banked pause
        // total; clamped so overlap cannot go negative.
        val openPause = shift.lastPauseAtMs?.let { end - it } ?: 0L
        return (gross - shift.pausedAccumMs - openPause).coerceAtLeast(0L)
    }
}
