package com.solvefen.mileage.ui.home

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.tracking.TrackingService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val app get() = composeRule.activity.application as MileageApp

    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(timeoutMillis = 5_000) {
        composeRule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun startAsksForLocationFirstThenStartsTheShift() {
        freshDatabase()
        waitForText("Start shift")
        click("Start shift")
        val asked = shadowOf(composeRule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        assertNull(runBlocking { app.shiftRepository.getOpenShift() })

        // The user allows it: the permission dialog's answer reaches the launcher.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        composeRule.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitForText("End shift")
        val shift = runBlocking { app.shiftRepository.getOpenShift() }
        assertNotNull(shift)
        val started = shadowOf(app).nextStartedService
        assertEquals(TrackingService.ACTION_START, started.action)
        assertEquals(shift!!.id, started.getLongExtra(TrackingService.EXTRA_SHIFT_ID, -1))
    }

    @Test
    fun openShiftShowsMilesAndDrivesStopsAndPause() {
        freshDatabase()
        val shift = runBlocking {
            val s = app.shiftRepository.startShift()
            val trip = app.tripRepository.observeForShift(s.id).first().single()
            app.tripRepository.recordFix(
                LocationFix(tripId = trip.id, lat = 40.0, lng = -75.0, accuracyM = 5f,
                    timeMs = System.currentTimeMillis(), accepted = true, deltaM = 1609.344),
                creditDistanceM = 1609.344, markGap = false)
            s
        }
        waitForText("1.00 mi")
        waitForText("Last fix:", substring = true)
        waitForText("Fixes: 1 accepted, 0 rejected, 0 gaps")

        click("Delivery")
        waitForText("At stop: Delivery", substring = true)
        click("End stop")
        waitForText("Start a stop")
        val stop = runBlocking { app.stopRepository.observeForShift(shift.id).first().single() }
        assertNotNull(stop.endedAtMs)

        click("Pause")
        assertEquals(TrackingService.ACTION_PAUSE, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun endOdometerNudgeCanBeDismissed() {
        freshDatabase()
        runBlocking { app.shiftRepository.startShift(); app.shiftRepository.endShift() }
        waitForText("Your last shift ended without an odometer reading.")
        waitForText("Photograph the odometer")
        click("Not now")
        composeRule.waitUntil(timeoutMillis = 5_000) {
            composeRule.onAllNodesWithText("Photograph the odometer").fetchSemanticsNodes().isEmpty()
        }
        assertTrue(composeRule.onAllNodesWithText("Your last shift ended without an odometer reading.")
            .fetchSemanticsNodes().isEmpty())
    }
}
