/*
 * Room queries for the shifts table, as one-shot suspend reads and Flows that re-emit on table
 * changes, plus inserts, updates and a full wipe.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ShiftDao {
    /**
     * With several ACTIVE rows, the latest-started one wins; null when none.
     */
    @Query("SELECT * FROM shifts WHERE status = 'ACTIVE' ORDER BY startedAtMs DESC LIMIT 1")
    fun observeOpenShift(): Flow<Shift?>

    @Query("SELECT * FROM shifts WHERE status = 'ACTIVE' ORDER BY startedAtMs DESC LIMIT 1")
    suspend fun getOpenShift(): Shift?

    @Query("SELECT * FROM shifts WHERE status != 'ACTIVE' ORDER BY startedAtMs DESC LIMIT 1")
    suspend fun getLatestEnded(): Shift?

    @Query("SELECT * FROM shifts WHERE status != 'ACTIVE' ORDER BY startedAtMs DESC LIMIT 1")
    fun observeLatestEnded(): Flow<Shift?>

    @Query("SELECT * FROM shifts WHERE id = :id")
    suspend fun getById(id: Long): Shift?

    @Query("SELECT * FROM shifts ORDER BY startedAtMs DESC, id DESC")
    suspend fun getAll(): List<Shift>

    @Query("SELECT * FROM shifts ORDER BY startedAtMs DESC, id DESC")
    fun observeAll(): Flow<List<Shift>>

    @Insert
    suspend fun insert(shift: Shift): Long

    @Update
    suspend fun update(shift: Shift)

    /**
     * Rows keep their given ids, so a clashing id aborts the insert.
     */
    @Insert
    suspend fun insertAll(shifts: List<Shift>)

    @Query("DELETE FROM shifts")
    suspend fun deleteAll()
}
