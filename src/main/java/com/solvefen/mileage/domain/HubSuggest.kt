package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.tracking.haversineM

/**
 * Find places you've stopped at or near repeatedly that you haven't labeled as a work hub yet.
 * Stops are grouped by proximity; clusters with enough visits that aren't already near a hub
 * become suggestions, most visited first.
 */
object HubSuggest {

    fun suggest(
        points: List<StopPoint>,
        existing: List<WorkHub>,
        clusterRadiusM: Double = 150.0,
        minVisits: Int = 3,
    ): List<HubCandidate> {
        val clusters = mutableListOf<MutableList<StopPoint>>()
        for (p in points) {
            // First match wins, so the order of points decides cluster membership, and the
            // centroid moves as points are added.
            val cluster = clusters.firstOrNull { c ->
                val mLat = c.sumOf { it.lat } / c.size
                val mLng = c.sumOf { it.lng } / c.size
                haversineM(p.lat, p.lng, mLat, mLng) <= clusterRadiusM
            }
            if (cluster != null) cluster.add(p) else clusters.add(mutableListOf(p))
        }
        // Clusters with fewer than minVisits stops are discarded before centroids are computed.
        return clusters
            .filter { it.size >= minVisits }
            .map { c ->
                val lat = c.sumOf { it.lat } / c.size
                val lng = c.sumOf { it.lng } / c.size
                HubCandidate(lat, lng, c.size)
            }
            .filter { cand ->
                existing.none { h -> haversineM(cand.lat, cand.lng, h.lat, h.lng) <= maxOf(clusterRadiusM, h.radiusM) }
            }
            .sortedByDescending { it.visits }
    }
}
