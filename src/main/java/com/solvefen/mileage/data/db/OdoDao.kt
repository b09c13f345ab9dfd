/*
 * Room DAO for the odometer table. It covers insert, update, fetch and delete of a single row by
 * id, plus whole-table reads newest first, either once or as a Flow that re-emits when the table
 * changes. It also reads one shift's readings oldest first, and supports bulk insert and a full
 * wipe.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface OdoDao {
    @Insert
    suspend fun insert(reading: OdometerReading): Long

    @Update
    suspend fun update(reading: OdometerReading)

    @Query("DELETE FROM odometer WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("SELECT * FROM odometer WHERE id = :id")
    suspend fun getById(id: Long): OdometerReading?

    @Query("SELECT * FROM odometer ORDER BY atMs DESC")
    fun observeAll(): Flow<List<OdometerReading>>

    @Query("SELECT * FROM odometer ORDER BY atMs DESC")
    suspend fun getAll(): List<OdometerReading>

    @Insert
    suspend fun insertAll(readings: List<OdometerReading>)

    /**
     * Readings with a null shiftId never match here.
     */
    @Query("SELECT * FROM odometer WHERE shiftId = :shiftId ORDER BY atMs ASC")
    suspend fun forShift(shiftId: Long): List<OdometerReading>

    @Query("DELETE FROM odometer")
    suspend fun deleteAll()
}
