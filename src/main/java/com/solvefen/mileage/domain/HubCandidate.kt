package com.solvefen.mileage.domain

/** A cluster of stops far enough from every existing hub to suggest as a new one. */
data class HubCandidate(val lat: Double, val lng: Double, val visits: Int)
