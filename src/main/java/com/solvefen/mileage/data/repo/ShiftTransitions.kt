package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.ShiftStatus

/**
 * The pure state machine behind shifts. Invalid moves return null — callers must
 * go through this rather than flipping status directly.
 */
object ShiftTransitions {
    enum class Action { START, PAUSE, RESUME, END }

    /** The next state for [action] from [current] (null = no shift), or null = illegal. */
    fun next(current: ShiftStatus?, action: Action): ShiftStatus? = when (action) {
        // A new shift may start when none exists or the latest one has ended.
        Action.START ->
            if (current == null || current == ShiftStatus.ENDED) ShiftStatus.ACTIVE else null
        Action.PAUSE -> if (current == ShiftStatus.ACTIVE) ShiftStatus.PAUSED else null
        Action.RESUME -> if (current == ShiftStatus.PAUSED) ShiftStatus.ACTIVE else null
        // Both active and paused shifts may end, so ending needs no resume first.
        Action.END ->
            if (current == ShiftStatus.ACTIVE || current == ShiftStatus.PAUSED) ShiftStatus.ENDED else null
    }
}
