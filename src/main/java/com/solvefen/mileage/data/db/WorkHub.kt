package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A saved work location with a geofence around it.
 */
@Serializable
@Entity(
    tableName = "work_hubs",
    indices = [Index("status")],
)
/**
 * Room row in work_hubs, indexed by status. Leaving id at 0 lets Room assign the key on insert.
 */
data class WorkHub(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val lat: Double,
    val lng: Double,
    /** Geofence radius in meters. */
    val radiusM: Double = 150.0,
    val kind: HubKind = HubKind.STORE,
    val status: HubStatus = HubStatus.CONFIRMED,
    val visitCount: Int = 0,
    val createdAtMs: Long = 0,
)
