/*
 * Wraps the hub DAO of MileageDatabase to read, save, dismiss and delete WorkHub rows. Reads
 * either stream all rows as a Flow or fetch a one-off list, and the confirmed and home lookups
 * filter those rows in memory by status and kind. saveHub deletes every existing home row before
 * inserting a new home, then reads the inserted row back by its returned id. Dismissed candidates
 * are stored as STORE rows with DISMISSED status, so they show up in observeAll but not in the
 * confirmed views.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.WorkHub
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Work-hub CRUD backed by the local database.
 */
class HubRepository(private val db: MileageDatabase) {

    /**
     * Emits every row, dismissed candidates included.
     */
    fun observeAll(): Flow<List<WorkHub>> = db.hubDao().observeAll()

    fun observeConfirmed(): Flow<List<WorkHub>> =
        db.hubDao().observeAll().map { list -> list.filter { it.status == HubStatus.CONFIRMED } }

    suspend fun confirmed(): List<WorkHub> =
        db.hubDao().getAll().filter { it.status == HubStatus.CONFIRMED }

    /**
     * Returns the first confirmed home in the order getAll gives, or null if there is none.
     */
    suspend fun home(): WorkHub? =
        db.hubDao().getAll().firstOrNull { it.kind == HubKind.HOME && it.status == HubStatus.CONFIRMED }

    /** Save a confirmed hub and return the stored row. */
    suspend fun saveHub(
        name: String,
        lat: Double,
        lng: Double,
        kind: HubKind = HubKind.STORE,
        radiusM: Double = 150.0,
    ): WorkHub {
        // Home is unique; replace any existing home.
        if (kind == HubKind.HOME) {
            // Removes home rows of any status, so the new home replaces earlier ones.
            db.hubDao().getAll().filter { it.kind == HubKind.HOME }.forEach { db.hubDao().deleteById(it.id) }
        }
        val now = System.currentTimeMillis()
        val hub = WorkHub(
            name = name.ifBlank { if (kind == HubKind.HOME) "Home" else "Work" },
            lat = lat,
            lng = lng,
            radiusM = radiusM.coerceIn(50.0, 2000.0),
            kind = kind,
            status = HubStatus.CONFIRMED,
            createdAtMs = now,
        )
        val id = db.hubDao().insert(hub)
        // The non-null assertion throws if the id returned by insert finds no row.
        return db.hubDao().getById(id)!!
    }

    /** Store a dismissed candidate location. */
    suspend fun dismissCandidate(lat: Double, lng: Double) {
        db.hubDao().insert(
            WorkHub(
                name = "Dismissed",
                lat = lat,
                lng = lng,
                kind = HubKind.STORE,
                status = HubStatus.DISMISSED,
                createdAtMs = System.currentTimeMillis(),
            )
        )
    }

    suspend fun clearHome() {
        db.hubDao().getAll().filter { it.kind == HubKind.HOME }.forEach { db.hubDao().deleteById(it.id) }
    }

    suspend fun delete(id: Long) {
        db.hubDao().deleteById(id)
    }

    suspend fun getById(id: Long): WorkHub? = db.hubDao().getById(id)

    suspend fun bumpVisit(id: Long) {
        // An unknown id leaves the table unchanged.
        val hub = db.hubDao().getById(id) ?: return
        // Writes back the whole row with visitCount raised by one.
        db.hubDao().update(hub.copy(visitCount = hub.visitCount + 1))
    }
}
