package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift

/**
 * "You ended your shift without an odometer reading" nudge: picks the
 * most-recently-ended shift when no shift is open, the nudge was not dismissed
 * for it, and it has no SHIFT_END reading attached. Pure function, no android imports.
 */
object EndOdoNudge {

    /**
     * The id of the most-recently-ended shift, or null when a shift is open, the nudge
     * was dismissed for that shift, or it already has a SHIFT_END reading.
     */
    fun select(
        openShift: Shift?,
        latestEnded: Shift?,
        readings: List<OdometerReading>,
        dismissedShiftId: Long?,
    ): Long? {
        // An open shift suppresses the nudge entirely, even if an earlier ended shift lacks a
        // reading.
        if (openShift != null) return null
        val ended = latestEnded ?: return null
        if (dismissedShiftId != null && dismissedShiftId == ended.id) return null
        // Only a SHIFT_END reading for this exact shift clears it; readings of other kinds or
        // shifts do not.
        return if (readings.any { it.shiftId == ended.id && it.kind == OdoKind.SHIFT_END }) null else ended.id
    }
}
