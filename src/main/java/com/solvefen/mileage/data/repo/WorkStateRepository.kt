package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.db.WorkStateEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Records the user's work state and answers previous-state queries
 * ("which state was in effect at time T?").
 */
class WorkStateRepository(
    private val db: MileageDatabase,
    private val clock: () -> Long = { System.currentTimeMillis() }
) {

    /** The current state, live. Defaults to WORKING when no event exists yet. */
    fun observeCurrent(): Flow<WorkState> =
        db.workStateDao().observeLatest().map { it?.state ?: WorkState.WORKING }

    /** The full timeline of state events. */
    fun observeAll(): Flow<List<WorkStateEvent>> = db.workStateDao().observeAll()

    /** The state in effect at [atMs]; WORKING before the first event. */
    suspend fun stateAt(atMs: Long): WorkState =
        db.workStateDao().stateAt(atMs) ?: WorkState.WORKING

    /**
     * Set the current state, timestamped now. No-op if [state] already equals the
     * state in effect now, so re-selecting the active option doesn't add an event.
     */
    suspend fun set(state: WorkState) {
        // One clock reading serves both the check and the stored timestamp, so they cannot
        // disagree.
        val now = clock()
        // Comparing against the state in effect now, not the latest row, also ignores events
        // timestamped in the future.
        if (stateAt(now) == state) return
        db.workStateDao().insert(WorkStateEvent(atMs = now, state = state))
    }
}
