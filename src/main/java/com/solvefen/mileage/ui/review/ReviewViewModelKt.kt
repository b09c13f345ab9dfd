/*
 * Sums trip distances into review mileage buckets; delivery, return and reposition take only
 * business trips of that purpose, while commute, personal and review go by classification alone.
 * Buckets can overlap, so reviewed-business miles also appear in a purpose bucket. An empty list
 * gives all zeros.
 */
@file:JvmName("ReviewViewModelKt")

package com.solvefen.mileage.ui.review

import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripPurpose

/**
 * Shared business test, so any other class, including NEEDS_REVIEW, never reaches the purpose or
 * reviewed-business totals.
 */
private fun isBusiness(trip: Trip): Boolean =
    trip.classification == TripClass.BUSINESS

/** Pure bucketing for the review totals. */
fun summarizeBuckets(trips: List<Trip>): MileageBuckets = MileageBuckets(
    totalM = trips.sumOf { it.distanceM },
    deliveryM = trips.filter { isBusiness(it) && it.purpose == TripPurpose.DELIVERY }
        .sumOf { it.distanceM },
    returnM = trips.filter { isBusiness(it) && it.purpose == TripPurpose.RETURN_TO_STORE }
        .sumOf { it.distanceM },
    repositionM = trips.filter { isBusiness(it) && it.purpose == TripPurpose.REPOSITION }
        .sumOf { it.distanceM },
    commuteM = trips.filter { it.classification == TripClass.COMMUTE }.sumOf { it.distanceM },
    personalM = trips.filter { it.classification == TripClass.PERSONAL }.sumOf { it.distanceM },
    reviewM = trips.filter { it.classification == TripClass.NEEDS_REVIEW }.sumOf { it.distanceM },
    // Business miles on trips whose autoClassified flag is not true (false or null).
    reviewedBusinessM = trips.filter { isBusiness(it) && it.autoClassified != true }
        .sumOf { it.distanceM },
)
