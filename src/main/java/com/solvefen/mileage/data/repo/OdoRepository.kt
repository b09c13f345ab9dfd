/*
 * Gives callers access to odometer readings through the database's DAO: a live Flow of all
 * readings, the readings for one shift, or a shift's start/end pair. It keeps no state of its own.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import kotlinx.coroutines.flow.Flow

/** Odometer readings repository. */
class OdoRepository(private val db: MileageDatabase) {

    fun observeAll(): Flow<List<OdometerReading>> = db.odoDao().observeAll()

    suspend fun save(reading: OdometerReading): OdometerReading {
        val id = db.odoDao().insert(reading)
        // Re-reads the row by the id the insert returned, so the caller gets the stored copy; the
        // !! throws if no row is found.
        return db.odoDao().getById(id)!!
    }

    suspend fun update(reading: OdometerReading) {
        db.odoDao().update(reading)
    }

    suspend fun delete(id: Long) {
        db.odoDao().deleteById(id)
    }

    suspend fun forShift(shiftId: Long): List<OdometerReading> = db.odoDao().forShift(shiftId)

    /** Earliest shift-start and latest shift-end reading for a shift, if recorded. */
    suspend fun shiftPair(shiftId: Long): Pair<OdometerReading?, OdometerReading?> {
        val all = forShift(shiftId)
        // Starts at 900 and 1000 and ends at 1500 and 1800 give the 900 start and the 1800 end; a
        // side is null when that kind is absent.
        return all.filter { it.kind == OdoKind.SHIFT_START }.minByOrNull { it.atMs } to
                all.filter { it.kind == OdoKind.SHIFT_END }.maxByOrNull { it.atMs }
    }
}
