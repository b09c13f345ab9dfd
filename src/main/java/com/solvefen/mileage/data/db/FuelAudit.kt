package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One entry in a fill-up's edit history, keyed to the [FuelEntry] by [fuelId].
 */
@Serializable
@Entity(tableName = "fuel_audit", indices = [Index("fuelId")])
data class FuelAudit(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fuelId: Long,
    val atMs: Long,
    val action: String,
    val detail: String,
)
