package com.solvefen.mileage.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val METERS_PER_MILE = 1609.344

/** Dollars with cents, e.g. "$12.50" (a minus sign leads: "-$3.00"). */
fun formatMoney(amount: Double): String =
    (if (amount < 0) "-" else "") + String.format(Locale.US, "$%,.2f", kotlin.math.abs(amount))

/** Miles as a bare number, e.g. "12.3"; callers add the unit. */
fun formatMiles(meters: Double): String = String.format(Locale.US, "%.1f", meters / METERS_PER_MILE)

/** Miles with their unit, for a figure shown alone, e.g. "12.34 mi". */
fun formatMilesLong(meters: Double): String = String.format(Locale.US, "%.2f mi", meters / METERS_PER_MILE)

/** Local date, e.g. "Mon, Mar 4". */
fun formatDate(epochMs: Long): String = SimpleDateFormat("EEE, MMM d", Locale.US).format(Date(epochMs))

/** Local date and time, e.g. "Mar 4, 3:05 PM". */
fun formatDateTime(epochMs: Long): String = SimpleDateFormat("MMM d, h:mm a", Locale.US).format(Date(epochMs))
