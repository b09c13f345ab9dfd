/*
 * Room data access for stops: flows that observe lists, one-off reads, inserts, updates and
 * deletes, plus lookup of a shift's stop that has not ended yet.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface StopDao {
    /**
     * Oldest first within one shift; the flow emits again whenever the stops table changes.
     */
    @Query("SELECT * FROM stops WHERE shiftId = :shiftId ORDER BY startedAtMs ASC")
    fun observeForShift(shiftId: Long): Flow<List<Stop>>

    /**
     * Newest first across all shifts.
     */
    @Query("SELECT * FROM stops ORDER BY startedAtMs DESC")
    fun observeAll(): Flow<List<Stop>>

    @Query("SELECT * FROM stops WHERE id = :id")
    suspend fun getById(id: Long): Stop?

    @Query("SELECT * FROM stops ORDER BY id ASC")
    suspend fun getAll(): List<Stop>

    /**
     * ABORT makes the insert fail on an id clash; returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(stop: Stop): Long

    /**
     * REPLACE overwrites rows with the same id, so inserting the same list twice does not
     * duplicate rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(stops: List<Stop>)

    @Update
    suspend fun update(stop: Stop)

    @Query("DELETE FROM stops WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM stops")
    suspend fun deleteAll()

    /** Returns the currently open (endedAtMs IS NULL) stop for a shift, if any. */
    @Query("SELECT * FROM stops WHERE shiftId = :shiftId AND endedAtMs IS NULL LIMIT 1")
    suspend fun getOpenForShift(shiftId: Long): Stop?

    @Query("SELECT * FROM stops WHERE shiftId = :shiftId AND endedAtMs IS NULL LIMIT 1")
    fun observeOpenForShift(shiftId: Long): Flow<Stop?>
}
