package com.solvefen.mileage.tracking

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PauseReminderReceiverTest {
    private val app = RuntimeEnvironment.getApplication() as MileageApp
    private val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The alarm's broadcast, delivered to the manifest's receiver; it reads the shift on IO. */
    private fun ring(waitForPostMs: Long) {
        app.sendBroadcast(Intent(app, PauseReminderReceiver::class.java).setAction(TrackingService.ACTION_PAUSE_REMINDER))
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + waitForPostMs
        while (nm.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /** A paused shift's reminder and its Resume are EntryPointJobsTest's; here, the stale alarms. */
    @Test
    fun staysQuietUnlessTheShiftIsPaused() = runBlocking {
        freshDatabase()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ring(500) // no shift
        app.shiftRepository.startShift()
        ring(500) // running shift
        assertEquals(0, nm.allNotifications.size)
    }
}
