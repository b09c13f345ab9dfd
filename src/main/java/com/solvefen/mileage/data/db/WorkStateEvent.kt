package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Внутренний журнал рабочих состояний.
 */
@Serializable
@Entity(tableName = "work_state_events")
data class WorkStateEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val atMs: Long,
    val state: WorkState
)
