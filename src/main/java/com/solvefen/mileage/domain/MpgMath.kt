package com.solvefen.mileage.domain

/**
 * Average-MPG computation.
 *
 * Full-to-full method: segments are spanned by consecutive full fills; MPG for a segment is
 * the odometer delta to the next full fill divided by all gallons pumped within that span.
 * Partial fills add gallons to the running tank but never close a segment.
 */
object MpgMath {

    fun summarize(fillsAsc: List<FillSample>): MpgSummary {
        val segments = mutableListOf<MpgSegment>()
        var segStartOdo: Double? = null
        var gallonsInWindow = 0.0
        var costInWindow = 0.0
        var costComplete = true
        for (f in fillsAsc) {
            val gallons = f.gallons
            val odo = f.odoMi
            if (f.fullFill && odo != null) {
                // A full fill with no gallons only restarts the window; the segment it would close
                // is dropped.
                if (segStartOdo != null && gallons != null) {
                    val miles = odo - segStartOdo
                    gallonsInWindow += gallons
                    if (miles > 0.0 && gallonsInWindow > 0.0) {
                        // A segment needs positive miles and gallons, so an odometer that didn't
                        // advance or a zero-gallon window adds nothing while still resetting the
                        // window below.
                        segments.add(MpgSegment(miles, gallonsInWindow, f.atMs, if (costComplete && f.cost != null) costInWindow + f.cost else null))
                    }
                }
                // Every full fill with an odometer reading starts a new segment, even when the
                // previous one was discarded.
                segStartOdo = odo
                gallonsInWindow = 0.0
                costInWindow = 0.0
                costComplete = true
            } else if (gallons != null && segStartOdo != null) {
                gallonsInWindow += gallons
                // One partial fill with unknown cost makes the whole segment's cost null instead
                // of understating it.
                if (f.cost != null) costInWindow += f.cost else costComplete = false
            }
        }
        return MpgSummary(segments)
    }

    /** Trend from the segments (oldest first): overall, recent-5, and change. */
    fun trend(segments: List<MpgSegment>): MpgTrend {
        val overall = mpgOf(segments)
        val recent = mpgOf(segments.takeLast(5))
        // Positive means recent MPG is below overall, e.g. overall 30 and recent 27 give 10.
        val deltaPct = if (overall != null && recent != null && overall > 0) (overall - recent) / overall * 100.0 else null
        return MpgTrend(overall, recent, deltaPct, costPerMileOf(segments), costPerMileOf(segments.takeLast(5)))
    }

    private fun mpgOf(segments: List<MpgSegment>): Double? {
        if (segments.isEmpty()) return null
        // Miles and gallons are pooled rather than averaging per-segment MPG, so long segments
        // weigh more.
        val miles = segments.sumOf { it.miles }
        val gallons = segments.sumOf { it.gallons }
        return miles / gallons
    }

    private fun costPerMileOf(segments: List<MpgSegment>): Double? {
        // Only costed segments count, so the cost per mile comes from their miles alone.
        val costed = segments.filter { it.cost != null }
        if (costed.isEmpty()) return null
        val miles = costed.sumOf { it.miles }
        if (miles <= 0.0) return null
        return costed.sumOf { it.cost!! } / miles
    }
}
