package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.Shift

/**
 * Selects the post-shift wrap-up checklist to show. It is shown for the most
 * recently ended shift while no shift is open.
 * Returns null when there is no sheet to show.
 *
 * Pure + deterministic.
 */
object WrapUp {

    /**
     * The sheet shows only when no shift is open and a most recent ended shift exists; a pending
     * end-odometer nudge id marks the odometer reading as missing.
     */
    fun select(
        openShift: Shift?,
        latestEnded: Shift?,
        uncertainTrips: Int,
        payEntered: Boolean,
        endOdoNudgeId: Long?,
        awaitingFinals: Int,
    ): WrapUpState? {
        if (openShift != null) return null
        latestEnded ?: return null
        return WrapUpState(
            uncertainTrips = uncertainTrips,
            payEntered = payEntered,
            odoMissing = endOdoNudgeId != null,
            awaitingFinals = awaitingFinals
        )
    }
}
