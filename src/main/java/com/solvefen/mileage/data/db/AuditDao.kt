/*
 * Room data access for audit entries: the history of one trip observed in time order, plus
 * reading, bulk writing and clearing the whole table.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AuditDao {
    /**
     * Returns the new row id; an entry whose id already exists aborts instead of replacing that
     * row.
     */
    @Insert
    suspend fun insert(entry: TripAudit): Long

    @Query("SELECT * FROM audit WHERE tripId = :tripId ORDER BY atMs ASC")
    fun observeForTrip(tripId: Long): Flow<List<TripAudit>>

    // --- Full-table export / restore support ---
    @Query("SELECT * FROM audit ORDER BY atMs ASC")
    suspend fun getAll(): List<TripAudit>

    // Replace semantics: rows keep their original ids.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<TripAudit>)

    @Query("DELETE FROM audit")
    suspend fun deleteAll()
}
