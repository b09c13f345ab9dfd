/*
 * Reads and writes Earning rows through the earning DAO. It offers flows of all rows, one shift's
 * rows or rows since local midnight, and a single save that handles both inserts and updates.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.MileageDatabase
import kotlinx.coroutines.flow.Flow

class EarningRepository(private val db: MileageDatabase) {

    fun observeAll(): Flow<List<Earning>> = db.earningDao().observeAll()

    fun observeForShift(shiftId: Long): Flow<List<Earning>> = db.earningDao().observeForShift(shiftId)

    /** Everything logged since the start of today (local). */
    fun observeSinceToday(): Flow<List<Earning>> =
        db.earningDao().observeSince(startOfTodayMs())

    suspend fun get(id: Long): Earning? = db.earningDao().getById(id)

    suspend fun save(earning: Earning): Long {
        // A blank platform throws IllegalArgumentException before any database work.
        require(earning.platform.isNotBlank()) { "Platform is required" }
        // An id of 0 marks a new row, so it is inserted and the DAO's generated id is returned.
        // Any other id is updated in place and returned unchanged.
        return if (earning.id == 0L) db.earningDao().insert(earning)
        else { db.earningDao().update(earning); earning.id }
    }

    suspend fun delete(id: Long) {
        db.earningDao().deleteById(id)
    }
}
