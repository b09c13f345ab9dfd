/*
 * Room data access for the earnings table, where the observe methods return Flows that emit again
 * whenever the table changes and the suspend methods read or write once.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface EarningDao {
    /**
     * Rows with the same dateMs have no set order here, unlike observeForShift, which breaks ties
     * by id.
     */
    @Query("SELECT * FROM earnings ORDER BY dateMs DESC")
    fun observeAll(): Flow<List<Earning>>

    /** Live stream of earnings tagged with the given shift id, newest-first. */
    @Query("SELECT * FROM earnings WHERE shiftId = :shiftId ORDER BY dateMs DESC, id DESC")
    fun observeForShift(shiftId: Long): Flow<List<Earning>>

    /** One-shot fetch of everything (snapshot). */
    @Query("SELECT * FROM earnings ORDER BY dateMs DESC")
    suspend fun getAll(): List<Earning>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM earnings WHERE id = :id")
    suspend fun getById(id: Long): Earning?

    @Query("SELECT * FROM earnings WHERE dateMs >= :fromMs ORDER BY dateMs DESC")
    fun observeSince(fromMs: Long): Flow<List<Earning>>

    /**
     * Returns the generated row id, because an id of 0 lets autoGenerate assign one.
     */
    @Insert
    suspend fun insert(earning: Earning): Long

    /**
     * Finds the row to change by its primary key id.
     */
    @Update
    suspend fun update(earning: Earning)

    @Insert
    suspend fun insertAll(earnings: List<Earning>)

    @Query("DELETE FROM earnings WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM earnings")
    suspend fun deleteAll()
}
