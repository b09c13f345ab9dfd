/*
 * Turns lists of trips, earnings, expenses and stops into CSV text, with each export writing a
 * header row and then one row per record through row, which escapes every cell. Timestamps are
 * formatted by at in the caller's zone, which defaults to the system zone, and date columns keep
 * only the first ten characters. Money and miles use two decimals with Locale.US, so the decimal
 * separator stays a dot whatever the device locale. The functions share no state and can be called
 * in any order.
 */
package com.solvefen.mileage.backup

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.data.repo.stopDurationMs
import com.solvefen.mileage.tracking.METERS_PER_MILE
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Flat CSV exports of trips, earnings, expenses and stops. Pure and string-based: the caller
 * writes the text wherever it likes. Any cell containing a comma, quote, or line break is quoted
 * per RFC 4180.
 */
object CsvReport {

    /**
     * Quoting wraps the cell and doubles inner quotes, so the text He said "hi" becomes "He said
     * ""hi""". Cells without a comma, quote or line break come back unchanged.
     */
    fun escape(cell: String): String =
        if (cell.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + cell.replace("\"", "\"\"") + "\""
        } else cell

    /**
     * Every row ends with a bare \n, including the last one.
     */
    private fun row(vararg cells: String): String =
        cells.joinToString(",") { escape(it) } + "\n"

    /**
     * The pattern puts year-month-day first, which is why callers can cut a date out with
     * substring(0, 10).
     */
    private fun fmt(): DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)

    private fun at(ms: Long, zone: ZoneId): String =
        Instant.ofEpochMilli(ms).atZone(zone).format(fmt())

    private fun money(v: Double): String = String.format(Locale.US, "%.2f", v)
    /**
     * Distances are stored in meters and shown as miles.
     */
    private fun miles(meters: Double): String = String.format(Locale.US, "%.2f", meters / METERS_PER_MILE)

    fun tripsCsv(trips: List<Trip>, zone: ZoneId = ZoneId.systemDefault()): String = buildString {
        append(row("Trip", "Date", "Start", "End", "Miles", "Class", "Odo start", "Odo end", "GPS gap?", "Notes"))
        // The Trip column is the 1-based position in the given list, so it changes if the list
        // order changes.
        trips.forEachIndexed { i, t ->
            append(
                row(
                    (i + 1).toString(),
                    at(t.startedAtMs, zone).substring(0, 10),
                    at(t.startedAtMs, zone),
                    t.endedAtMs?.let { at(it, zone) } ?: "",
                    miles(t.distanceM),
                    t.classification.name,
                    t.odoStartMi?.toString() ?: "",
                    t.odoEndMi?.toString() ?: "",
                    if (t.hasGap) "yes" else "",
                    t.notes,
                )
            )
        }
    }

    fun earningsCsv(rows: List<Earning>, zone: ZoneId = ZoneId.systemDefault()): String = buildString {
        append(row("Date", "Platform", "Base", "Tips", "Incentives", "Bonuses", "Extra", "Adjustments", "Confirmed", "Pending tips"))
        rows.forEach { d ->
            append(
                row(
                    at(d.dateMs, zone).substring(0, 10),
                    d.platform,
                    money(d.basePay),
                    money(d.tips),
                    money(d.incentives),
                    money(d.bonuses),
                    money(d.extra),
                    money(d.adjustments),
                    money(confirmedTotal(d)),
                    money(d.pendingTips),
                )
            )
        }
    }

    fun expensesCsv(
        rows: List<VehicleExpense>,
        vehicleNames: Map<Long, String>,
        zone: ZoneId = ZoneId.systemDefault(),
    ): String = buildString {
        append(row("Date", "Vehicle", "Category", "Amount", "Merchant", "Odometer", "Note"))
        rows.forEach { e ->
            append(
                row(
                    at(e.atMs, zone).substring(0, 10),
                    vehicleNames[e.vehicleId].orEmpty(),
                    e.category.name,
                    money(e.amount),
                    e.merchant,
                    e.odoMi?.toString() ?: "",
                    e.note,
                )
            )
        }
    }

    fun stopsCsv(rows: List<Stop>, zone: ZoneId = ZoneId.systemDefault()): String = buildString {
        append(row("Date", "Category", "Minutes", "Note"))
        rows.forEach { s ->
            val end = s.endedAtMs ?: s.startedAtMs
            // Milliseconds become minutes, so 90,000 ms gives 1.5, printed with one decimal.
            val mins = stopDurationMs(s, end) / 60_000.0
            append(
                row(
                    at(s.startedAtMs, zone).substring(0, 10),
                    s.category.name,
                    String.format(Locale.US, "%.1f", mins),
                    s.note,
                )
            )
        }
    }
}
