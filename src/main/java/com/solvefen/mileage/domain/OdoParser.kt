package com.solvefen.mileage.domain

import kotlin.math.abs

/**
 * Pick the most odometer-like number from a photo's recognized text.
 * Prefers numbers with odometer label context on the same or a neighbouring
 * line and penalizes trip-meter lines. Conservative: unlabeled SHORT
 * numbers are refused — those on-dash are usually speedometer markings or
 * the trip meter. Longer numbers (e.g. 47646.8) are accepted even unlabeled.
 */
object OdoParser {

    // "47,646.8" or "47646" or short "65"
    private val numberRe = Regex("(?<!\\d)(\\d{1,3}(?:,\\d{3})*(?:\\.\\d)?|\\d{1,6}(?:\\.\\d)?)\\b")
    private val odoKw = listOf("ODO", "ODOMETER", "MILEAGE", " MILES", "MILES ", "TOTAL MI")
    private val kmKw = listOf("KM", "KILOMETER", "KILOMETRE")
    private val tripKw = listOf("TRIP", "TRIP A", "TRIP B")

    const val BARE_NUMBER_CUTOFF = 1000.0  // below this, no label => likely trip/speed, refuse

    fun parse(rawLines: List<String>): OdoParseResult {
        val lines = rawLines.map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        if (lines.isEmpty()) {
            return OdoParseResult(warnings = listOf("No text recognized in the photo."))
        }

        data class Candidate(val value: Double, val score: Float, val km: Boolean, val kw: Boolean)

        val cands = mutableListOf<Candidate>()
        for ((i, line) in lines.withIndex()) {
            /**
             * Label context counts on the line itself or the line just above or below.
             */
            val hasOdo = odoKw.any { it in line } ||
                listOf(lines.getOrNull(i - 1), lines.getOrNull(i + 1))
                    .any { it != null && odoKw.any { kw -> kw in it } }
            val km = kmKw.any { it in line }
            val trip = tripKw.any { it in line }
            /**
             * Commas are stripped before matching, so "47,646.8" is read as 47646.8.
             */
            for (m in numberRe.findAll(line.replace(",", ""))) {
                val v = m.groupValues[1].replace(",", "").toDoubleOrNull() ?: continue
                // Sanity: refuse tiny + absurd values.
                if (v < 1 || v > 999999) continue
                // Base 0.8 labeled, 0.4 bare; a labeled trip row scores 0.8 - 0.25 + 0.1 = 0.65 at
                // 1000 or more.
                var score = if (hasOdo) 0.8f else 0.4f
                if (trip) score -= 0.25f            // trip rows are resets, not truth
                if (v >= BARE_NUMBER_CUTOFF) score += 0.1f  // looks like an odometer
                cands += Candidate(v, score, km, hasOdo)
            }
        }

        if (cands.isEmpty()) {
            return OdoParseResult(warnings = listOf("No odometer number recognized."))
        }
        // Safe to assert non-null because the empty case returned above; ties keep the first
        // candidate found.
        val best = cands.maxByOrNull { it.score }!!
        // Short bare numbers are refused only when they win; a labeled short value still passes.
        if (!best.kw && best.value < BARE_NUMBER_CUTOFF) {
            return OdoParseResult(
                warnings = listOf(
                    "Only small numbers found without an ODO label — those are usually speedometer markings or the trip meter. " +
                        "Center the odometer digits and retake, or enter it manually."
                )
            )
        }
        val warnings = mutableListOf<String>()
        // If another candidate is close in score but far apart in value, it's ambiguous.
        val runner = cands.filter { it.value != best.value }.maxByOrNull { it.score }
        if (runner != null && best.score - runner.score < 0.2f &&
            abs(best.value - runner.value) > 100
        ) {
            warnings += "Two very different numbers found — check this isn't the trip meter."
        }
        var value = best.value
        if (best.km) {
            // Example: 100000 km becomes 62137.1 miles.
            value *= 0.621371
            warnings += "Reading was in kilometers; converted to miles."
        }
        // Truncate to one decimal place.
        value = (value * 10).toLong() / 10.0
        // Confidence is the raw score clamped, since bonuses can push it past 1.
        return OdoParseResult(value, best.score.coerceIn(0f, 1f), warnings)
    }
}
