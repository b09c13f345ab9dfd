/*
 * Room access to the join table between earnings and trips: single and bulk link writes, lookup of
 * an earning's trips, observing all links, and clearing links for one earning or for the whole
 * table.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DeliveryLinkDao {
    /**
     * The key is both ids together, so inserting a pair that already exists just rewrites the same
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(link: DeliveryLink)

    @Query("DELETE FROM delivery_links WHERE earningId = :earningId")
    suspend fun deleteForEarning(earningId: Long)

    @Query("SELECT * FROM delivery_links")
    fun observeAll(): Flow<List<DeliveryLink>>

    /**
     * Returns an empty list when the earning has no links; the composite key keeps each trip id
     * unique in the result.
     */
    @Query("SELECT tripId FROM delivery_links WHERE earningId = :earningId")
    suspend fun tripIdsForEarning(earningId: Long): List<Long>

    // The whole join table.
    @Query("SELECT * FROM delivery_links")
    suspend fun getAll(): List<DeliveryLink>

    // The distinct set of trip ids that have any delivery link.
    @Query("SELECT DISTINCT tripId FROM delivery_links")
    suspend fun allTripIds(): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(links: List<DeliveryLink>)

    // Clears the whole join table.
    @Query("DELETE FROM delivery_links")
    suspend fun deleteAll()
}
