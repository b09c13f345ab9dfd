/*
 * Pairs a trip class and purpose with a reason string; hubsUsed holds Long values and is empty
 * unless given.
 */
package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripPurpose

data class ClassifyResult(
    val classification: TripClass,
    val purpose: TripPurpose,
    val reason: String,
    val hubsUsed: List<Long> = emptyList(),
)
