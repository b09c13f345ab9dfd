/*
 * Pulls gallons, total price and price per gallon out of a receipt's recognized text lines, along
 * with the merchant name. Lines are trimmed, uppercased and scanned one at a time. Each decimal
 * number is assigned by its decimal count, by its range, and by keywords on its own line or,
 * failing those, on the adjacent lines. Every candidate carries a confidence, and the highest one
 * is kept. When one value is missing it is derived from the other two, and when all three were
 * read they are cross-checked by multiplying gallons by price per gallon.
 */
package com.solvefen.mileage.domain

/**
 * Receipt text extraction: finds gallons, total price, price per gallon and the
 * merchant name in the recognized text lines of a fuel receipt.
 */
object FuelParser {
    /**
     * Requires exactly two decimals, so it only serves as the fallback for a total.
     */
    private val moneyRe = Regex("""\$?\s?(\d{1,6}\.\d{2})\b""")
    /**
     * The decimal count picked up here steers assignment: three decimals can only become gallons
     * or price per gallon, and two can only become a total.
     */
    private val decimalRe = Regex("""(\d{1,6}\.\d{1,3})\b""")

    private val gallonsKw = listOf("GALLON", "GALLONS", "VOLUME", "QTY")
    private val galWordRe = Regex("""\bGAL\b""")
    /**
     * Lines with "/GAL" are excluded so that a per-gallon price line is not read as a gallons
     * line.
     */
    private fun hasGallonKw(line: String) =
        (hasKw(line, gallonsKw) || galWordRe.containsMatchIn(line)) && !line.contains("/GAL")
    private val totalKw = listOf("TOTAL", "AMOUNT", "SALE", "BALANCE", "CHARGE", "DUE")
    private val priceKw = listOf("PRICE", "/GAL", "PER GAL", "PERGAL", "UNIT PRICE", "\$/G")

