/*
 * Room DAO over work_state_events: Flows re-emit the oldest-first history or the newest event
 * whenever the table changes, and suspend calls look up, insert or clear rows.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WorkStateDao {
    /**
     * Oldest first. Events sharing an atMs have no guaranteed relative order.
     */
    @Query("SELECT * FROM work_state_events ORDER BY atMs ASC")
    fun observeAll(): Flow<List<WorkStateEvent>>

    /** Most recent event. */
    @Query("SELECT * FROM work_state_events ORDER BY atMs DESC LIMIT 1")
    fun observeLatest(): Flow<WorkStateEvent?>

    /**
     * The default ABORT strategy throws on a duplicate primary key; the returned value is the new
     * rowid.
     */
    @Insert
    suspend fun insert(event: WorkStateEvent): Long

    /**
     * REPLACE overwrites rows whose keys already exist, so inserting the same list again leaves
     * one copy of each.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<WorkStateEvent>)

    /** The state in force at [atMs]. */
    @Query("SELECT state FROM work_state_events WHERE atMs <= :atMs ORDER BY atMs DESC LIMIT 1")
    suspend fun stateAt(atMs: Long): WorkState?

    @Query("SELECT * FROM work_state_events ORDER BY atMs ASC")
    suspend fun getAll(): List<WorkStateEvent>

    /**
     * Removes every event, so stateAt then returns null for any time.
     */
    @Query("DELETE FROM work_state_events")
    suspend fun deleteAll()
}
