/*
 * Tests when geofence transitions turn into shift prompts. ShiftGeofences' pure rules choose a
 * hello at a store or a goodbye at home from the hub kind, the transition and whether a shift is
 * open. GeofenceReceiver.handle applies those rules to hub ids against the real database and
 * notification manager. The two prompts use separate notification ids, so the test can check that
 * one is posted without the other, and that cancelling pause alerts leaves the prompts in place.
 */
package com.solvefen.mileage.tracking

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import com.google.android.gms.location.Geofence
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Geofencing does not run here: the receiver is handed the transition and the hub ids of its fences. */
@RunWith(RobolectricTestRunner::class)
class ShiftGeofencesTest {
    private val app = RuntimeEnvironment.getApplication() as MileageApp
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun decidesHelloAtAStoreAndGoodbyeAtHome() {
        // Hello needs a STORE hub, ENTER here, and no open shift. Goodbye needs a HOME hub, a
        // DWELL and an open shift. Each false assert changes the hub kind, the transition or the
        // shift state from one of these cases.
        val enter = Geofence.GEOFENCE_TRANSITION_ENTER
        val dwell = Geofence.GEOFENCE_TRANSITION_DWELL
        assertTrue(ShiftGeofences.shouldHello(HubKind.STORE, enter, shiftOpen = false))
        assertFalse(ShiftGeofences.shouldHello(HubKind.STORE, enter, shiftOpen = true))
        assertFalse(ShiftGeofences.shouldHello(HubKind.HOME, dwell, shiftOpen = false))
        assertTrue(ShiftGeofences.shouldGoodbye(HubKind.HOME, dwell, shiftOpen = true))
        assertFalse(ShiftGeofences.shouldGoodbye(HubKind.HOME, enter, shiftOpen = true))
        assertFalse(ShiftGeofences.shouldGoodbye(HubKind.HOME, dwell, shiftOpen = false))
        // The fence id built from hub 7 gives 7 back, which is how a fired fence is mapped to its
        // hub.
        assertEquals(7L, ShiftGeofences.hubIdFromFence(ShiftGeofences.fenceId(7)))
    }

    @Test
    fun receiverPromptsAndPauseAlertsLeavePromptsAlone() = runBlocking {
        freshDatabase()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val store = app.hubRepository.saveHub("Store 12", 40.0, -75.0, HubKind.STORE)
        val home = app.hubRepository.saveHub("Home", 40.1, -75.1, HubKind.HOME)
        val dwell = Geofence.GEOFENCE_TRANSITION_DWELL
        val receiver = GeofenceReceiver()

        // One DWELL over both hubs with no shift open shows only the store's hello, since the home
        // goodbye needs an open shift.
        receiver.handle(app, dwell, listOf(store.id, home.id))
        // The prompt's tap is EntryPointJobsTest's; here, only which prompt shows.
        assertNotNull(shadowOf(nm).getNotification(ShiftGeofences.HELLO_NOTIFICATION_ID))
        assertNull(shadowOf(nm).getNotification(ShiftGeofences.GOODBYE_NOTIFICATION_ID))
        // Clearing the pause alerts must not take the prompt with it.
        TrackingService.cancelPauseAlerts(app)
        assertNotNull(shadowOf(nm).getNotification(ShiftGeofences.HELLO_NOTIFICATION_ID))

        // The hello is cleared first, so the null check below shows the second handle posted no
        // hello, rather than one being left over.
        ShiftGeofences.cancelPrompts(app)
        app.shiftRepository.startShift()
        // With a shift open, the same transition over both hubs brings only the goodbye.
        receiver.handle(app, dwell, listOf(store.id, home.id))
        assertNull(shadowOf(nm).getNotification(ShiftGeofences.HELLO_NOTIFICATION_ID))
        assertNotNull(shadowOf(nm).getNotification(ShiftGeofences.GOODBYE_NOTIFICATION_ID))
    }
}
