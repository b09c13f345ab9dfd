/*
 * Tracks whether a stop is open: a dwell split opens one, and movement or an inactive shift closes
 * it, with each transition reported once as an event.
 */
package com.solvefen.mileage.tracking

class AutoStopTracker {
    var isOpen: Boolean = false
        private set

    fun reset() {
        isOpen = false
    }

    fun onDwellSplit(nowMs: Long): AutoStopEvent {
        if (isOpen) return AutoStopEvent.None
        isOpen = true
        return AutoStopEvent.OpenStop(atMs = nowMs)
    }

    fun onAcceptedFix(
        deltaM: Double,
        nowMs: Long,
    ): AutoStopEvent {
        // Zero or negative distance leaves an open stop open.
        if (!isOpen || deltaM <= 0.0) return AutoStopEvent.None
        isOpen = false
        return AutoStopEvent.CloseStop(atMs = nowMs)
    }

    fun onShiftInactive(nowMs: Long): AutoStopEvent {
        if (!isOpen) return AutoStopEvent.None
        isOpen = false
        return AutoStopEvent.CloseStop(atMs = nowMs)
    }
}
