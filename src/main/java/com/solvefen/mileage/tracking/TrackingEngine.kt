package com.solvefen.mileage.tracking

import kotlin.math.max

/**
 * Turns a raw GPS stream into trip distance: stationary drift doesn't count as miles and a
 * gap doesn't add miles.
 */
class TrackingEngine(val config: EngineConfig = EngineConfig()) {
    private var anchor: FixInput? = null
    private var stationarySinceMs: Long? = null
    private var splitRequested = false
    private var jumpRunAnchor: FixInput? = null
    private var jumpRunCount = 0

    /** Clears all state, optionally seeding a new anchor fix. */
    fun reset(anchorFix: FixInput? = null) {
        anchor = anchorFix
        stationarySinceMs = anchorFix?.timeMs
        splitRequested = false
        jumpRunAnchor = null
        jumpRunCount = 0
    }

    fun process(fix: FixInput): EngineOutcome {
        // NaN, infinite or non-positive accuracy is treated as poor accuracy, so it never reaches
        // the noise sum below.
        if (!fix.lat.isFinite() || !fix.lng.isFinite() || !fix.accuracyM.isFinite() || fix.accuracyM <= 0f) {
            return EngineOutcome.Rejected(RejectReason.POOR_ACCURACY)
        }
        if (fix.accuracyM > config.maxAccuracyM) return EngineOutcome.Rejected(RejectReason.POOR_ACCURACY)
        // Age is receipt time minus fix time; a fix older than maxFixAgeMs is dropped before it
        // can move the anchor.
        if (fix.receivedAtMs - fix.timeMs > config.maxFixAgeMs) return EngineOutcome.Rejected(RejectReason.STALE_FIX)

        val prev = anchor
        // The first usable fix only sets the anchor and adds no distance.
        if (prev == null) {
            anchor = fix
            stationarySinceMs = fix.timeMs
            return EngineOutcome.Accepted(0.0, gapBefore = false, splitTrip = false)
        }

        val dtMs = fix.timeMs - prev.timeMs
        // Equal or earlier timestamps would give a zero or negative speed divisor, so they are
        // rejected.
        if (dtMs <= 0) return EngineOutcome.Rejected(RejectReason.TIME_REGRESSION)

        val distance = haversineM(prev.lat, prev.lng, fix.lat, fix.lng)
        // Combined accuracy: a fix is only "moving" if it'd escape the uncertainty blob.
        val noise = max(config.minMoveM, (prev.accuracyM + fix.accuracyM).toDouble())

        if (distance < noise) {
            // Dwell is measured from when stillness began, not from the last fix, so a run of
            // small drifts still adds up to a split.
            val sinceMs = stationarySinceMs ?: prev.timeMs
            stationarySinceMs = sinceMs
            // The anchor keeps its place, so slow steps add up until they leave the noise; its
            // time moves on, so gaps and speed are measured from this fix.
            anchor = prev.copy(timeMs = fix.timeMs)
            jumpRunAnchor = null
            jumpRunCount = 0
            val dwell = fix.timeMs - sinceMs
            // splitRequested makes the split fire once per stationary stretch; any real move
            // clears it.
            val splitNow = !splitRequested && dwell >= config.dwellSplitMs
            if (splitNow) splitRequested = true
            return EngineOutcome.Accepted(
                deltaM = 0.0,
                gapBefore = false,
                splitTrip = splitNow,
                dwellSinceMs = if (splitNow) sinceMs else null
            )
        }

        // Example: 300 m in 10 000 ms is 30 m/s.
        val speedMps = distance / (dtMs / 1000.0)
        if (speedMps > config.maxSpeedMps) {
            return trackJumpRun(fix)
        }

        // A move after a long silence opens a new segment and credits 0 m instead of the straight
        // line across the gap.
        val opened = dtMs > config.gapTimeoutMs
        anchor = fix
        stationarySinceMs = fix.timeMs
        splitRequested = false
        jumpRunAnchor = null
        jumpRunCount = 0
        // A gap-opened segment never credits the distance across the gap.
        return EngineOutcome.Accepted(
            deltaM = if (opened) 0.0 else distance,
            gapBefore = opened,
            splitTrip = false
        )
    }

    /**
     * Implausible jumps: reject them, but keep checking whether the new location holds. After
     * `config.reanchorAfterJumps` consecutive consistent fixes the engine re-anchors there, tagging
     * a segment that does NOT bridge the gap. A GPS glitch fails the consistency check and is
     * shaken off instead.
     */
    private fun trackJumpRun(fix: FixInput): EngineOutcome {
        val run = jumpRunAnchor
        if (run == null) {
            jumpRunAnchor = fix
            jumpRunCount = 1
            return EngineOutcome.Rejected(RejectReason.IMPLAUSIBLE_JUMP)
        }
        val dt = fix.timeMs - run.timeMs
        // A non-increasing time within the run cannot give a speed, so the run restarts at this
        // fix.
        if (dt <= 0) {
            jumpRunAnchor = fix
            jumpRunCount = 1
            return EngineOutcome.Rejected(RejectReason.IMPLAUSIBLE_JUMP)
        }
        val d = haversineM(run.lat, run.lng, fix.lat, fix.lng)
        if (d / (dt / 1000.0) > config.maxSpeedMps) {
            // Jumped again but not to the same place: treat as a fresh run.
            jumpRunAnchor = fix
            jumpRunCount = 1
            return EngineOutcome.Rejected(RejectReason.IMPLAUSIBLE_JUMP)
        }
        jumpRunCount += 1
        // Example: with reanchorAfterJumps = 3, the first jump fix plus two consistent ones
        // re-anchor on the third.
        if (jumpRunCount < config.reanchorAfterJumps) {
            return EngineOutcome.Rejected(RejectReason.IMPLAUSIBLE_JUMP)
        }
        anchor = fix
        stationarySinceMs = fix.timeMs
        splitRequested = false
        jumpRunAnchor = null
        jumpRunCount = 0
        return EngineOutcome.Accepted(deltaM = 0.0, gapBefore = true, splitTrip = false)
    }
}
