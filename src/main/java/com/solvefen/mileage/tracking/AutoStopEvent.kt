/*
 * Stop-tracking results: open or close at a time, or no change.
 */
package com.solvefen.mileage.tracking

sealed interface AutoStopEvent {
    data class OpenStop(val atMs: Long) : AutoStopEvent

    data class CloseStop(val atMs: Long) : AutoStopEvent

    data object None : AutoStopEvent
}
