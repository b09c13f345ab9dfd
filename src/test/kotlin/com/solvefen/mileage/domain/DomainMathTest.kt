/*
 * Checks the domain calculators on hand-built values, with no database. The tests cover trip
 * classification against confirmed hubs, hub suggestions from clustered stops, MPG between full
 * fills, cost per mile between odometer anchors, and the deduction at each trip date's rate. They
 * also cover profit and tax reserve, earning checks, worked hours, and the wrap-up and
 * end-odometer prompts. Each expected figure below can be traced from the inputs in the same test.
 */
package com.solvefen.mileage.domain

import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripClass.BUSINESS
import com.solvefen.mileage.data.db.TripClass.COMMUTE
import com.solvefen.mileage.data.db.TripClass.NEEDS_REVIEW
import com.solvefen.mileage.data.db.TripClass.PERSONAL
import com.solvefen.mileage.data.db.TripPurpose.DELIVERY
import com.solvefen.mileage.data.db.TripPurpose.OTHER
import com.solvefen.mileage.data.db.TripPurpose.REPOSITION
import com.solvefen.mileage.data.db.TripPurpose.RETURN_TO_STORE
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.db.WorkStateEvent
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules of domain/, on made-up data. */
class DomainMathTest {
    /**
     * Stores A and B are 0.1° of latitude apart, roughly 11 km, so an endpoint near one cannot
     * match the other.
     */
    private val storeA = WorkHub(id = 1, name = "Store A", lat = 40.0, lng = -75.0)
    private val storeB = WorkHub(id = 2, name = "Store B", lat = 40.1, lng = -75.0)
    /**
     * A HOME kind hub halfway between the two stores.
     */
    private val home = WorkHub(id = 3, name = "Home", lat = 40.05, lng = -75.0, kind = HubKind.HOME)
    /**
     * SUGGESTED status, which the classifier ignores, as the check at the end of the rules shows.
     */
    private val unconfirmed = WorkHub(id = 4, name = "Maybe", lat = 40.2, lng = -75.0, status = HubStatus.SUGGESTED)
    /**
     * 0.1° or more from every hub, so it matches none.
     */
    private val nowhere = TripEndpoint(40.3, -75.0)
    private fun at(h: WorkHub) = TripEndpoint(h.lat + 0.0005, h.lng) // ~56 m inside the 150 m radius

    @Test
    fun tripClassifierRules() {
        val hubs = listOf(storeA, storeB, home, unconfirmed)
        fun c(s: TripEndpoint?, e: TripEndpoint?, state: WorkState = WorkState.WORKING, office: Boolean = false) =
            TripClassifier.classify(ClassifyInput(s, e, state, office, hubs)).let { it.classification to it.purpose }

        // With no start endpoint the trip needs review, even though it ends at a store.
        assertEquals(NEEDS_REVIEW to OTHER, c(null, at(storeA)))
        assertEquals(PERSONAL to OTHER, c(at(storeA), at(storeB), WorkState.PERSONAL))
        // After work is FINISHED, a trip to home is COMMUTE and a trip anywhere else is PERSONAL.
        assertEquals(COMMUTE to OTHER, c(at(storeA), at(home), WorkState.FINISHED))
        assertEquals(PERSONAL to OTHER, c(at(storeA), nowhere, WorkState.FINISHED))
        // Home to home needs review. Home to a store counts as COMMUTE unless the office flag is
        // set, in which case it is BUSINESS.
        assertEquals(NEEDS_REVIEW to OTHER, c(at(home), at(home)))
        assertEquals(COMMUTE to OTHER, c(at(home), at(storeA)))
        assertEquals(BUSINESS to OTHER, c(at(home), at(storeA), office = true))
        assertEquals(NEEDS_REVIEW to OTHER, c(at(home), nowhere))
        assertEquals(NEEDS_REVIEW to OTHER, c(nowhere, at(home)))
        // Once a store is involved while WORKING, the purpose comes from the pair: same store or
        // store to nowhere is DELIVERY, store to another store is REPOSITION, and nowhere to a
        // store is RETURN_TO_STORE.
        assertEquals(BUSINESS to DELIVERY, c(at(storeA), at(storeA)))
        assertEquals(BUSINESS to REPOSITION, c(at(storeA), at(storeB)))
        assertEquals(BUSINESS to DELIVERY, c(at(storeA), nowhere))
        assertEquals(BUSINESS to RETURN_TO_STORE, c(nowhere, at(storeB)))
        assertEquals(NEEDS_REVIEW to OTHER, c(at(unconfirmed), nowhere)) // only confirmed hubs count
        // hubsUsed lists the start hub and then the end hub.
        assertEquals(listOf(1L, 2L), TripClassifier.classify(ClassifyInput(at(storeA), at(storeB), WorkState.WORKING, false, hubs)).hubsUsed)
    }

