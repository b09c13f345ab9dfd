package com.solvefen.mileage.domain

import kotlin.math.roundToInt

/** Earnings math. All values are dollars as Double. */
object EarningMath {

    /** How long a pending tips amount may keep a week open after it was logged. */
    const val FINALIZE_AFTER_MS = 24L * 60 * 60 * 1000

    /** Round to whole cents — comparisons below never trust floating-point equality. */
    fun cents(amount: Double): Int = (amount * 100).roundToInt()

    /**
     * The bait pattern: a total was advertised, less than that is confirmed, and no tips are pending.
     */
    fun isBaited(offeredTotal: Double?, confirmed: Double, pendingTips: Double): Boolean =
        offeredTotal != null && pendingTips == 0.0 && cents(confirmed) < cents(offeredTotal)

    /** Dollar amount short of the advertised total, never negative. */
    fun baitLost(offeredTotal: Double, confirmed: Double): Double =
        (offeredTotal - confirmed).coerceAtLeast(0.0)

    /** base + tips + incentives + bonuses + extra + adjustments. */
    fun confirmedTotal(
        basePay: Double, tips: Double, incentives: Double, bonuses: Double, extra: Double, adjustments: Double,
    ): Double = basePay + tips + incentives + bonuses + extra + adjustments

    /**
     * Whether a week is still held open by pending tips: only while an amount is pending and it was logged
     * less than FINALIZE_AFTER_MS ago, or its log time is unknown.
     */
    fun isAwaitingFinal(pendingTips: Double, loggedAtMs: Long, nowMs: Long): Boolean {
        if (pendingTips <= 0.0) return false     // nothing pending → the week can finalize
        if (loggedAtMs <= 0L) return true        // an amount is pending and we don't know since when → hold
        // The comparison is strict: a pending amount logged 23 h ago still holds the week, while
        // one logged exactly 24 h ago no longer does.
        return nowMs - loggedAtMs < FINALIZE_AFTER_MS  // amount idle >24h → stop holding the week for it
    }
}
