/*
 * Drives Home from MainActivity with Robolectric and the Compose test rule: a shift's start,
 * pause, resume and end, GPS fixes turning into trips and stops, stops by category, work state,
 * planner settings on the money card, and the post-shift wrap-up. Robolectric only records service
 * starts and location requests. So runNextCommand hands each recorded intent to a TrackingService,
 * reusing one instance across a shift. drive feeds GPS fixes and waits until the fix table grows
 * by the batch size. Each test starts with freshDatabase, then checks both the screen's text and
 * the repositories' rows, polling with five-second waits.
 */
package com.solvefen.mileage.ui.home

import android.Manifest
import android.app.Notification
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.repo.PlannerSettings
import com.solvefen.mileage.domain.ReserveBasis
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.gpsFix
import com.solvefen.mileage.tracking.TrackingService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's jobs, driven from MainActivity as a driver does them. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Read through the activity on every use, so it always refers to the application the rule
     * launched.
     */
    private val app get() = composeRule.activity.application as MileageApp

    /**
     * True as soon as any node matches; waitUntil throws after 5,000 ms, failing the test.
     */
    private fun waitFor(matcher: SemanticsMatcher) = composeRule.waitUntil(5_000) {
        composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }
    private fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))
    private fun waitGone(text: String) = composeRule.waitUntil(5_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }
    /**
     * Scrolls first so nodes below the fold can be tapped; onNodeWithText fails if the text
     * matches more than one node.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** The device's part: GPS answers the running service's request with a batch of fixes, all handled. */
    private fun drive(fixes: List<Location>) {
        // Fixes are simulated only after the running service has asked for GPS updates, so they
        // have a listener to reach.
        composeRule.waitUntil(5_000) { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        val before = runBlocking { app.database.fixDao().getAll().size }
        gps.simulateLocation(LocationManager.GPS_PROVIDER, *fixes.toTypedArray())
        // The target is before + fixes.size, so every fix must be stored, rejected ones included;
        // the test with one inaccurate fix waits for all five.
        composeRule.waitUntil(5_000) { runBlocking { app.database.fixDao().getAll().size } == before + fixes.size }
    }

    /**
     * Robolectric only records the app's startForegroundService: the test plays the system and
     * hands the recorded intent to the service (created on the first one).
     */
    private fun runNextCommand(service: TrackingService? = null): TrackingService {
        // Startservice calls are only recorded, so this waits until the app has made one.
        composeRule.waitUntil(5_000) { shadowOf(app).peekNextStartedService() != null }
        // nextStartedService takes the intent off the queue, so the following call waits for the
        // next command.
        val intent = shadowOf(app).nextStartedService
        // The service is built and created only when none is passed in; later commands go to the
        // same instance so its state carries over.
        val s = service ?: Robolectric.buildService(TrackingService::class.java, intent).create().get()
        s.onStartCommand(intent, 0, 1)
        return s
    }

    private fun waitForNotification(service: TrackingService, title: String) = composeRule.waitUntil(5_000) {
        shadowOf(service).lastForegroundNotification?.extras?.getString(Notification.EXTRA_TITLE) == title
    }

    /** Taps Start shift with location already allowed; the service runs and goes foreground. */
    private fun startShiftFromHome(): TrackingService {
        // Granted before the tap so Start shift goes straight to tracking instead of asking for
        // permission, as withoutLocationStartAsksFirst does.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        waitForText("Start shift")
        click("Start shift")
        val service = runNextCommand()
        waitForText("Tracking")
        waitForNotification(service, "Tracking mileage")
        return service
    }

    @Test
    fun startPauseResumeAndEndAShift() {
        freshDatabase()
        // The hub sits at 40.0, -75.0, the latitude that gpsFix offsets north from, so the first
        // fix, 0 m north, lands on the hub's latitude.
        runBlocking { app.hubRepository.saveHub("Store 12", 40.0, -75.0) }
        val service = startShiftFromHome()
        val shift = runBlocking { app.shiftRepository.getOpenShift()!! }
        // t0 is a minute back, so the three fixes 30 s apart end at about the current time.
        val t0 = System.currentTimeMillis() - 60_000
        // A drive out of the store, 1 km north.
        drive(listOf(gpsFix(0.0, t0), gpsFix(500.0, t0 + 30_000), gpsFix(1000.0, t0 + 60_000)))

        click("Pause")
        // Each button's command only takes effect once this hands its recorded intent to the
        // running service; the notification title is checked after it.
        runNextCommand(service)
        waitForText("Shift paused")
        waitForNotification(service, "Mileage paused")
        click("Resume")
        runNextCommand(service)
        waitForText("Tracking")
        waitForNotification(service, "Tracking mileage")
        click("End shift")
        runNextCommand(service)
        waitForText("Start shift")
        // Ending the shift stops the service itself; no test stops it.
        composeRule.waitUntil(5_000) { shadowOf(service).isStoppedBySelf }

        assertEquals(ShiftStatus.ENDED, runBlocking { app.shiftRepository.getShift(shift.id)!!.status })
        // single() requires the whole shift, pause and resume included, to have left exactly one
        // trip, which must be closed and classified BUSINESS.
        val trip = runBlocking { app.tripRepository.observeForShift(shift.id).first().single() }
        assertEquals(TripClass.BUSINESS, trip.classification)
        assertNotNull(trip.endedAtMs)
    }

    @Test
    fun withoutLocationStartAsksFirst() {
        freshDatabase()
        waitForText("Start shift")
        click("Start shift")
        val asked = shadowOf(composeRule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        // Asking for permission opens no shift.
        assertNull(runBlocking { app.shiftRepository.getOpenShift() })
        // The user allows it: the permission dialog's answer reaches the launcher.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Delivers the granted result through the activity callback, as the system would after the
        // dialog.
        composeRule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitForText("End shift")
        // The shift row shows before the service is started with its id.
        composeRule.waitUntil(5_000) { shadowOf(app).peekNextStartedService() != null }
        // The intent is read only after End shift shows, so the shift row exists before the
        // service gets ACTION_START.
        assertEquals(TrackingService.ACTION_START, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun gpsFixesBecomeTripsAndALongStopSplits() {
        freshDatabase()
        startShiftFromHome()
        val shift = runBlocking { app.shiftRepository.getOpenShift()!! }
        val t0 = System.currentTimeMillis() - 60_000
        // Three 100 m moves 10 s apart and one fix too inaccurate to count.
        drive(listOf(gpsFix(0.0, t0), gpsFix(100.0, t0 + 10_000), gpsFix(200.0, t0 + 20_000),
            gpsFix(900.0, t0 + 25_000, accuracyM = 80f), gpsFix(300.0, t0 + 30_000)))
        waitForText("0.19 mi")
        waitForText("Fixes: 4 accepted, 1 rejected, 0 gaps")

        // Parked 10 minutes (three dwell periods), a fix every 30 s drifting 6 m: one split, one inferred stop.
        drive((1..20).map { gpsFix(300.0 + 6.0 * (it % 2), t0 + 30_000 + it * 30_000L) })
        waitForText("At stop: Other", substring = true)
        waitForText("Stops this shift: 1")
        val trips = runBlocking { app.tripRepository.observeForShift(shift.id).first() }.sortedBy { it.id }
        assertEquals(2, trips.size)
        // The 6 m drift while parked adds nothing: the first trip keeps the 300 m driven before
        // the stop, within 1 m.
        assertEquals(300.0, trips[0].distanceM, 1.0)
        assertNotNull(trips[0].endedAtMs)
        // The open stop was inferred from the dwell, not started by the driver, so manual is
        // false.
        assertFalse(runBlocking { app.stopRepository.openNow(shift.id)!! }.manual)

        // The driver merges the open trip into the one before it (Trip detail's merge): it stays
        // open and the next drive is credited to it.
        runBlocking { app.tripRepository.mergeIntoNeighbor(trips[1].id) }
        // From the last parked fix at 300 m, these move 100 m and then 100 m more, so the merged
        // trip goes from 300 to 500 m.
        drive(listOf(gpsFix(400.0, t0 + 660_000), gpsFix(500.0, t0 + 690_000)))
        val merged = runBlocking { app.tripRepository.getTrip(trips[0].id)!! }
        assertNull(merged.endedAtMs)
        assertEquals(500.0, merged.distanceM, 1.0)
    }

    @Test
    fun startAStopByCategoryAndEndIt() {
        freshDatabase()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A fix 250 m north with the default accuracy, fed before any shift exists; the stop
        // started later takes its position from it.
        gps.simulateLocation(gpsFix(250.0, System.currentTimeMillis()))
        val shift = runBlocking { app.shiftRepository.startShift() }
        waitForText("Walmart pickup")
        click("Walmart pickup")
        waitForText("At stop: Walmart pickup", substring = true)
        val stop = runBlocking { app.stopRepository.openNow(shift.id)!! }
        assertEquals(StopCategory.WALMART_PICKUP, stop.category)
        // The stop carries the last fix's spot.
        assertEquals(40.0 + 250.0 / 111_195.0, stop.lat!!, 1e-9)
        assertEquals(5f, stop.accuracyM)
        click("End stop")
        waitForText("Start a stop")
        waitForText("Stops this shift: 1")
        assertNotNull(runBlocking { app.stopRepository.observeForShift(shift.id).first().single().endedAtMs })
    }

    @Test
    fun workStateAndPlannerSettingsChangeTheMoneyCard() {
        freshDatabase()
        runBlocking {
            val s = app.shiftRepository.startShift()
            val trip = app.tripRepository.observeForShift(s.id).first().single()
            val now = System.currentTimeMillis()
            // Records 20 mi, 32,186.88 m, straight into the open trip, with no service running.
            app.tripRepository.recordFix(LocationFix(tripId = trip.id, lat = 40.0, lng = -75.0, accuracyM = 5f,
                timeMs = now, accepted = true, deltaM = 20 * 1609.344), creditDistanceM = 20 * 1609.344, markGap = false)
            app.earningRepository.save(Earning(platform = "Spark", basePay = 60.0, dateMs = now))
        }
        // 20 mi at $0.35; 25 % reserve on the $53 profit.
        waitForText("Vehicle cost: $7.00 • other costs: $0.00")
        // Take-home is the $53 profit less the $13.25 reserve, $39.75.
        waitForText("Tax reserve: $13.25 • take-home: $39.75")

        click("Personal")
        waitFor(hasText("Personal") and isSelected())
        assertEquals(WorkState.PERSONAL, runBlocking { app.workStateRepository.observeCurrent().first() })

        // With $0.50 per mile, 20 mi costs $10.00. The reserve is 30 % of the $60 gross, $18.00,
        // leaving 60 − 10 − 18 = $32.00.
        composeRule.onNodeWithText("Cost per mile ($)").performScrollTo().performTextReplacement("0.5")
        composeRule.onNodeWithText("Tax reserve %").performTextReplacement("30")
        click("Reserve on gross")
        click("Save settings")
        waitForText("Vehicle cost: $10.00 • other costs: $0.00")
        waitForText("Tax reserve: $18.00 • take-home: $32.00")
        // Save settings must store all three values: cost per mile, reserve percent and basis.
        assertEquals(PlannerSettings(0.5, 30.0, ReserveBasis.GROSS), app.settingsStore.settings.value)
    }

    @Test
    fun endOdometerNudgeAndWrapUpAfterAShift() {
        freshDatabase()
        // The shift ends at once with no odometer reading, which brings up both the nudge and the
        // wrap-up.
        runBlocking { app.shiftRepository.startShift(); app.shiftRepository.endShift() }
        waitForText("Your last shift ended without an odometer reading.")
        // Pending: the trip to review, today's pay and the odometer.
        waitForText("Wrap-up: 1 of 4 done")
        waitForText("Photograph the odometer")
        click("Not now")
        waitGone("Your last shift ended without an odometer reading.")
        waitForText("Wrap-up: 2 of 4 done")
        // After Not now, the wrap-up moves from 1 to 2 of 4 and the odometer prompt leaves the
        // screen.
        assertTrue(composeRule.onAllNodesWithText("Photograph the odometer").fetchSemanticsNodes().isEmpty())
        // Today's pay entered after the shift ended ticks the pay step.
        runBlocking { app.earningRepository.save(Earning(platform = "Walmart", basePay = 20.0, dateMs = System.currentTimeMillis())) }
        waitForText("Wrap-up: 3 of 4 done")

        // The next shift's nudge shows again; Log odometer opens the odometer capture.
        val next = runBlocking { app.shiftRepository.startShift(); app.shiftRepository.endShift() }
        // The new ended shift has its own wrap-up, again at 2 of 4.
        waitForText("Wrap-up: 2 of 4 done")
        click("Log odometer")
        waitForText("Pick a photo")
        // The confirm screen's save (its own job's test drives it) files the closing reading.
        runBlocking {
            // ensureActive yields a vehicle for the reading to belong to.
            val car = app.vehicleRepository.ensureActive()
            app.odoRepository.save(OdometerReading(vehicleId = car.id, shiftId = next.id,
                atMs = System.currentTimeMillis(), valueMi = 40_123.0, kind = OdoKind.SHIFT_END))
        }
        composeRule.onNodeWithText("Cancel").performClick()
        // Once a SHIFT_END reading exists for the shift, the odometer step counts as done and the
        // nudge goes away.
        waitForText("Wrap-up: 3 of 4 done")
        waitGone("Your last shift ended without an odometer reading.")
        assertTrue(composeRule.onAllNodesWithText("Photograph the odometer").fetchSemanticsNodes().isEmpty())
    }
}
