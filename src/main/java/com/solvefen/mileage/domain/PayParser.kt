/*
 * Turns lines of screen text into a ranked list of dollar amounts, each tagged with the pay field
 * it most likely belongs to. parse trims, uppercases and drops blank lines, blanks out date-like
 * spans, then pulls every cents-bearing amount from each line. score labels each amount from
 * keywords on its own line or, failing that, on the lines just before and after. The result lists
 * candidates highest score first, with a warning when no text or no amounts are found, or when two
 * amounts claim the same field.
 */
package com.solvefen.mileage.domain

/**
 * Keyword-driven pay-screen parser.
 * Pure and unit-testable: raw line strings in, scored candidates out.
 */
object PayParser {

    /**
     * Needs exactly two decimal places, so "$1,234.56" or "1234.56" match but "12" does not; the
     * lookbehind stops a match from starting in the middle of a longer number.
     */
    private val amountRe = Regex("""\$?(?<![\d,])\d{1,3}(?:,?\d{3})*\.\d{2}\b""")
    private val dateRe = Regex("""\d{1,2}[/-]\d{1,2}([/-]\d{2,4})?""")

    private val offeredKw = listOf("OFFER", "OFFERED", "ESTIMATED", "PROJECTED")
    private val baseKw = listOf("BASE", "BASE PAY", "DELIVERY PAY", "TRIP PAY")
    private val tipKw = listOf("TIP", "TIPS", "GRATUITY")
    /**
     * "PAY" also occurs inside "BASE PAY" and "TRIP PAY", so the branch order in score decides
     * which label wins.
     */
    private val totalKw = listOf("TOTAL", "EARNINGS", "EARNED", "PAYOUT", "PAY")

    fun parse(rawLines: List<String>): PayParseResult {
        val lines = rawLines.map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        // Empty or all-blank input returns no candidates, only this warning.
        if (lines.isEmpty()) return PayParseResult(warnings = listOf("No text recognized in the screenshot."))

        // Raw lines aligned with the filtered indices of `lines`
        val keptRaw = rawLines.filter { it.trim().isNotEmpty() }
        val candidates = mutableListOf<PayCandidate>()
        lines.forEachIndexed { i, line ->
            val noDates = dateRe.replace(line, " ")
            // At the first and last line, getOrNull yields null and listOfNotNull drops it, so the
            // context has two lines instead of three.
            val context = listOfNotNull(lines.getOrNull(i - 1), line, lines.getOrNull(i + 1))
            amountRe.findAll(noDates).forEach { m ->
                val value = m.value.replace("$", "").replace(",", "").toDoubleOrNull()
                    ?: return@forEach
                // Amounts of zero or above 100,000 are discarded.
                if (value <= 0.0 || value > 100_000.0) return@forEach
                val hasDollar = m.value.startsWith("$")
                val (suggested, conf) = score(line, context, hasDollar)
                candidates.add(
                    PayCandidate(value, suggested, conf, keptRaw[i].trim()),
                )
            }
        }

        if (candidates.isEmpty()) {
            return PayParseResult(warnings = listOf("No dollar amounts recognized. Try a sharper screenshot."))
        }

        val warnings = mutableListOf<String>()
        // SKIP amounts are unlabeled, so several of them never trigger the duplicate warning.
        val grouped = candidates.filter { it.suggested != PayField.SKIP }
            .groupBy { it.suggested }
        // Only one warning is added, however many fields are duplicated.
        if (grouped.values.any { it.size > 1 }) {
            warnings.add("Two lines suggest the same field — check for double-counting.")
        }

        return PayParseResult(candidates.sortedByDescending { it.score }, warnings)
    }

    private fun score(line: String, context: List<String>, hasDollar: Boolean): Pair<PayField, Float> {
        val ctx = context.joinToString(" ")
        var best = PayField.SKIP
        // A leading "$" raises the starting confidence, so among otherwise equal matches the
        // dollar-signed amount ranks higher.
        var conf = if (hasDollar) 0.3f else 0.2f

        fun hits(kw: List<String>) = kw.any { line.contains(it) }
        fun ctxHits(kw: List<String>) = kw.any { ctx.contains(it) }

        // Keywords on the line itself weigh more than keywords only in neighbouring lines
        when {
            // The first true branch wins. "BASE PAY $5.00" becomes BASE at 0.3 + 0.5 = 0.8. The
            // context includes the line itself, so the neighbour branches run only when the line
            // has no keyword.
            hits(offeredKw) -> { best = PayField.OFFERED; conf += 0.5f }
            hits(tipKw) -> { best = PayField.TIPS; conf += 0.5f }
            hits(baseKw) -> { best = PayField.BASE; conf += 0.5f }
            hits(totalKw) -> { best = PayField.BASE; conf += 0.5f }
            // A bare "4.00" below a "TIPS" line becomes TIPS at 0.2 + 0.3 = 0.5.
            ctxHits(offeredKw) -> { best = PayField.OFFERED; conf += 0.3f }
            ctxHits(tipKw) -> { best = PayField.TIPS; conf += 0.3f }
            ctxHits(baseKw) -> { best = PayField.BASE; conf += 0.3f }
            ctxHits(totalKw) -> { best = PayField.BASE; conf += 0.3f }
            else -> { best = PayField.SKIP }
        }
        return best to conf
    }
}
