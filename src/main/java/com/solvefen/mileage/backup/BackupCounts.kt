package com.solvefen.mileage.backup

/** Row counts per table, as exported, restored or currently held. */
data class BackupCounts(
    val shifts: Int,
    val trips: Int,
    val fixes: Int,
    val audits: Int,
    val stops: Int,
    val earnings: Int,
    val vehicles: Int,
    val fuelEntries: Int,
    val odometer: Int,
    val expenses: Int,
    val hubs: Int,
    val workStates: Int,
    val deliveryLinks: Int,
)
