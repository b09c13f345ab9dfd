/*
 * Room row and serializable record for a work shift: start time, optional end, status, pause
 * bookkeeping and notes.
 */
package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * Indexes back the status filters and startedAtMs ordering used by the DAO queries.
 */
@Serializable
@Entity(
    tableName = "shifts",
    indices = [Index("startedAtMs"), Index("endedAtMs"), Index("status")],
)
data class Shift(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val startedAtMs: Long,
    val endedAtMs: Long? = null,
    val status: ShiftStatus = ShiftStatus.ACTIVE,
    // накопленное время паузы (мс) до момента lastPauseAtMs; для текущей паузы прибавляется now-lastPauseAtMs
    val pausedAccumMs: Long = 0,
    val lastPauseAtMs: Long? = null,
    val notes: String = "",
)
