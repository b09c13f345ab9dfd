/*
 * Room data access for the vehicles table. Suspend calls read or write once, while observeAll
 * emits a new list each time the table changes.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface VehicleDao {
    /**
     * Returns the row id that Room assigned.
     */
    @Insert
    suspend fun insert(vehicle: Vehicle): Long

    @Insert
    suspend fun insertAll(vehicles: List<Vehicle>)

    @Update
    suspend fun update(vehicle: Vehicle)

    @Query("DELETE FROM vehicles")
    suspend fun deleteAll()

    @Query("DELETE FROM vehicles WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * The active vehicle sorts first (1 before 0), then the rest by ascending id.
     */
    @Query("SELECT * FROM vehicles ORDER BY active DESC, id ASC")
    fun observeAll(): Flow<List<Vehicle>>

    @Query("SELECT * FROM vehicles ORDER BY active DESC, id ASC")
    suspend fun getAll(): List<Vehicle>

    /**
     * Returns null when no row is active, and only one row when several are.
     */
    @Query("SELECT * FROM vehicles WHERE active = 1 LIMIT 1")
    suspend fun getActive(): Vehicle?

    @Query("SELECT * FROM vehicles WHERE id = :id")
    suspend fun getById(id: Long): Vehicle?

    // Marks the given vehicle as the only active one
    @Query("UPDATE vehicles SET active = CASE WHEN id = :id THEN 1 ELSE 0 END")
    suspend fun setActive(id: Long)
}
