package com.solvefen.mileage.tracking

import com.solvefen.mileage.tracking.EngineOutcome.Accepted
import com.solvefen.mileage.tracking.EngineOutcome.Rejected
import org.junit.Assert.assertEquals
import org.junit.Test

class TrackingEngineTest {
    private val engine = TrackingEngine()
    private fun fix(lat: Double, sec: Long, acc: Float = 5f, ageSec: Long = 0) =
        FixInput(lat, -75.0, acc, sec * 1000, receivedAtMs = (sec + ageSec) * 1000)

    @Test
    fun acceptsMovesRejectsBadFixesAndDoesNotBridgeGaps() {
        assertEquals(Accepted(0.0, gapBefore = false, splitTrip = false), engine.process(fix(40.0, 0)))
        assertEquals(Rejected(RejectReason.POOR_ACCURACY), engine.process(fix(40.001, 10, acc = 80f)))
        assertEquals(Rejected(RejectReason.POOR_ACCURACY), engine.process(fix(40.001, 10, acc = Float.NaN)))
        assertEquals(Rejected(RejectReason.STALE_FIX), engine.process(fix(40.001, 10, ageSec = 121)))
        assertEquals(Rejected(RejectReason.TIME_REGRESSION), engine.process(fix(40.001, 0)))
        val moved = engine.process(fix(40.001, 10)) as Accepted // ~111 m in 10 s
        assertEquals(111.19, moved.deltaM, 0.01)
        // After 6 minutes of silence a move credits nothing and marks the gap.
        assertEquals(Accepted(0.0, gapBefore = true, splitTrip = false), engine.process(fix(40.003, 370)))
        // A jump is rejected until the new place holds for three fixes, then re-anchors across a gap.
        assertEquals(Rejected(RejectReason.IMPLAUSIBLE_JUMP), engine.process(fix(41.0, 380)))
        assertEquals(Rejected(RejectReason.IMPLAUSIBLE_JUMP), engine.process(fix(41.0, 390)))
        assertEquals(Accepted(0.0, gapBefore = true, splitTrip = false), engine.process(fix(41.0, 400)))
    }

    @Test
    fun slowStepsInsideTheNoiseAddUp() {
        engine.process(fix(40.0, 0, acc = 10f))
        // 7 m steps every 5 s against 20 m of noise: credited each time they leave it, 42 m in all.
        val steps = (1..6L).map { engine.process(fix(40.0 + it * 7 / 111_195.0, it * 5, acc = 10f)) as Accepted }
        assertEquals(42.0, steps.sumOf { it.deltaM }, 0.5)
    }

    @Test
    fun dwellSplitsOncePerStationaryStretch() {
        engine.process(fix(40.0, 0))
        // Drift of ~6 m stays inside the 10 m accuracy blob: no miles, and a split at 3 minutes only.
        val splits = (1..5L).map { engine.process(fix(40.0 + (it % 2) * 0.00005, it * 60)) as Accepted }
        assertEquals(listOf(null, null, 0L, null, null), splits.map { it.dwellSinceMs })
        assertEquals(listOf(false, false, true, false, false), splits.map { it.splitTrip })
        assertEquals(0.0, splits.sumOf { it.deltaM }, 0.0)
        // A real move clears it; the next stretch splits again.
        engine.process(fix(40.001, 310))
        val next = (1..3L).map { (engine.process(fix(40.001, 310 + it * 60)) as Accepted).splitTrip }
        assertEquals(listOf(false, false, true), next)
    }
}
