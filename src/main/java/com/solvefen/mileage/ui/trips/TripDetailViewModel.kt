/*
 * Exposes one trip, its edit history and its fix statistics to the detail screen, and sends each
 * edit action to the repository on the view model's coroutine scope. The two observed flows run
 * only while collected and stop five seconds after the last collector leaves. The stats value is
 * loaded once at creation and changes again only when refreshStats is called. Each edit action
 * catches its own exception and puts the error text into message, which keeps that text until
 * clearMessage resets it.
 */
package com.solvefen.mileage.ui.trips

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripFixStats
import com.solvefen.mileage.data.repo.TripRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the trip detail / edit screen: edit notes, classify / confirm, set odometer start/end,
 * merge, or delete.
 */
class TripDetailViewModel(
    private val trips: TripRepository,
    private val tripId: Long,
) : ViewModel() {

    /**
     * Holds null until the repository's first emission arrives.
     */
    val trip: StateFlow<Trip?> = trips.observeTrip(tripId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** The per-trip edit history. */
    val audit: StateFlow<List<TripAudit>> = trips.observeAudit(tripId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val stats = MutableStateFlow<TripFixStats?>(null)
    val message = MutableStateFlow<String?>(null)

    init {
        refreshStats()
    }

    fun refreshStats() {
        // This call is not wrapped in runCatching, so a failing fixStats is not reported through
        // message.
        viewModelScope.launch { stats.value = trips.fixStats(tripId) }
    }

    fun saveNotes(notes: String) {
        viewModelScope.launch { runCatching { trips.updateNotes(tripId, notes) }.onFailure { message.value = it.message } }
    }

    fun classify(c: TripClass) {
        viewModelScope.launch { runCatching { trips.classify(tripId, c) }.onFailure { message.value = it.message } }
    }

    fun confirm() {
        viewModelScope.launch { runCatching { trips.confirmClassification(tripId) }.onFailure { message.value = it.message } }
    }

    /**
     * Either reading may be null, and that null is passed to setOdometer unchanged.
     */
    fun saveOdometer(startMi: Double?, endMi: Double?) {
        viewModelScope.launch {
            runCatching {
                trips.setOdometer(tripId, startMi, endMi)
            }.onSuccess { message.value = "Odometer saved" }
                .onFailure { message.value = it.message }
        }
    }

    fun merge() {
        viewModelScope.launch {
            runCatching {
                trips.mergeIntoNeighbor(tripId)
            }.onSuccess { message.value = "Merged into neighboring trip" }
                .onFailure { message.value = it.message }
        }
    }

    /**
     * onDone runs only after the delete succeeds; on failure the screen gets the error message
     * instead.
     */
    fun delete(onDone: () -> Unit) {
        viewModelScope.launch {
            runCatching {
                trips.deleteTrip(tripId)
            }.onSuccess { onDone() }
                .onFailure { message.value = it.message }
        }
    }

    /**
     * Sets message back to null, where it stays until the next action result.
     */
    fun clearMessage() { message.value = null }
}
