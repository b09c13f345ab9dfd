package com.solvefen.mileage.backup

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.db.WorkStateEvent
import com.solvefen.mileage.data.repo.PlannerSettings

/** Data used to build a PDF report. */
data class PdfInput(
    val shifts: List<Shift>,
    val trips: List<Trip>,
    val earnings: List<Earning>,
    val expenses: List<VehicleExpense>,
    val stops: List<Stop>,
    val settings: PlannerSettings,
    val generatedAtMs: Long,
    val appVersion: String,
    val workStates: List<WorkStateEvent> = emptyList(),
)
