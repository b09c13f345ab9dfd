/*
 * Shared fixture for the backup tests. seedAllTables writes one ended shift whose rows reach every
 * table, feeding each insert's returned id into the rows that reference it. snapshot reads every
 * table back in a fixed order. Tests compare snapshots taken before and after an operation to show
 * whether any row changed, and the figures seeded here are the ones the CSV and PDF assertions
 * expect.
 */
package com.solvefen.mileage.backup

import com.solvefen.mileage.data.db.DeliveryLink
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.ExpenseCategory
import com.solvefen.mileage.data.db.FuelAudit
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.db.WorkStateEvent

/** 2026-03-02 09:00 UTC. */
const val T0 = 1_772_442_000_000L
/**
 * One minute in milliseconds. All seeded times are offsets from T0 in these units.
 */
private const val MIN = 60_000L

/**
 * One ended shift with a row in every table: a 10 mi business trip (notes with a comma and
 * quotes), a 5 mi personal one, $25.50 confirmed pay (+$2 pending), a $12.25 expense on the
 * vehicle "Civic, blue", a 90 s stop.
 */
suspend fun seedAllTables(db: MileageDatabase) {
    // Its id is the key that both trips, the stop, the earning, the odometer reading and the
    // expense point to. It spans two hours and is already ENDED, so the seed itself leaves no open
    // shift.
    val shiftId = db.shiftDao().insert(Shift(startedAtMs = T0, endedAtMs = T0 + 120 * MIN, status = ShiftStatus.ENDED))
    // 16,093.44 m is exactly 10 miles (10 × 1609.344). The notes hold a comma and double quotes
    // for the CSV quoting check, and the odometer runs from 1000 to 1010. The returned id is
    // reused by the fix, audit and delivery-link rows.
    val tripId = db.tripDao().insert(
        Trip(
            shiftId = shiftId, startedAtMs = T0 + MIN, endedAtMs = T0 + 60 * MIN, distanceM = 16_093.44,
            classification = TripClass.BUSINESS, notes = "Depot, north \"gate\"", odoStartMi = 1000.0, odoEndMi = 1010.0,
        )
    )
    // 8,046.72 m is exactly 5 miles. This trip's id is not kept, since nothing references it.
    db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = T0 + 60 * MIN, endedAtMs = T0 + 90 * MIN, distanceM = 8_046.72, classification = TripClass.PERSONAL))
    // The fix, with its tripId coming from the first trip, so this insert must follow that one.
    db.fixDao().insert(LocationFix(tripId = tripId, lat = 40.0, lng = -75.0, accuracyM = 5f, timeMs = T0 + MIN, accepted = true, deltaM = 0.0))
    db.auditDao().insert(TripAudit(tripId = tripId, atMs = T0 + 60 * MIN, action = "classify", detail = "BUSINESS"))
    // It ends 90,000 ms after it starts (30 and 31.5 minutes past T0), which the PDF shows as 2
    // min.
    db.stopDao().insert(Stop(shiftId = shiftId, category = StopCategory.DELIVERY, startedAtMs = T0 + 30 * MIN, endedAtMs = T0 + 30 * MIN + 90_000, note = "Apt 4"))
    // Confirmed pay is 20 + 5.5 = 25.50, with 2.00 held as pending tips. The id is needed for the
    // delivery link below.
    val earningId = db.earningDao().insert(Earning(shiftId = shiftId, platform = "Walmart Spark", basePay = 20.0, tips = 5.5, pendingTips = 2.0, dateMs = T0))
    // The name contains a comma so that the expense CSV has to quote it. Its id keys the fuel
    // entry, the odometer reading and the expense.
    val vehicleId = db.vehicleDao().insert(Vehicle(name = "Civic, blue", active = true))
    // The fuel entry's id is needed by the fuel audit row on the next line.
    val fuelId = db.fuelDao().insert(FuelEntry(vehicleId = vehicleId, atMs = T0, gallons = 10.0, totalPrice = 35.0))
    db.fuelAuditDao().insert(FuelAudit(fuelId = fuelId, atMs = T0, action = "add", detail = "10 gal"))
    // The vehicle and shift ids both come from the inserts above.
    db.odoDao().insert(OdometerReading(vehicleId = vehicleId, shiftId = shiftId, atMs = T0, valueMi = 1000.0, kind = OdoKind.SHIFT_START))
    db.expenseDao().insert(VehicleExpense(vehicleId = vehicleId, shiftId = shiftId, atMs = T0, category = ExpenseCategory.PARKING_TOLLS, amount = 12.25, merchant = "Garage"))
    db.hubDao().insert(WorkHub(name = "Store 12", lat = 40.0, lng = -75.0))
    db.workStateDao().insert(WorkStateEvent(atMs = T0, state = WorkState.WORKING))
    // Links the earning to the business trip, so it must come after both inserts.
    db.deliveryLinkDao().insert(DeliveryLink(earningId, tripId))
}

/** Every table's rows, in BackupPayload's order. */
suspend fun snapshot(db: MileageDatabase): List<List<Any>> = listOf(
    db.shiftDao().getAll(), db.tripDao().getAll(), db.fixDao().getAll(), db.auditDao().getAll(),
    db.stopDao().getAll(), db.earningDao().getAll(), db.vehicleDao().getAll(), db.fuelDao().getAll(),
    db.fuelAuditDao().getAll(), db.odoDao().getAll(), db.expenseDao().getAll(), db.hubDao().getAll(),
    db.workStateDao().getAll(), db.deliveryLinkDao().getAll(),
)
