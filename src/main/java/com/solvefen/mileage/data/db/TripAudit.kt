package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/** One change to a trip (table `audit`): what was done and when. */
@Serializable
data class TripAudit(
    val id: Long = 0,
    val tripId: Long,
    val atMs: Long,
    val action: String,
    val detail: String,
)
