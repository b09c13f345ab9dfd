package com.solvefen.mileage.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One delivery app's earnings entry. [dateMs] is the service date (which day the
 * money is counted toward); [loggedAtMs] is the instant the row was saved.
 *
 * [tips] and [pendingTips] are separate fields so they can be tracked independently.
 */
@Serializable
@Entity(tableName = "earnings")
data class Earning(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Shift this earning was logged under — null for manual entries. */
    val shiftId: Long? = null,
    /** Platform key. */
    val platform: String,
    val basePay: Double = 0.0,
    /** Tips, tracked separately from [pendingTips]. */
    val tips: Double = 0.0,
    /** Pending tips, tracked separately from [tips]. */
    val pendingTips: Double = 0.0,
    val incentives: Double = 0.0,
    val bonuses: Double = 0.0,
    val extra: Double = 0.0,
    val adjustments: Double = 0.0,
    /** Service date in milliseconds. */
    val dateMs: Long,
    val note: String = "",
    /** Offered total, if known. */
    val offeredTotal: Double? = null,
    /** Wall-clock instant the row was saved; 0 means no time recorded. */
    val loggedAtMs: Long = 0L,
)
