package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.FuelKind
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Vehicle
import kotlinx.coroutines.flow.Flow

/**
 * Manages the vehicle list and which vehicle is active.
 *
 * Adding a vehicle does NOT switch to it.
 */
class VehicleRepository(private val db: MileageDatabase) {

    fun observeAll(): Flow<List<Vehicle>> = db.vehicleDao().observeAll()

    suspend fun getActive(): Vehicle? = db.vehicleDao().getActive()

    /**
     * The currently active vehicle, creating an active default "My vehicle" if
     * none exists. Returns the active vehicle — never null.
     */
    suspend fun ensureActive(): Vehicle {
        // An existing active vehicle is returned as is, so repeated calls create at most one
        // default while one stays active.
        db.vehicleDao().getActive()?.let { return it }
        val id = db.vehicleDao().insert(Vehicle(name = "My vehicle", active = true))
        // The row is re-read by its new id so the returned vehicle carries the stored id and
        // defaults.
        return db.vehicleDao().getById(id)!!
    }

    /** Add a new vehicle. Does not switch to it. Returns the saved vehicle. */
    suspend fun add(
        name: String,
        detail: String = "",
        fuelKind: FuelKind = FuelKind.GASOLINE
    ): Vehicle {
        // The new vehicle keeps its default active flag, so the current active vehicle stays
        // unchanged.
        val id = db.vehicleDao().insert(
            Vehicle(name = name, detail = detail, fuelKind = fuelKind)
        )
        return db.vehicleDao().getById(id)!!
    }

    suspend fun setActive(id: Long) {
        db.vehicleDao().setActive(id)
    }

    /**
     * Delete a vehicle. If it was the active one, the first remaining vehicle (if any)
     * becomes active.
     */
    suspend fun delete(id: Long) {
        // Unknown ids return early; the row is read first because its active flag is lost once
        // deleted.
        val victim = db.vehicleDao().getById(id) ?: return
        db.vehicleDao().deleteById(id)
        if (victim.active) {
            // With no vehicles left nothing becomes active, and a later ensureActive creates the
            // default.
            db.vehicleDao().getAll().firstOrNull()?.let {
                db.vehicleDao().setActive(it.id)
            }
        }
    }
}