    fun parse(rawLines: List<String>): FuelParseResult {
        val lines = rawLines
            .map { it.trim().uppercase() }
            .filter { it.isNotEmpty() }
        if (lines.isEmpty()) {
            return FuelParseResult(warnings = listOf("No text recognized in the photo."))
        }

        // Each pair holds a value and its confidence: 0.9 for a same-line keyword, 0.7 for a
        // neighbor keyword and 0.5 for the money fallback.
        var gal: Pair<Double, Float>? = null
        var total: Pair<Double, Float>? = null
        var ppg: Pair<Double, Float>? = null

        lines.forEachIndexed { i, line ->
            val ownGal = hasGallonKw(line)
            val ownTot = hasKw(line, totalKw)
            val ownPpg = hasKw(line, priceKw)
            val hasOwn = ownGal || ownTot || ownPpg
            // A line naming gallons beside its "/GAL" price (10.000 GAL @ 3.499/GAL) gives the
            // gallons first.
            var galFirst = ownPpg && line.contains("/GAL") && hasGallonKw(line.replace("/GAL", ""))
            // Same-line keywords win; only a line without any of its own
            // takes its keyword context from the adjacent rows.
            val galKwCtx = !hasOwn && neighborHas(lines, i, gallonsKw)
            val totKwCtx = !hasOwn && neighborHas(lines, i, totalKw)
            val ppgKwCtx = !hasOwn && neighborHas(lines, i, priceKw)

            // Commas are stripped first, so "1,234.56" is read as 1234.56; within the when, the
            // first matching branch wins.
            for (m in decimalRe.findAll(line.replace(",", ""))) {
                val v = m.groupValues[1].toDoubleOrNull() ?: continue
                val dec = m.groupValues[1].substringAfter(".").length
                when {
                    // On "10.000 GAL @ 3.499/GAL", 10.000 becomes gallons and clears galFirst, so
                    // 3.499 then falls to the price branch.
                    galFirst && v in 0.1..200.0 && dec == 3 -> { gal = pick(gal, v, 0.9f); galFirst = false }
                    (ownPpg || ppgKwCtx) && v in 0.5..25.0 && dec == 3 ->
                        ppg = pick(ppg, v, if (ownPpg) 0.9f else 0.7f)
                    (ownTot || totKwCtx) && v in 0.5..2000.0 && dec == 2 ->
                        total = pick(total, v, if (ownTot) 0.9f else 0.7f)
                    (ownGal || galKwCtx) && v in 0.1..200.0 && dec == 3 ->
                        gal = pick(gal, v, if (ownGal) 0.9f else 0.7f)
                }
            }
            // Money fallback only while no total is known, on lines without keywords
            // of their own and without a gallons or price neighbor.
            if (total == null && !hasOwn && !ppgKwCtx && !galKwCtx) {
                // Only the first money match on the line is used, and at 0.5 any later
                // keyword-backed total replaces it.
                moneyRe.find(line)?.let { mm ->
                    val v = mm.groupValues[1].toDoubleOrNull()
                    if (v != null && v in 1.0..2000.0) total = pick(total, v, 0.5f)
                }
            }
        }

        var galVal = gal?.first
        var totalVal = total?.first
        var ppgVal = ppg?.first
        // Overall confidence is the weakest of the values that were found.
        var confidence = listOfNotNull(gal?.second, total?.second, ppg?.second).minOrNull()
        val warnings = mutableListOf<String>()

        var computedThird = false
        // For example, 10.000 gal with 3.499 per gallon and no total gives a derived total of
        // 34.99.
        if (galVal != null && ppgVal != null && totalVal == null) {
            totalVal = galVal * ppgVal; computedThird = true
        } else if (totalVal != null && ppgVal != null && ppgVal != 0.0 && galVal == null) {
            galVal = totalVal / ppgVal; computedThird = true
        } else if (totalVal != null && galVal != null && galVal != 0.0 && ppgVal == null) {
            ppgVal = totalVal / galVal; computedThird = true
        }
        if (computedThird) confidence = (confidence ?: 0.7f) * 0.9f

        if (galVal != null && totalVal != null && ppgVal != null && ppgVal != 0.0 && galVal != 0.0) {
            val expected = galVal * ppgVal
            // The tolerance is the larger of three cents or 1%, so an expected 34.99 allows a
            // difference of about 0.35.
            val tol = Math.max(0.03, 0.01 * expected)
            // Derived values agree by construction, so the mismatch check only applies when all
            // three were read.
            if (Math.abs(totalVal - expected) > tol && !computedThird) {
                warnings += "Numbers don't multiply out: ${fmt(galVal)} gal × ${fmt(ppgVal)} should be about ${fmt(expected)}, receipt says ${fmt(totalVal)}."
                confidence = minOf(confidence ?: 1f, 0.4f)
            }
        }

        // Merchant: first line of at least three characters that has a letter,
        // no digits and no fuel keywords.
        val merchant = lines.firstOrNull { line ->
            line.length >= 3 &&
                line.any { it.isLetter() } &&
                !hasKw(line, gallonsKw + totalKw + priceKw) &&
                !hasGallonKw(line) &&
                line.none { it.isDigit() }
        }

        if (galVal == null && totalVal == null && ppgVal == null) {
            warnings += "No fuel numbers recognized."
        }

        return FuelParseResult(
            gallons = galVal,
            totalPrice = totalVal,
            pricePerGallon = ppgVal,
            merchant = merchant?.lowercase()?.split(" ")
                ?.joinToString(" ") { w -> w.replaceFirstChar { it.uppercase() } },
            computedThird = computedThird,
            confidence = confidence,
            warnings = warnings,
        )
    }

    private fun hasKw(line: String, kws: List<String>) = kws.any { line.contains(it) }
    /**
     * Only the immediately previous and next lines count as neighbors.
     */
    private fun neighborHas(lines: List<String>, i: Int, kws: List<String>) =
        (lines.getOrNull(i - 1)?.let { hasKw(it, kws) } == true) ||
            (lines.getOrNull(i + 1)?.let { hasKw(it, kws) } == true)
    /**
     * A candidate replaces the current one only with strictly higher confidence, so on a tie the
     * earlier line wins.
     */
    private fun pick(cur: Pair<Double, Float>?, v: Double, conf: Float): Pair<Double, Float> =
        if (cur == null || conf > cur.second) v to conf else cur
    private fun fmt(v: Double) = "%.2f".format(v)
}
