package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A single stop within a shift — Walmart pickup, delivery, break, errand, etc.
 *
 * [lat]/[lng] may be null when no location was captured.
 *
 * [note] is optional.
 */
@Serializable
@Entity(
    tableName = "stops",
    foreignKeys = [
        ForeignKey(
            entity = Shift::class,
            parentColumns = ["id"],
            childColumns = ["shiftId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("shiftId")]
)
/**
 * Deleting a shift deletes its stops through the cascade, and shiftId must name an existing shift
 * or the insert fails. An open stop has a null endedAtMs.
 */
data class Stop(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val shiftId: Long,
    val category: StopCategory,
    val startedAtMs: Long,
    val endedAtMs: Long? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val accuracyM: Float? = null,
    val address: String? = null,
    /**
     * Stops default to business.
     */
    val classification: TripClass = TripClass.BUSINESS,
    val note: String = "",
    val manual: Boolean = true
)
