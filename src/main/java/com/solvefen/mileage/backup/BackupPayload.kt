/*
 * Defines one serializable snapshot of the mileage and earnings data: an export time, a format
 * version and one list per stored record type, so kotlinx.serialization reads and writes the whole
 * backup as a single object. The shifts, trips, fixes and audits lists have no default, so input
 * without any of them fails to decode, while the other lists decode as empty.
 */
package com.solvefen.mileage.backup

import com.solvefen.mileage.data.db.DeliveryLink
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.FuelAudit
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkStateEvent

import kotlinx.serialization.Serializable

/**
 * Полный бэкап заработка и пробега.
 *
 * Коллекции, начиная со stops, имеют дефолт `emptyList()`, чтобы файлы
 * без соответствующих полей продолжали десериализоваться штатно — без
 * этих дефолтов kotlinx.serialization упал бы на отсутствующем
 * обязательном поле.
 */
@Serializable
data class BackupPayload(
    val version: Int = CURRENT_VERSION,
    val exportedAtMs: Long,
    val shifts: List<Shift>,
    val trips: List<Trip>,
    val fixes: List<LocationFix>,
    val audits: List<TripAudit>,
    val stops: List<Stop> = emptyList(),
    val earnings: List<Earning> = emptyList(),
    val vehicles: List<Vehicle> = emptyList(),
    val fuelEntries: List<FuelEntry> = emptyList(),
    val fuelAudits: List<FuelAudit> = emptyList(),
    val odometer: List<OdometerReading> = emptyList(),
    val expenses: List<VehicleExpense> = emptyList(),
    val hubs: List<WorkHub> = emptyList(),
    val workStates: List<WorkStateEvent> = emptyList(),
    val deliveryLinks: List<DeliveryLink> = emptyList(),
) {
    companion object {
        /**
         * The version field defaults to this value. A payload built without an explicit version is
         * stamped 5, and a decoded file lacking the field is also read as version 5.
         */
        const val CURRENT_VERSION = 5
    }
}
