/*
 * Compares the summed distance of the given trips with the miles between the shift's earliest
 * start and latest end odometer readings. Both figures go into a ShiftCheck, along with the
 * business distance.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.tracking.METERS_PER_MILE
import kotlin.math.abs

/** Compares tracked trip distance with the shift's odometer delta; flags a gap above 2%. */
internal fun shiftCheck(
    trips: List<Trip>,
    odometerReadings: List<OdometerReading>,
    shift: Shift,
): ShiftCheck {
    val shiftOdo = odometerReadings.filter { it.shiftId == shift.id }
    val start = shiftOdo.filter { it.kind == OdoKind.SHIFT_START }.minByOrNull { it.atMs }
    val end = shiftOdo.filter { it.kind == OdoKind.SHIFT_END }.maxByOrNull { it.atMs }
    // A missing start or end, or an end below the start, leaves the odometer distance null.
    val odoMiles = if (start != null && end != null && end.valueMi >= start.valueMi) {
        end.valueMi - start.valueMi
    } else {
        null
    }
    val tripMeters = trips.sumOf { it.distanceM }
    // 1609.344 meters per mile
    val tripMiles = tripMeters / METERS_PER_MILE
    val businessMeters = trips.filter { it.classification == TripClass.BUSINESS }.sumOf { it.distanceM }
    // A flag needs a positive odometer distance. For example, 100 odometer miles against 103
    // tracked is a 3% gap and is flagged, while 101 is not.
    val mismatch = odoMiles != null && odoMiles > 0.0 && abs(tripMiles - odoMiles) / odoMiles > 0.02
    return ShiftCheck(
        shift,
        start,
        end,
        odoMiles,
        tripMeters,
        businessMeters,
        mismatch,
    )
}
