/*
 * Room data-access interface for stored location fixes, which belong to trips, and trips in turn
 * belong to shifts through a join on the trips table. Most reads look only at accepted fixes and
 * sort by timeMs, then id, so fixes with the same timestamp still come back in a fixed order. The
 * shift-level queries return Flows that emit again when the tables they read change, while the
 * others are one-shot suspend calls.
 */
package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FixDao {
    /**
     * Returns the row id of the newly inserted fix.
     */
    @Insert
    suspend fun insert(fix: LocationFix): Long

    @Insert
    suspend fun insertAll(fixes: List<LocationFix>)

    @Query("SELECT COUNT(*) FROM location_fixes WHERE tripId = :tripId AND accepted = 1")
    suspend fun countAccepted(tripId: Long): Int

    /**
     * Returns null when the trip has no accepted fix.
     */
    @Query("SELECT * FROM location_fixes WHERE tripId = :tripId AND accepted = 1 ORDER BY timeMs ASC, id ASC LIMIT 1")
    suspend fun firstAccepted(tripId: Long): LocationFix?

    @Query("SELECT * FROM location_fixes WHERE tripId = :tripId AND accepted = 1 ORDER BY timeMs DESC, id DESC LIMIT 1")
    suspend fun lastAccepted(tripId: Long): LocationFix?

    /** Время последней ПРИНЯТОЙ точки смены. */
    @Query("""
        SELECT MAX(f.timeMs) FROM location_fixes f
        JOIN trips t ON f.tripId = t.id
        WHERE t.shiftId = :shiftId AND f.accepted = 1
    """)
    /**
     * Emits null while the shift has no accepted fix, because MAX over zero rows is NULL.
     */
    fun observeLastFixTimeForShift(shiftId: Long): Flow<Long?>

    /**
     * With no matching rows, SQLite still returns one row, where COUNT is 0 but both SUMs are
     * NULL.
     */
    @Query("""
        SELECT
            COUNT(*) AS fixCount,
            SUM(CASE WHEN accepted = 1 THEN 1 ELSE 0 END) AS acceptedCount,
            SUM(CASE WHEN segmentEligible = 1 THEN 1 ELSE 0 END) AS eligibleCount
        FROM location_fixes
        WHERE tripId = :tripId
    """)
    suspend fun statsForTrip(tripId: Long): TripFixStats?

    @Query("""
        SELECT
            COUNT(*) AS fixCount,
            SUM(CASE WHEN f.accepted = 1 THEN 1 ELSE 0 END) AS acceptedCount,
            SUM(CASE WHEN f.segmentEligible = 1 THEN 1 ELSE 0 END) AS eligibleCount
        FROM location_fixes f
        JOIN trips t ON f.tripId = t.id
        WHERE t.shiftId = :shiftId
    """)
    fun observeStatsForShift(shiftId: Long): Flow<TripFixStats?>

    /** Принятые точки рейса постранично. */
    @Query("SELECT * FROM location_fixes WHERE tripId = :tripId AND accepted = 1 ORDER BY timeMs ASC, id ASC LIMIT :limit OFFSET :offset")
    suspend fun pageForTrip(tripId: Long, limit: Int, offset: Int): List<LocationFix>

    /**
     * Within a trip this sorts only by timeMs, so fixes that share a timestamp have no fixed
     * order.
     */
    @Query("SELECT * FROM location_fixes ORDER BY tripId, timeMs")
    suspend fun getAll(): List<LocationFix>

    /** Переносит все фиксы одного рейса на другой. */
    @Query("UPDATE location_fixes SET tripId = :toTripId WHERE tripId = :fromTripId")
    suspend fun reassignTrip(fromTripId: Long, toTripId: Long)

    /**
     * Removes the fixes of every trip.
     */
    @Query("DELETE FROM location_fixes")
    suspend fun deleteAll()
}
