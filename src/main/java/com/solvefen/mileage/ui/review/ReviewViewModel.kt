/*
 * Backs the review and settings screen: repository and settings flows become StateFlows for the
 * UI, and each user action runs as a coroutine in viewModelScope. Every StateFlow shares its
 * upstream only while collected, plus five seconds after the last collector leaves, and holds a
 * fixed initial value until the first emission. Actions report their outcome through the shared
 * message flow, which the UI clears with clearMessage. Every action that saves, deletes or clears
 * a hub then calls syncGeofences, so the geofences follow the saved hubs.
 */
package com.solvefen.mileage.ui.review

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.repo.HubRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.domain.ClassifyInput
import com.solvefen.mileage.domain.HubCandidate
import com.solvefen.mileage.domain.HubSuggest
import com.solvefen.mileage.domain.StopPoint
import com.solvefen.mileage.domain.TripClassifier
import com.solvefen.mileage.tracking.ShiftGeofences
import com.solvefen.mileage.tracking.bestEffortLocation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Review + settings: re-classify "needs review", set Working/Traveling, name tracked locations
 * (work + home), confirm/dismiss suggested work locations, and home-office qualification.
 */
class ReviewViewModel(
    private val trips: TripRepository,
    private val stops: StopRepository,
    private val hubs: HubRepository,
    private val workStates: WorkStateRepository,
    private val settings: SettingsStore,
    private val appContext: Context,
) : ViewModel() {

    /**
     * An empty query with the NEEDS_REVIEW class lists every uncertain trip; rerun reads this
     * flow's current value, so it sees an empty list until something has collected it.
     */
    val needsReview: StateFlow<List<Trip>> = trips.search("", TripClass.NEEDS_REVIEW)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Mileage buckets summarised from all trips. */
    val buckets: StateFlow<MileageBuckets> = trips.observeAll()
        .map { summarizeBuckets(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), MileageBuckets())

    /** Saved work and home locations. */
    val hubList: StateFlow<List<WorkHub>> = hubs.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Auto-discovered recurring stays awaiting confirmation. */
    val suggestions: StateFlow<List<HubCandidate>> =
        combine(stops.observeAll(), hubs.observeAll()) { all, known ->
            val points = all.filter { it.endedAtMs != null && it.lat != null && it.lng != null }
                .map { StopPoint(it.lat!!, it.lng!!) }
            // The filter keeps only finished stops with both coordinates, so the !! calls cannot
            // throw; known hubs go to HubSuggest alongside the points.
            HubSuggest.suggest(points, known)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * WORKING is shown until the repository emits the stored state.
     */
    val workState = workStates.observeCurrent()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), WorkState.WORKING)

    /**
     * Shows false until the settings flow first emits.
     */
    val homeOffice = settings.settings.map { it.homeOfficeQualified }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Holds one user-facing message at a time; each action overwrites the last one.
     */
    val message = MutableStateFlow<String?>(null)

    fun setWorkState(state: WorkState) {
        // Unlike classify, a failure here is not turned into a message.
        viewModelScope.launch { workStates.set(state) }
    }

    fun setHomeOfficeQualified(qualified: Boolean) = settings.setHomeOfficeQualified(qualified)

    fun classify(tripId: Long, classification: TripClass) {
        viewModelScope.launch {
            // A failed update becomes a message instead of ending the coroutine with an error.
            try { trips.classify(tripId, classification) }
            catch (e: Exception) { message.value = "Could not classify: ${e.message}" }
        }
    }

    /** Re-run inference on every "needs review" trip with current evidence + Work state. */
    fun rerun() {
        viewModelScope.launch {
            try {
                val pending = needsReview.value
                if (pending.isEmpty()) { message.value = "Nothing uncertain — all trips classified."; return@launch }
                val confirmedHubs = hubs.confirmed()
                // Reads the settings snapshot directly, so it does not depend on homeOffice being
                // collected.
                val office = settings.settings.value.homeOfficeQualified
                var resolved = 0
                for (trip in pending) {
                    val (start, end) = trips.endpoints(trip.id)
                    // Uses the Working/Traveling state in force when the trip began, not the
                    // current one.
                    val state = workStates.stateAt(trip.startedAtMs)
                    val result = TripClassifier.classify(
                        ClassifyInput(start, end, state, office, confirmedHubs)
                    )
                    trips.applySuggestion(trip.id, result)
                    // Each hub the classifier used gets its visit count increased.
                    result.hubsUsed.forEach { hubs.bumpVisit(it) }
                    // The trip is read back because applying a result may still leave it
                    // NEEDS_REVIEW; a trip no longer found gives null and counts as resolved.
                    // Example: 5 pending, 3 reclassified gives "Resolved 3 of 5 uncertain trips."
                    val after = trips.getTrip(trip.id)?.classification
                    if (after != TripClass.NEEDS_REVIEW) resolved++
                }
                message.value = if (resolved == 0)
                    "Still uncertain — save your Walmart and home locations below, then try again."
                else "Resolved $resolved of ${pending.size} uncertain trips."
            } catch (e: Exception) {
                message.value = "Re-run failed: ${e.message}"
            }
        }
    }

    /** Name the driver's current location as a work stop or home. */
    fun saveCurrentLocation(context: Context, name: String, kind: HubKind) {
        viewModelScope.launch {
            // Without a location nothing is saved and geofences are left unchanged.
            val loc = bestEffortLocation(context)
            if (loc == null) {
                message.value = "No recent location — turn on GPS and try again."
                return@launch
            }
            // A blank or whitespace name falls back to "Home" for HOME and "Work" for any other
            // kind.
            val label = name.ifBlank { if (kind == HubKind.HOME) "Home" else "Work" }
            hubs.saveHub(label, loc.lat, loc.lng, kind)
            // Runs after the save so the new hub is part of the sync.
            syncGeofences()
            message.value = if (kind == HubKind.HOME) "Home area saved." else "Work location saved."
        }
    }

    /** Confirm an auto-suggested recurring stay as a work location. */
    fun confirmCandidate(candidate: HubCandidate, name: String) {
        viewModelScope.launch {
            // For example, a candidate with 7 visits and a blank name is saved as "Workplace (7
            // visits)", with kind STORE.
            val label = name.ifBlank { "Workplace (${candidate.visits} visits)" }
            hubs.saveHub(label, candidate.lat, candidate.lng, HubKind.STORE)
            syncGeofences()
            message.value = "Work location saved — re-run suggestions to apply it."
        }
    }

    fun dismissCandidate(candidate: HubCandidate) {
        viewModelScope.launch {
            // Identified only by coordinates; no hub changes, so no geofence sync follows.
            hubs.dismissCandidate(candidate.lat, candidate.lng)
            message.value = "Suggestion dismissed."
        }
    }

    fun deleteHub(id: Long) {
        // Delete comes before the sync so the removed hub's geofence goes too; no message is set.
        viewModelScope.launch { hubs.delete(id); syncGeofences() }
    }

    fun clearHome() {
        viewModelScope.launch {
            hubs.clearHome()
            syncGeofences()
            message.value = "Home area cleared."
        }
    }

    private suspend fun syncGeofences() {
        // A failure is caught so a failed geofence sync never cancels the launch; the hub change
        // is already saved and the user message still follows. A cancel still stops the launch.
        try { ShiftGeofences.sync(appContext) } catch (t: Throwable) {
            if (t is CancellationException) throw t
            Log.w("ReviewViewModel", "geofence sync failed", t)
        }
    }

    /**
     * The UI calls this after showing a message so it is not shown again.
     */
    fun clearMessage() { message.value = null }
}
