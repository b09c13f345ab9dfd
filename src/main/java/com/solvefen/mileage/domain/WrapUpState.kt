/*
 * Turns wrap-up counts and flags into the ordered list of checklist steps still pending.
 */
package com.solvefen.mileage.domain

data class WrapUpState(
    val uncertainTrips: Int = 0,
    val payEntered: Boolean = false,
    val odoMissing: Boolean = false,
    val awaitingFinals: Int = 0
) {
    val pending: List<WrapUpStep> = buildList {
        if (uncertainTrips > 0) add(WrapUpStep.TRIPS)
        if (!payEntered) add(WrapUpStep.PAY)
        if (odoMissing) add(WrapUpStep.ODO)
        if (awaitingFinals > 0) add(WrapUpStep.FINALS)
    }
    /**
     * Totals every WrapUpStep, so with only PAY pending doneCount is 3 of 4.
     */
    val totalSteps: Int get() = WrapUpStep.entries.size
    val doneCount: Int get() = totalSteps - pending.size
    val done: Boolean get() = pending.isEmpty()
}