    @Test
    fun hubSuggestClustersRepeatedStopsAwayFromHubs() {
        // n points, each 0.0002° (about 22 m) north of the one before, forming one tight cluster.
        fun near(lat: Double, n: Int) = List(n) { StopPoint(lat + it * 0.0002, -74.0) }
        val points = near(41.0, 3) + near(42.0, 2) + near(43.0, 4) + near(44.0, 4)
        val existing = listOf(storeA.copy(lat = 44.0, lng = -74.0))
        val got = HubSuggest.suggest(points, existing)
        // The 2-visit cluster is dropped, and the cluster at 44 is dropped because an existing hub
        // sits there. The remaining clusters come out with the most visits first.
        assertEquals(listOf(43 to 4, 41 to 3), got.map { it.lat.toInt() to it.visits })
    }

    @Test
    fun mpgFullToFullWithPartialsAndTrend() {
        val fills = listOf(
            FillSample(1000.0, 12.0, fullFill = true, cost = 40.0), // opens the first window only
            FillSample(null, 5.0, fullFill = false, cost = 17.0),
            FillSample(1300.0, 5.0, fullFill = true, cost = 18.0), // 300 mi on 10 gal
            FillSample(1300.0, 1.0, fullFill = true, cost = 4.0), // odometer did not move: no segment
            FillSample(null, 2.0, fullFill = false), // unknown cost: segment cost unknown
            FillSample(1550.0, 8.0, fullFill = true, cost = 30.0), // 250 mi on 10 gal
        )
        // First segment: 300 mi on 5 + 5 gal, costing 17 + 18 = 35. The full fill at 1300 adds no
        // miles and its gallon is not carried on. The second segment, 250 mi on 2 + 8 gal, has a
        // null cost because one fill's cost is unknown. Overall: 550 / 20 = 27.5.
        val s = MpgMath.summarize(fills)
        assertEquals(listOf(Triple(300.0, 10.0, 35.0), Triple(250.0, 10.0, null)), s.segments.map { Triple(it.miles, it.gallons, it.cost) })
        assertEquals(27.5, s.overall!!, 1e-9)

        val segs = listOf(MpgSegment(100.0, 2.0, cost = 10.0)) + List(5) { MpgSegment(30.0, 1.0) }
        // Lifetime is 250 mi on 7 gal, about 35.714. The recent 30.0 is 150 / 5 from the five
        // equal segments, and the drop is (35.714 − 30) / 35.714 = 16%. Only the first segment has
        // a cost: 10 / 100 = 0.1.
        val t = MpgMath.trend(segs)
        assertEquals(250.0 / 7, t.lifetimeMpg!!, 1e-9)
        assertEquals(30.0, t.recentMpg!!, 1e-9)
        assertEquals(16.0, t.dropPct!!, 1e-9)
        assertEquals(0.1, t.lifetimeCostPerMile!!, 1e-9) // costed segments only
        assertNull(t.recentCostPerMile)
        assertNull(MpgMath.trend(emptyList()).lifetimeMpg)
    }

