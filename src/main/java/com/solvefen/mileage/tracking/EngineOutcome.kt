/*
 * Per-fix result: accepted with distance and gap/split flags, or rejected with a reason.
 */
package com.solvefen.mileage.tracking

sealed interface EngineOutcome {
    data class Accepted(
        val deltaM: Double,
        val gapBefore: Boolean,
        val splitTrip: Boolean,
        val dwellSinceMs: Long? = null,
    ) : EngineOutcome

    data class Rejected(
        val reason: RejectReason,
    ) : EngineOutcome
}
