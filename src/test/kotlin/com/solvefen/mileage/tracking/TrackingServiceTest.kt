package com.solvefen.mileage.tracking

import android.Manifest
import android.content.Intent
import android.location.Location
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Play services' fused provider does not run here: the tests do the device's part and hand
 * `Location` batches to the service's own handler, as its LocationCallback does.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication() as MileageApp

    private fun fix(northM: Double, timeMs: Long, accuracyM: Float = 5f) = Location("fused").apply {
        latitude = 40.0 + northM / 111_195.0
        longitude = -75.0
        accuracy = accuracyM
        time = timeMs
    }

    private fun startedService(shiftId: Long): TrackingService {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val intent = Intent(app, TrackingService::class.java)
            .setAction(TrackingService.ACTION_START).putExtra(TrackingService.EXTRA_SHIFT_ID, shiftId)
        val controller = Robolectric.buildService(TrackingService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        // The start runs on the service's own scope; it has gone foreground once the notification is up.
        val deadline = System.currentTimeMillis() + 5_000
        while (shadowOf(service).lastForegroundNotification == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertNotNull("service went foreground", shadowOf(service).lastForegroundNotification)
        return service
    }

    @Test
    fun recordsDeliveredFixesIntoTheTripDistance() = runBlocking {
        freshDatabase()
        val shift = app.shiftRepository.startShift()
        val service = startedService(shift.id)
        val t0 = System.currentTimeMillis() - 60_000
        // Three 100 m moves 10 s apart, and one fix too inaccurate to count.
        service.lockAndHandleLocations(listOf(
            fix(0.0, t0), fix(100.0, t0 + 10_000), fix(200.0, t0 + 20_000),
            fix(900.0, t0 + 25_000, accuracyM = 80f), fix(300.0, t0 + 30_000),
        ))
        val trip = app.tripRepository.observeForShift(shift.id).first().single()
        assertEquals(300.0, trip.distanceM, 1.0)
        val stats = app.tripRepository.fixStats(trip.id)!!
        assertEquals(4, stats.acceptedCount)
        assertEquals(1, stats.rejectedCount)
    }

    @Test
    fun aParkedPhoneIsSplitOnceNotEveryDwellPeriod() = runBlocking {
        freshDatabase()
        val shift = app.shiftRepository.startShift()
        val service = startedService(shift.id)
        val t0 = System.currentTimeMillis()
        // Parked for 10 minutes (three dwell periods), a fix every 30 s.
        service.lockAndHandleLocations((0..20).map { fix(0.0, t0 + it * 30_000L) })
        assertEquals(2, app.tripRepository.observeForShift(shift.id).first().size)
        assertEquals(1, app.stopRepository.observeForShift(shift.id).first().size)
    }
}
