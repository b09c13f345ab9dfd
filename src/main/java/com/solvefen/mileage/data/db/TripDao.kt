package com.solvefen.mileage.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TripDao {
    @Insert
    suspend fun insert(trip: Trip): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(trips: List<Trip>)

    @Update
    suspend fun update(trip: Trip)

    @Query("SELECT * FROM trips WHERE id = :id")
    suspend fun getById(id: Long): Trip?

    @Query("SELECT * FROM trips WHERE id = :id")
    fun observeById(id: Long): Flow<Trip?>

    @Query("SELECT * FROM trips WHERE shiftId = :shiftId ORDER BY startedAtMs ASC")
    fun observeForShift(shiftId: Long): Flow<List<Trip>>

    @Query("SELECT * FROM trips WHERE shiftId = :shiftId AND endedAtMs IS NULL ORDER BY startedAtMs DESC LIMIT 1")
    suspend fun getOpenTripForShift(shiftId: Long): Trip?

    @Query("SELECT * FROM trips ORDER BY startedAtMs DESC")
    fun observeAll(): Flow<List<Trip>>

    @Query("SELECT * FROM trips WHERE (:query = '' OR notes LIKE '%' || :query || '%') AND (:classFilter IS NULL OR classification = :classFilter) ORDER BY startedAtMs DESC")
    fun search(query: String, classFilter: TripClass?): Flow<List<Trip>>

    @Query("SELECT * FROM trips ORDER BY startedAtMs ASC")
    suspend fun getAll(): List<Trip>

    @Query("SELECT COALESCE(SUM(distanceM), 0) FROM trips WHERE shiftId = :shiftId")
    fun observeShiftDistanceM(shiftId: Long): Flow<Double>

    @Query("DELETE FROM trips WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM trips")
    suspend fun deleteAll()
}
