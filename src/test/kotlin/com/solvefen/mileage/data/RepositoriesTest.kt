/*
 * Tests the repositories on the real Room database with a clock the test controls. Each test sets
 * now before a call, so stored times and pause totals can be checked to the millisecond. The tests
 * cover the shift lifecycle and the trip it opens, GPS fix recording, classification, merging and
 * deleting with their audit rows, stop handling, earning totals and fuel audit rows. Several steps
 * assert that an illegal call fails, using runCatching.
 */
package com.solvefen.mileage.data

import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripFixStats
import com.solvefen.mileage.data.db.TripPurpose
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.domain.ClassifyResult
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RepositoriesTest {
    /**
     * A field initialiser, so it runs for each test instance; JUnit creates one per test method,
     * and every test starts from empty tables.
     */
    private val db = freshDatabase()
    private var now = 1_000L
    /**
     * The lambda reads now at every call. Assigning now therefore moves time for every repository
     * built with this clock.
     */
    private val clock = { now }
    private val shifts = ShiftRepository(ApplicationProvider.getApplicationContext(), db, clock)
    private val trips = TripRepository(db, clock)

    /**
     * The trip's audit rows as action and detail pairs, taken from the first value the flow emits.
     */
    private suspend fun auditOf(tripId: Long) = trips.observeAudit(tripId).first().map { it.action to it.detail }

    @Test
    fun shiftStartPauseResumeEnd() = runBlocking {
        // Starting a shift also opens a trip for it, audited as CREATED.
        val started = shifts.startShift()
        val trip = db.tripDao().getOpenTripForShift(started.id)!!
        assertEquals(listOf("CREATED" to "Trip started with shift"), auditOf(trip.id))
        assertEquals(started.id, shifts.openShiftIdHint())
        assertTrue(runCatching { shifts.startShift() }.isFailure) // one open shift at a time

        now = 2_000L
        // Pausing at 2,000 keeps the shift open but changes its status. A second pause while
        // already paused fails.
        assertEquals(ShiftStatus.PAUSED, shifts.pauseShift().status)
        assertEquals(started.id, shifts.getOpenShift()?.id) // a paused shift is still the open one
        assertTrue(runCatching { shifts.pauseShift() }.isFailure)
        now = 5_000L
        // Resumed at 5,000, so the pause from 2,000 to 5,000 banks 3,000 ms into pausedAccumMs.
        val resumed = shifts.resumeShift()
        assertEquals(ShiftStatus.ACTIVE to 3_000L, resumed.status to resumed.pausedAccumMs)

        now = 9_000L
        shifts.pauseShift()
        now = 10_000L
        // The second pause runs from 9,000 to 10,000, and ending banks it as well: 3,000 + 1,000 =
        // 4,000.
        val ended = shifts.endShift() // ending from a pause banks the open pause too
        assertEquals(Triple(ShiftStatus.ENDED, 10_000L, 4_000L), Triple(ended.status, ended.endedAtMs, ended.pausedAccumMs))
        assertNull(shifts.getOpenShift())
        assertEquals(ended.id, shifts.getLatestEnded()?.id)
        // The shift's open trip is closed at the shift's end time, and this is audited as an
        // EDITED row.
        assertEquals(10_000L, db.tripDao().getById(trip.id)!!.endedAtMs)
        assertEquals("EDITED" to "Trip closed with shift", auditOf(trip.id).last())
        // With no open shift the hint is -1.
        assertEquals(-1L, shifts.openShiftIdHint())
        assertTrue(runCatching { shifts.resumeShift() }.isFailure)
    }

    @Test
    fun recordFixCreditsDistanceAndMarksGaps() = runBlocking {
        // Uses the trip that startShift opened, so it already has a CREATED audit row.
        val tripId = db.tripDao().getOpenTripForShift(shifts.startShift().id)!!.id
        fun fix(t: Long, accepted: Boolean, deltaM: Double, gap: Boolean = false) = LocationFix(
            tripId = tripId, lat = 40.0, lng = -75.0, accuracyM = 5f, timeMs = t, accepted = accepted,
            rejectReason = if (accepted) null else "POOR_ACCURACY", deltaM = deltaM, gapBefore = gap,
        )
        // Distance builds from the delta passed with each accepted fix: 0 + 120.5.
        trips.recordFix(fix(1, true, 0.0), 0.0, false)
        trips.recordFix(fix(2, true, 120.5), 120.5, false)
        assertEquals(120.5 to false, db.tripDao().getById(tripId)!!.let { it.distanceM to it.hasGap })
        // A rejected fix with a zero delta adds no distance.
        trips.recordFix(fix(3, false, 0.0), 0.0, false)
        // Passing true for the gap argument sets hasGap on the trip, and distance stays at 120.5.
        trips.recordFix(fix(4, true, 0.0, gap = true), 0.0, true)
        assertEquals(120.5 to true, db.tripDao().getById(tripId)!!.let { it.distanceM to it.hasGap })
        // Of the four fixes, three were accepted, one was rejected and one was marked as a gap.
        assertEquals(TripFixStats(acceptedCount = 3, rejectedCount = 1, gapCount = 1), trips.fixStats(tripId))
        assertEquals(40.0, trips.endpoints(tripId).first!!.lat, 0.0)
        assertEquals(listOf("CREATED"), auditOf(tripId).map { it.first }) // capture path is not audited
    }

    @Test
    fun classifyConfirmMergeDeleteAreAudited() = runBlocking {
        val shiftId = shifts.startShift().id
        val a = db.tripDao().getOpenTripForShift(shiftId)!!.id
        // A second trip in the same shift: 1609.344 m is exactly one mile, and it already has a
        // gap.
        val b = db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = 2_000L, endedAtMs = 3_000L, distanceM = 1609.344, notes = "late", hasGap = true))
        // Trip a now ends at 1,500 with 100 m, before b starts at 2,000, which makes a the earlier
        // neighbour.
        db.tripDao().update(db.tripDao().getById(a)!!.copy(endedAtMs = 1_500L, distanceM = 100.0, notes = "early"))

        trips.classify(a, TripClass.PERSONAL)
        // Reclassifying to the same class writes no second CLASSIFIED row, as the audit check
        // below shows.
        trips.classify(a, TripClass.PERSONAL) // unchanged driver class: no second row
        // Trip a was classified by the driver, so a suggestion does not change its class.
        trips.applySuggestion(a, ClassifyResult(TripClass.BUSINESS, TripPurpose.DELIVERY, "x"))
        assertEquals(TripClass.PERSONAL, db.tripDao().getById(a)!!.classification) // driver's choice stands
        // Trip b was never classified by the driver, so the suggestion applies and marks it
        // autoClassified.
        trips.applySuggestion(b, ClassifyResult(TripClass.BUSINESS, TripPurpose.DELIVERY, "from store"))
        assertEquals(true, db.tripDao().getById(b)!!.autoClassified)
        trips.confirmClassification(b)
        // Confirming a second time writes nothing, so b has exactly two audit rows.
        trips.confirmClassification(b) // already confirmed: no-op
        assertEquals(false, db.tripDao().getById(b)!!.autoClassified)
        assertEquals(listOf("CREATED", "CLASSIFIED"), auditOf(a).map { it.first })
        assertEquals(listOf("auto: NEEDS_REVIEW -> BUSINESS (from store)", "auto BUSINESS confirmed by driver"), auditOf(b).map { it.second })
        // An odometer end below its start (10 then 9) is rejected.
        assertTrue(runCatching { trips.setOdometer(a, 10.0, 9.0) }.isFailure)

        // Gives b one accepted fix, so the test can check that fixes move to the surviving trip.
        db.fixDao().insert(LocationFix(tripId = b, lat = 1.0, lng = 1.0, accuracyM = 5f, timeMs = 2_500L, accepted = true, deltaM = 0.0))
        // Distances add: 100 + 1609.344 = 1709.344. The span runs from a's start at 1,000 to b's
        // end at 3,000, hasGap is carried over from b, and the notes are joined as "early | late".
        val merged = trips.mergeIntoNeighbor(b) // the earlier trip survives
        assertEquals(a, merged.id)
        assertEquals(listOf(1709.344, 1_000L, 3_000L, true, "early | late"),
            listOf(merged.distanceM, merged.startedAtMs, merged.endedAtMs, merged.hasGap, merged.notes))
        assertNull(db.tripDao().getById(b))
        assertEquals(1, trips.fixStats(a)!!.acceptedCount)
        // The detail reports the absorbed mile to three decimals.
        assertEquals("MERGED" to "Absorbed trip $b (+1.000 mi)", auditOf(a).last())
        assertTrue(runCatching { trips.mergeIntoNeighbor(a) }.isFailure) // nothing left to merge with

        trips.deleteTrip(a)
        assertNull(trips.getTrip(a))
        // After the merge and the delete, no audit row remains for either trip.
        assertEquals(emptyList<Any>(), db.auditDao().getAll()) // audit rows go with the trip
    }

    @Test
    fun stopsStartAndEnd() = runBlocking {
        val stops = StopRepository(db, clock)
        val shiftId = shifts.startShift().id
        // Opens a manual stop at 1,000. This category yields BUSINESS, as the check below shows.
        val pickup = stops.startStop(shiftId, StopCategory.WALMART_PICKUP, lat = 1.0, lng = 2.0)
        now = 2_000L
        // Starting a second stop at 2,000 ends the pickup at that moment. The errand category
        // yields PERSONAL.
        val errand = stops.startStop(shiftId, StopCategory.ERRAND) // closes the open one
        assertEquals(2_000L, db.stopDao().getById(pickup.id)!!.endedAtMs)
        assertEquals(TripClass.BUSINESS to TripClass.PERSONAL, pickup.classification to errand.classification)
        // An inferred stop returns null while a manual stop is open.
        assertNull(stops.startInferredStop(shiftId, 2_500L, null, null, null)) // never preempts
        // Ending an inferred stop by a manual stop's id returns null and leaves the stop open.
        assertNull(stops.endInferredStop(errand.id, 2_600L)) // nor closes a manual stop
        now = 3_000L
        assertEquals(3_000L, stops.endStop(errand.id).endedAtMs)
        now = 4_000L
        // Ending again at 4,000 keeps the first end time of 3,000.
        assertEquals(3_000L, stops.endStop(errand.id).endedAtMs) // a second end keeps the first
        val auto = stops.startInferredStop(shiftId, 5_000L, null, null, null)!!
        // Once no manual stop is open, an inferred stop can start. Ending it returns the given end
        // time, 6,000.
        assertEquals(6_000L, stops.endInferredStop(auto.id, 6_000L))
        assertNull(stops.openNow(shiftId))
    }

    @Test
    fun earningsTotals() = runBlocking {
        val earnings = EarningRepository(db)
        val e = Earning(platform = "Spark", basePay = 10.0, tips = 4.5, pendingTips = 3.0, incentives = 1.0,
            bonuses = 2.0, extra = 0.5, adjustments = -1.0, dateMs = 1L)
        val id = earnings.save(e)
        // Saving a row that already has an id updates it and returns the same id.
        assertEquals(id, earnings.save(earnings.get(id)!!.copy(tips = 5.5))) // update keeps the id
        val saved = earnings.get(id)!!
        assertEquals(18.0, saved.confirmedTotal(), 1e-9) // pending tips are not confirmed
        assertEquals(18.0, listOf(saved).sumOf(::confirmedTotal), 1e-9)
        // A blank platform is rejected.
        assertTrue(runCatching { earnings.save(e.copy(platform = " ")) }.isFailure)
        // The update and the rejected save add no rows, so exactly one remains.
        assertEquals(1, earnings.observeAll().first().size)
    }

    @Test
    fun fuelSaveAndEditWriteAuditRows() = runBlocking {
        val fuel = FuelRepository(db, clock)
        val vehicleId = db.vehicleDao().insert(Vehicle(name = "Car"))
        val saved = fuel.save(FuelEntry(vehicleId = vehicleId, atMs = 1L, gallons = 10.0, totalPrice = 40.0, merchant = "Shell"))
        now = 2_000L
        fuel.update(saved.copy(totalPrice = 41.0), "total 40.0 -> 41.0")
        assertEquals(
            listOf(Triple("CREATED", "total=40.0 gal=10.0 at Shell", 1_000L), Triple("EDITED", "total 40.0 -> 41.0", 2_000L)),
            fuel.observeAudit(saved.id).first().map { Triple(it.action, it.detail, it.atMs) },
        )
        // The vehicle's list returns the edited total.
        assertEquals(41.0, fuel.forVehicleOrdered(vehicleId).single().totalPrice)
    }
}
