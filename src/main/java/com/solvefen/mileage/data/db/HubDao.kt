/*
 * Room queries for work hub rows: insert, update, lookup, delete and bulk replace, with only the
 * live list sorted by name.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface HubDao {
    @Insert suspend fun insert(hub: WorkHub): Long
    @Update suspend fun update(hub: WorkHub)
    @Query("SELECT * FROM work_hubs ORDER BY name") fun observeAll(): Flow<List<WorkHub>>
    /**
     * No ORDER BY, so row order is left to SQLite.
     */
    @Query("SELECT * FROM work_hubs") suspend fun getAll(): List<WorkHub>
    @Query("SELECT * FROM work_hubs WHERE id = :id") suspend fun getById(id: Long): WorkHub?
    @Query("DELETE FROM work_hubs WHERE id = :id") suspend fun deleteById(id: Long)
    /**
     * Rows with existing ids are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(hubs: List<WorkHub>)
    @Query("DELETE FROM work_hubs") suspend fun deleteAll()
}