    @Test
    fun costMathWindowsSpendBetweenAnchors() {
        val fuel = listOf(FuelSpend(1000.0, 45.0), FuelSpend(1300.0, null), FuelSpend(1400.0, 20.0), FuelSpend(null, 10.0))
        val expenses = listOf(CostSpend(1200.0, 15.0), CostSpend(null, 5.0))
        // The anchors span their lowest to highest value, 1000 to 1300, giving 300 mi. Fuel counts
        // only the 45 at 1000: the spend at 1400 lies past the range and the one without an
        // odometer is left out. The same rule keeps only the 15 expense.
        val c = CostMath.summarize(listOf(1000.0, 1300.0, 1100.0), fuel, expenses)!!
        assertEquals(CostInsight(300.0, 45.0, 15.0, 2, 1, 1, 1), c)
        // 45 / 300 = 0.15 for fuel, and (45 + 15) / 300 = 0.2 all in.
        assertEquals(0.15 to 0.2, c.fuelPerMile to c.allInPerMile)
        // Anchors with no span, or no anchors at all, give null.
        assertNull(CostMath.summarize(listOf(1000.0, 1000.0), fuel, expenses))
        assertNull(CostMath.summarize(emptyList(), fuel, expenses))
    }

    @Test
    fun deductionUsesTheRateOfTheTripDate() {
        fun utc(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        fun trip(miles: Double, atMs: Long, c: TripClass = BUSINESS) =
            Trip(shiftId = 1, startedAtMs = atMs, distanceM = miles * 1609.344, classification = c)
        val r = DeductionMath.compute(listOf(
            trip(10.0, utc(2026, 3, 1)), trip(10.0, utc(2026, 7, 1)), // 0.725, then 0.76 from July 1st
            trip(1.0, utc(2025, 6, 1)), trip(50.0, utc(2026, 3, 1), PERSONAL),
        ))
        // Business miles are 10 + 10 + 1 = 21, and the 50 personal miles are left out.
        assertEquals(21.0, r.businessMiles, 1e-9)
        // The 1 mi trip's date has no rate, so only 20 miles are rated and unknownRate is set.
        assertEquals(20.0, r.ratedMiles, 1e-9)
        // 10 × 0.725 + 10 × 0.76 = 7.25 + 7.60 = 14.85.
        assertEquals(14.85, r.estDeduction, 1e-9)
        assertTrue(r.unknownRate)
        assertEquals(listOf(0.725, 0.76), r.ratesUsed)
    }

    @Test
    fun profitMathReserveBasesAndRates() {
        val input = ProfitInput(grossConfirmed = 200.0, pendingTips = 0.0, totalMilesM = 100 * 1609.344,
            shiftWorkMs = 4 * 3_600_000L, costPerMile = 0.5, taxReservePct = 20.0,
            basis = ReserveBasis.PROFIT_AFTER_COSTS, otherExpenses = 10.0)
        // Vehicle cost is 100 mi × 0.5 = 50, so profit is 200 − 50 − 10 = 140. The reserve is 20%
        // = 28 and take-home is 112. Per hour: 200 / 4 = 50; per mile: 200 / 100 = 2. The values
        // are rounded to 6 decimals because the metre-to-mile conversion leaves float noise.
        val r = ProfitMath.compute(input)
        assertEquals(listOf(50.0, 140.0, 28.0, 112.0, 50.0, 2.0),
            listOf(r.estVehicleCost, r.estProfitAfterCosts, r.estTaxReserve, r.estTakeHome, r.grossPerHour, r.grossPerMile).map { Math.round(it!! * 1e6) / 1e6 })
        // On the GROSS basis the reserve is 20% of 200.
        assertEquals(40.0, ProfitMath.compute(input.copy(basis = ReserveBasis.GROSS)).estTaxReserve, 1e-9)
        // 20 − 50 − 10 = −40: the loss is passed through as take-home.
        val loss = ProfitMath.compute(input.copy(grossConfirmed = 20.0))
        assertEquals(0.0, loss.estTaxReserve, 0.0) // a loss reserves nothing
        assertEquals(-40.0, loss.estTakeHome, 1e-9)
        val empty = ProfitMath.compute(input.copy(grossConfirmed = 0.0, totalMilesM = 0.0, shiftWorkMs = 0))
        // With no hours, no miles and no pay, the rates are null rather than a division by zero.
        assertEquals(listOf(null, null, false), listOf(empty.grossPerHour, empty.grossPerMile, empty.earningsEntered))
    }

    @Test
    fun earningMathBaitAndFinals() {
        // Baited when the second value falls below the first, here by one cent, with nothing
        // pending.
        assertTrue(EarningMath.isBaited(10.0, 9.99, 0.0))
        // 0.1 + 0.2 is 0.30000000000000004 in floating point. Rounded to cents it equals 0.3, so
        // this case is not baited.
        assertFalse(EarningMath.isBaited(0.3, 0.1 + 0.2, 0.0)) // compared in cents
        assertFalse(EarningMath.isBaited(10.0, 5.0, 2.0)) // tips still pending
        assertFalse(EarningMath.isBaited(null, 5.0, 0.0))
        // When the second value exceeds the first, the loss is 0, never negative.
        assertEquals(0.0, EarningMath.baitLost(10.0, 12.0), 0.0)
        val day = EarningMath.FINALIZE_AFTER_MS
        // Nothing pending is never awaiting. With 3.0 pending, a start of 1,000 stays awaiting one
        // millisecond before FINALIZE_AFTER_MS has passed and stops exactly at it. A zero second
        // argument is still awaiting five periods on.
        assertEquals(listOf(false, true, true, false), listOf(
            EarningMath.isAwaitingFinal(0.0, 1L, 2L), EarningMath.isAwaitingFinal(3.0, 0L, day * 5),
            EarningMath.isAwaitingFinal(3.0, 1_000L, 1_000L + day - 1), EarningMath.isAwaitingFinal(3.0, 1_000L, 1_000L + day),
        ))
    }

    @Test
    fun workHoursCountOnlyWorkingTime() {
        val events = listOf(WorkStateEvent(2, 50, WorkState.WORKING), WorkStateEvent(1, 30, WorkState.PERSONAL),
            WorkStateEvent(3, 200, WorkState.FINISHED)) // the last is after the shift: ignored
        // The 90 ms span less the 10 ms of pause is 80. Less the PERSONAL span from 30 to 50 it is
        // 60. The events are listed out of time order.
        assertEquals(60L, WorkHours.workMs(Shift(startedAtMs = 0, endedAtMs = 90, pausedAccumMs = 10), events, 1_000))
        // An open shift runs to now, less a still-open pause.
        assertEquals(80L, WorkHours.workMs(Shift(startedAtMs = 0, lastPauseAtMs = 80, status = ShiftStatus.PAUSED), emptyList(), 100))
        // A shift that ends as it starts has no work time.
        assertEquals(0L, WorkHours.workMs(Shift(startedAtMs = 100, endedAtMs = 100), emptyList(), 500))
    }

    @Test
    fun wrapUpAndEndOdoNudgeFollowTheLatestEndedShift() {
        val open = Shift(id = 8, startedAtMs = 5)
        val ended = Shift(id = 7, startedAtMs = 1, endedAtMs = 2, status = ShiftStatus.ENDED)
        // An open shift suppresses the wrap-up, and so does having no ended shift at all.
        assertNull(WrapUp.select(open, ended, 0, true, null, 0))
        assertNull(WrapUp.select(null, null, 0, true, null, 0))
        // Two uncertain trips, no pay entered, and a pending end-odometer nudge for shift 7 give
        // three pending steps. One step still counts as done.
        val w = WrapUp.select(null, ended, uncertainTrips = 2, payEntered = false, endOdoNudgeId = 7, awaitingFinals = 0)!!
        assertEquals(listOf(WrapUpStep.TRIPS, WrapUpStep.PAY, WrapUpStep.ODO), w.pending)
        assertEquals(1 to false, w.doneCount to w.done)
        assertTrue(WrapUp.select(null, ended, 0, true, null, 0)!!.done)

        fun reading(shiftId: Long, kind: OdoKind) = OdometerReading(vehicleId = 1, shiftId = shiftId, atMs = 3, valueMi = 10.0, kind = kind)
        assertNull(EndOdoNudge.select(open, ended, emptyList(), null))
        // Shift 7 has only a start reading, and the end reading belongs to shift 6, so the nudge
        // names 7.
        assertEquals(7L, EndOdoNudge.select(null, ended, listOf(reading(7, OdoKind.SHIFT_START), reading(6, OdoKind.SHIFT_END)), null))
        // An end reading for shift 7 clears the nudge, and dismissing shift 7 does too.
        assertNull(EndOdoNudge.select(null, ended, listOf(reading(7, OdoKind.SHIFT_END)), null))
        assertNull(EndOdoNudge.select(null, ended, emptyList(), dismissedShiftId = 7))
    }
}
