/*
 * Turns recorded shifts, trips, earnings, expenses, stops and work-state events into a printable
 * driving report in two independent steps. `build` produces a flat, ordered list of styled lines:
 * a title, a summary of estimated totals, one section per shift in start order with its trips, and
 * a closing disclaimer. `render` then takes any such list, wraps each line to the page's content
 * width, moves to a new page whenever the next piece would pass the bottom margin, stamps each
 * page with its number, and writes the finished document to the stream. Every number and date is
 * formatted with Locale.US, so the output does not change with the device locale.
 */
package com.solvefen.mileage.backup

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.WorkStateEvent
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.data.repo.stopDurationMs
import com.solvefen.mileage.domain.DeductionMath
import com.solvefen.mileage.domain.ProfitInput
import com.solvefen.mileage.domain.ProfitMath
import com.solvefen.mileage.domain.ReserveBasis
import com.solvefen.mileage.domain.WorkHours
import com.solvefen.mileage.tracking.METERS_PER_MILE
import java.io.OutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Builds the driving report as styled [PdfLine]s and renders them with
 *  `PdfDocument` + `Canvas` onto fixed A4 pages. */
object PdfReport {

    /** Money figure as `$%.2f`, pinned to Locale.US. */
    private fun money(v: Double): String = String.format(Locale.US, "$%.2f", v)

    /** Percentage without a trailing ".0" when it is a whole number. */
    private fun trimPct(v: Double): String {
        // `toLong` truncates, so the value only drops its decimals when it equals its own
        // truncation. For example, 25.0 prints as "25" and 22.5 prints as "22.5".
        val whole = v.toLong()
        return if (v == whole.toDouble()) whole.toString() else v.toString()
    }

    /** Bare 2-dp figure (no currency symbol) -- mileage totals. */
    private fun miles(meters: Double): String = String.format(Locale.US, "%.2f", meters / METERS_PER_MILE)

    /**
     * The pattern is applied in the caller's [zone], so the same instant can print as a different
     * day or hour depending on the zone passed to `build`.
     */
    private fun at(ms: Long, zone: ZoneId, pattern: String): String =
        Instant.ofEpochMilli(ms).atZone(zone).format(DateTimeFormatter.ofPattern(pattern, Locale.US))

    private fun workMs(shift: Shift, events: List<WorkStateEvent>, nowMs: Long): Long =
        WorkHours.workMs(shift, events, nowMs)

