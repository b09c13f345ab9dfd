package com.solvefen.mileage.ui.fuel

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/** Flips [activeState] off when the containing DisposableEffect leaves composition. */
private class ActiveDisposable(private val activeState: MutableState<Boolean>) : DisposableEffectResult {
    /**
     * Leaving composition marks the screen inactive so pending work stops touching it.
     */
    override fun dispose() {
        activeState.value = false
    }
}
