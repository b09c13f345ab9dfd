package com.solvefen.mileage.tracking

import android.location.Location
import kotlinx.coroutines.sync.withLock

/** Handles a batch of location fixes while holding the service's mutex. */
internal suspend fun TrackingService.lockAndHandleLocations(fixes: List<Location>) {
    // Holding the mutex means batches are handled one at a time and never interleave their updates
    // to shared state.
    mutex.withLock { handleLocations(fixes) }
}
