package com.solvefen.mileage.tracking

/**
 * Adaptive-pause movement watcher, fully decoupled from Android so it is unit-testable.
 *
 * The first sufficiently accurate fix becomes the anchor. The moment a later fix sits
 * decisively outside both fixes' accuracy, [onFix] returns true exactly once.
 *
 * Stateless about shifts: [reset] on each pause. One-fire-then-silent so a single
 * movement triggers a single signal.
 *
 * @param moveThresholdM how far (m) a fix must sit beyond the anchor, net of the two
 *   fixes' accuracies, to count as real movement.
 * @param maxAccuracyM fixes worse than this can't anchor (poor fixes don't count).
 */
class PauseWatch(
    val moveThresholdM: Double = 200.0,
    val maxAccuracyM: Float = 100f
) {
    private var anchor: FixInput? = null
    private var fired = false

    /** Call on entering a fresh pause. */
    fun reset() {
        anchor = null
        fired = false
    }

    /**
     * @return true exactly once per pause, when [fix] shows the worker has decisively
     *   moved away from the anchor. Invalid-accuracy or out-of-order fixes are ignored.
     */
    fun onFix(fix: FixInput): Boolean {
        // Once fired, stay silent until reset so one movement yields one signal.
        if (fired) return false
        if (!fix.lat.isFinite() || !fix.lng.isFinite() || !fix.accuracyM.isFinite() ||
            fix.accuracyM <= 0f
        ) return false
        val a = anchor
        if (a == null) {
            // Anchor only from a decently-accurate fix.
            if (fix.accuracyM <= maxAccuracyM) anchor = fix
            return false
        }
        // Equal timestamps count as out of order too, so a duplicate fix never fires.
        if (fix.timeMs <= a.timeMs) return false // out of order
        val dist = haversineM(a.lat, a.lng, fix.lat, fix.lng)
        // Both accuracy radii are subtracted; e.g. 450 m apart with 50 m and 150 m accuracy nets
        // 250 m, which exceeds the 200 m default.
        if (dist - (a.accuracyM + fix.accuracyM) > moveThresholdM) {
            fired = true
            return true
        }
        return false
    }
}
