/*
 * Declares the reads and writes for the vehicle_expenses table. Suspend calls read or change rows
 * once, while the two Flow-returning queries emit a fresh list whenever the table changes. The
 * full list from observeAll is newest first, but every other list is oldest first by atMs.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(expense: VehicleExpense): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(expenses: List<VehicleExpense>)

    @Update
    suspend fun update(expense: VehicleExpense)

    @Query("SELECT * FROM vehicle_expenses WHERE id = :id")
    suspend fun getById(id: Long): VehicleExpense?

    @Query("SELECT * FROM vehicle_expenses ORDER BY atMs DESC")
    fun observeAll(): Flow<List<VehicleExpense>>

    /**
     * Rows whose shiftId is NULL never match here, because SQL equality with NULL is never true.
     */
    @Query("SELECT * FROM vehicle_expenses WHERE shiftId = :shiftId ORDER BY atMs ASC")
    suspend fun forShift(shiftId: Long): List<VehicleExpense>

    @Query("SELECT * FROM vehicle_expenses WHERE shiftId = :shiftId ORDER BY atMs ASC")
    fun observeForShift(shiftId: Long): Flow<List<VehicleExpense>>

    @Query("SELECT * FROM vehicle_expenses ORDER BY atMs ASC")
    suspend fun getAll(): List<VehicleExpense>

    @Query("DELETE FROM vehicle_expenses WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM vehicle_expenses")
    suspend fun deleteAll()
}
