/*
 * Holds a trip's nullable start and end endpoints together with work state, home-office flag and
 * hub list.
 */
package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkState

data class ClassifyInput(
    val start: TripEndpoint?,
    val end: TripEndpoint?,
    val state: WorkState,
    val homeOfficeQualified: Boolean,
    val hubs: List<WorkHub>,
)
