/*
 * Keeps at most one pending capture in a read-only state flow that collectors observe; set
 * replaces any earlier one and clear resets it to null.
 */
package com.solvefen.mileage.ui.fuel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds an unconfirmed reading between capture and confirm.
 */
class CaptureDraft {
    private val _pending = MutableStateFlow<PendingCapture?>(null)
    val pending: StateFlow<PendingCapture?> = _pending.asStateFlow()

    fun set(capture: PendingCapture) { _pending.value = capture }
    fun clear() { _pending.value = null }
}
