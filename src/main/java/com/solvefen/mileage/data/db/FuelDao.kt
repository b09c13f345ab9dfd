/*
 * Room queries for fill-up rows: insert, update, delete and reads, with lists ordered by odometer,
 * descending for the live view and ascending for one-off reads.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FuelDao {
    @Insert suspend fun insert(entry: FuelEntry): Long
    /**
     * Matches by primary key; an entry with no stored row changes nothing.
     */
    @Update suspend fun update(entry: FuelEntry)
    /**
     * Ties at the same odometer have no guaranteed order.
     */
    @Query("SELECT * FROM fuel_entries ORDER BY odometer DESC") fun observeAll(): Flow<List<FuelEntry>>
    @Query("SELECT * FROM fuel_entries ORDER BY odometer ASC") suspend fun getAll(): List<FuelEntry>

    /** Fill-ups for one vehicle, ascending odometer. */
    @Query("SELECT * FROM fuel_entries WHERE vehicleId = :vehicleId ORDER BY odometer ASC")
    suspend fun forVehicleOrdered(vehicleId: Long): List<FuelEntry>
    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM fuel_entries WHERE id = :id") suspend fun getById(id: Long): FuelEntry?
    @Query("DELETE FROM fuel_entries WHERE id = :id") suspend fun deleteById(id: Long)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(entries: List<FuelEntry>)
    @Query("DELETE FROM fuel_entries") suspend fun deleteAll()
}