    /** Build the ordered line list from [input]. The figures come from
     *  `DeductionMath`/`ProfitMath`/`WorkHours`. An input with zero
     *  [PdfInput.shifts] still yields a complete, headed document
     *  ("No shifts recorded yet."), never an empty one. */
    fun build(input: PdfInput, zone: ZoneId = ZoneId.systemDefault()): List<PdfLine> = buildList {
        add(PdfLine("Gig Driver Companion - Driving report", PdfStyle.TITLE))
        add(
            PdfLine(
                "Generated ${at(input.generatedAtMs, zone, "yyyy-MM-dd HH:mm")} - App v${input.appVersion} - " +
                    "Est. figures are estimates, not tax advice.",
                PdfStyle.SMALL,
            ),
        )

        add(PdfLine("Summary", PdfStyle.HEADING))
        // When there are no shifts, the per-shift loop below also runs zero times, so the output
        // is just the title block, this message and the disclaimer.
        if (input.shifts.isEmpty()) {
            add(PdfLine("No shifts recorded yet."))
        } else {
            // The summary totals cover every trip, earning and expense in the input. The per-shift
            // sections only count items whose shiftId matches a shift, so their figures need not
            // add up to these totals.
            val deductions = DeductionMath.compute(input.trips)
            val confirmed = input.earnings.sumOf { confirmedTotal(it) }
            val pending = input.earnings.sumOf { it.pendingTips }
            val expenses = input.expenses.sumOf { it.amount }
            // Work time for each shift is measured up to the generation time, so a shift that is
            // still open counts only up to that moment.
            val activeMs = input.shifts.sumOf { workMs(it, input.workStates, input.generatedAtMs) }
            val profit = ProfitMath.compute(
                ProfitInput(
                    grossConfirmed = confirmed,
                    pendingTips = pending,
                    totalMilesM = input.trips.sumOf { it.distanceM },
                    shiftWorkMs = activeMs,
                    costPerMile = input.settings.costPerMile,
                    taxReservePct = input.settings.taxReservePct,
                    basis = input.settings.basis,
                    otherExpenses = expenses,
                ),
            )
            add(PdfLine("Shifts: ${input.shifts.size}"))
            // `businessMiles` is already in miles and is formatted directly, unlike the
            // meter-based `miles` helper. The rated-miles note appears only when `unknownRate` is
            // set.
            add(PdfLine("Business miles: ${"%.2f".format(Locale.US, deductions.businessMiles)}${if (deductions.unknownRate) " (${"%.2f".format(Locale.US, deductions.ratedMiles)} rated; the rest has no IRS rate on file and counts as $0)" else ""}"))
            // The pending-tips suffix is omitted unless the pending amount is strictly positive.
            add(PdfLine("Gross pay confirmed: ${money(confirmed)}${if (pending > 0) " (+${money(pending)} pending tips)" else ""}"))
            add(PdfLine("Itemized vehicle costs: ${money(expenses)}"))
            // An empty `ratesUsed` gives an empty string, which selects the "no IRS rate on file"
            // wording below.
            val ratesText = deductions.ratesUsed.joinToString(", ") { rate -> "$%.2f/mi".format(Locale.US, rate) }
            add(
                PdfLine(
                    "Est. mileage deduction: ${money(deductions.estDeduction)}" +
                        (if (ratesText.isNotEmpty()) " (IRS $ratesText)" else " (no IRS rate on file)"),
                ),
            )
            // Any basis other than GROSS is labelled "profit".
            val basisLabel = if (input.settings.basis == ReserveBasis.GROSS) "gross pay" else "profit"
            add(PdfLine("Est. tax reserve: ${money(profit.estTaxReserve)} (${trimPct(input.settings.taxReservePct)}% of $basisLabel)"))
            add(PdfLine("Est. take-home: ${money(profit.estTakeHome)}"))
        }

        for (shift in input.shifts.sortedBy { it.startedAtMs }) {
            add(PdfLine("Shift - ${at(shift.startedAtMs, zone, "yyyy-MM-dd")}", PdfStyle.HEADING))
            val shiftTrips = input.trips.filter { it.shiftId == shift.id }.sortedBy { it.startedAtMs }
            val gaps = shiftTrips.count { it.hasGap }
            add(PdfLine("Miles: ${miles(shiftTrips.sumOf { it.distanceM })} - Trips: ${shiftTrips.size} - GPS gaps: $gaps${if (gaps > 0) " (distances are lower bounds)" else ""}"))
            // The odometer start comes from the earliest trip that has a start reading, and the
            // end from the latest trip that has an end reading. A missing side prints "?", and the
            // line is skipped only when both sides are missing.
            val odoStart = shiftTrips.mapNotNull { it.odoStartMi }.firstOrNull()
            val odoEnd = shiftTrips.mapNotNull { it.odoEndMi }.lastOrNull()
            if (odoStart != null || odoEnd != null) {
                add(PdfLine("Odometer: ${odoStart ?: "?"} -> ${odoEnd ?: "?"} mi"))
            }
            val shiftEarnings = input.earnings.filter { it.shiftId == shift.id }
            if (shiftEarnings.isNotEmpty()) {
                val confirmed = shiftEarnings.sumOf { confirmedTotal(it) }
                add(PdfLine("Earnings: ${money(confirmed)} confirmed"))
            }
            val shiftExpenses = input.expenses.filter { it.shiftId == shift.id }
            if (shiftExpenses.isNotEmpty()) {
                add(PdfLine("Expenses: ${money(shiftExpenses.sumOf { it.amount })} itemized"))
            }
            val shiftStops = input.stops.filter { it.shiftId == shift.id }
            if (shiftStops.isNotEmpty()) {
                // Open stops are measured up to the report's generation time.
                val totalMs = shiftStops.sumOf { stop -> stopDurationMs(stop, stop.endedAtMs ?: input.generatedAtMs) }
                // Milliseconds are converted to minutes and rounded to a whole number. For
                // example, 90000 ms becomes 1.5 and prints as "2".
                add(PdfLine("Stops: ${shiftStops.size} (${"%.0f".format(Locale.US, totalMs / 60000.0)} min)"))
            }

            // Trip lines are indented with two spaces and use the small gray style, which sets
            // them apart from the shift's summary lines.
            for (trip in shiftTrips) {
                add(
                    PdfLine(
                        "  ${at(trip.startedAtMs, zone, "MM-dd HH:mm")} " +
                            "${miles(trip.distanceM)} mi " +
                            "${trip.classification}${if (trip.hasGap) " [GPS gap]" else ""}",
                        PdfStyle.SMALL,
                    ),
                )
            }
        }

        // The disclaimer is appended unconditionally, so it is the last line of every report.
        add(
            PdfLine(
                "Estimates only - not tax advice. Verify IRS standard mileage rates before filing.",
                PdfStyle.SMALL,
            ),
        )
    }

    /**
     * `gapAfter` is the extra vertical space added once after a whole [PdfLine], not after each
     * wrapped piece of it.
     */
    private data class Pen(val paint: Paint, val gapAfter: Float)

