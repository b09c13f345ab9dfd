/*
 * Overall MPG is total miles divided by total gallons across all segments, or null when there are
 * none.
 */
package com.solvefen.mileage.domain

data class MpgSummary(val segments: List<MpgSegment>) {
    val overall: Double? = if (segments.isEmpty()) null
        else segments.sumOf { it.miles } / segments.sumOf { it.gallons }
}
