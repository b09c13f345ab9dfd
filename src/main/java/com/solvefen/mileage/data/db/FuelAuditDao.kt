/*
 * Declares the Room queries for fill-up audit history: single and bulk inserts, a live list for
 * one fill-up ordered oldest first, a full dump and a wipe of every row.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FuelAuditDao {
    @Insert suspend fun insert(entry: FuelAudit): Long
    /**
     * REPLACE lets rows whose ids already exist overwrite them instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(entries: List<FuelAudit>)

    /** All revisions for one fill-up, oldest first. */
    @Query("SELECT * FROM fuel_audit WHERE fuelId = :fuelId ORDER BY atMs ASC")
    fun observeForFuel(fuelId: Long): Flow<List<FuelAudit>>

    @Query("SELECT * FROM fuel_audit ORDER BY atMs ASC") suspend fun getAll(): List<FuelAudit>
    @Query("DELETE FROM fuel_audit") suspend fun deleteAll()
}
