package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Maps a list of trips → sum of business trip distances in meters. */
internal class BusinessDistanceFlatMapper {
    suspend fun invoke(
        collector: FlowCollector<Double>,
        trips: List<Trip>,
    ) {
        // Only BUSINESS trips count; an empty list or no business trips sums to 0.0, e.g. business
        // 1200.0 + 800.5 gives 2000.5.
        val businessMeters = trips
            .filter { it.classification == TripClass.BUSINESS }
            .sumOf { it.distanceM }
        // Emits exactly one value per trip list.
        collector.emitAll(flowOf(businessMeters))
    }
}
