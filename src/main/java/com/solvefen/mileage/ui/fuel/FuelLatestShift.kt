package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.Shift

/** Falls back to the first listed shift when there is no current one. */
internal fun latestShift(current: Shift?, shifts: List<Shift>): Shift? =
    current ?: shifts.firstOrNull()
