package com.solvefen.mileage.domain

import java.util.Calendar
import java.util.TimeZone

/**
 * Standard mileage rates by date, each effective over a half-open UTC range.
 * Returns null outside known ranges.
 */
object MileageRates {
    private fun utcMs(y: Int, m0: Int, d: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        set(y, m0, d, 0, 0, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Ranges must not overlap, since rateFor returns the first match; the month argument is
     * zero-based.
     */
    private val table: List<Entry> = listOf(
        Entry(utcMs(2026, 0, 1), utcMs(2026, 6, 1), 0.725),
        Entry(utcMs(2026, 6, 1), utcMs(2027, 0, 1), 0.76),
    )

    private data class Entry(val startMs: Long, val endMs: Long, val rate: Double)

    /** Rate in effect at [atMs], or null if unknown. */
    fun rateFor(atMs: Long): Double? = table.firstOrNull { atMs in it.startMs until it.endMs }?.rate
}