    private fun pen(size: Float, bold: Boolean, gray: Boolean): Pen {
        val paint = Paint().apply {
            textSize = size
            // Gray is 0xFF555555.
            color = if (gray) 0xFF555555.toInt() else Color.BLACK
            if (bold) typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isAntiAlias = true
        }
        /**
         * Bold styles (TITLE and HEADING) get the larger gap of 8, which separates sections more
         * than ordinary lines.
         */
        return Pen(paint, if (bold) 8f else 4f)
    }

    private fun wrap(text: String, paint: Paint, maxWidth: Float): List<String> {
        // Each newline-separated paragraph is wrapped on its own. An empty paragraph measures zero
        // and is kept as a blank line.
        val paragraphs = text.split("\n")
        val out = mutableListOf<String>()
        for (paragraph in paragraphs) {
            var rest = paragraph
            if (paint.measureText(rest) <= maxWidth) {
                out += rest
                continue
            }
            // Simple word-boundary wrap; falls back to hard-breaking one
            // over-long token if it alone exceeds the content width.
            while (true) {
                if (paint.measureText(rest) <= maxWidth) {
                    out += rest
                    break
                }
                var cut = rest.length
                // The scan stops at one character, so each pass emits at least one character even
                // when a single glyph is wider than the content width. This keeps the loop from
                // running forever.
                while (cut > 1 && paint.measureText(rest.substring(0, cut)) > maxWidth) cut--
                val candidate = rest.substring(0, cut)
                val lastSpace = candidate.lastIndexOf(' ')
                // If exactly five characters fit, "aa bbb cc" first gives the candidate "aa bb"
                // and breaks after the space, emitting "aa". The remaining "bbb cc" then breaks
                // into "bbb" and "cc". Without a usable space, the text is cut at `cut`.
                val breakAt = if (lastSpace > 0) lastSpace + 1 else cut
                out += rest.substring(0, breakAt).trimEnd()
                // Leading spaces are trimmed, so no continuation line starts with blanks.
                rest = rest.substring(breakAt).trimStart()
                if (rest.isEmpty()) break
            }
        }
        return out
    }

    fun render(lines: List<PdfLine>, out: OutputStream) {
        val pageWidth = 595
        val pageHeight = 842
        val margin = 48f
        // The margin is taken off both sides to get the width used for wrapping, and is also used
        // as the top and bottom limit for text.
        val contentWidth = pageWidth - 2 * margin
        // The map holds a pen for every [PdfStyle], so `getValue` below always finds one.
        val pens = mapOf(
            PdfStyle.TITLE to pen(20f, bold = true, gray = false),
            PdfStyle.HEADING to pen(14f, bold = true, gray = false),
            PdfStyle.BODY to pen(11f, bold = false, gray = false),
            PdfStyle.SMALL to pen(9.5f, bold = false, gray = true),
        )

        val document = PdfDocument()
        try {
            var pageNumber = 1
            var page = document.startPage(
                PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create(),
            )
            var canvas = page.canvas
            var y = margin

            // `footer` reads the current `pageNumber` through its closure, so it must be called
            // before the number is incremented. The text sits in the bottom margin, below the
            // content limit.
            fun footer(c: Canvas) {
                val small = pens.getValue(PdfStyle.SMALL).paint
                c.drawText("Page $pageNumber", margin, (pageHeight - margin / 2), small)
            }

            fun nextPage() {
                footer(canvas)
                // The current page is finished before the next one is started, because a
                // PdfDocument keeps only one page open at a time.
                document.finishPage(page)
                pageNumber++
                page = document.startPage(
                    PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create(),
                )
                canvas = page.canvas
                y = margin
            }

            // An empty list still produces one page with a placeholder line instead of a blank
            // page.
            val rendered = if (lines.isEmpty()) listOf(PdfLine("(empty report)")) else lines
            for (line in rendered) {
                val pen = pens.getValue(line.style)
                val paint = pen.paint
                // The font ascent is negative, so it is negated. Together with the descent and 2
                // points of spacing, it gives the height a piece needs.
                val lineHeight = -paint.fontMetrics.ascent + paint.fontMetrics.descent + 2f
                for (piece in wrap(line.text, paint, contentWidth)) {
                    if (y + lineHeight > pageHeight - margin) nextPage()
                    // `drawText` positions text by its baseline, so y first moves down by the
                    // ascent and then by the descent after drawing.
                    y += -paint.fontMetrics.ascent
                    canvas.drawText(piece, margin, y, paint)
                    y += paint.fontMetrics.descent + 2f
                }
                y += pen.gapAfter
            }
            // The last page gets its footer and is finished before `writeTo`.
            footer(canvas)
            document.finishPage(page)
            document.writeTo(out)
        } finally {
            // Closing in `finally` releases the document even if drawing or writing throws.
            document.close()
        }
    }
}
