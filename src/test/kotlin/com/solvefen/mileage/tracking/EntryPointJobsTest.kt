/*
 * Drives the app's outside entry points end to end under Robolectric, with the test playing the
 * system. It fires the PendingIntents the app posted, hands activity intents to the running
 * MainActivity through onNewIntent, and runs service intents on one TrackingService built once per
 * test. Each test starts from freshDatabase and grants the permissions it needs. It then
 * alternates an outside trigger, delivery of whatever that started, and polling until the UI,
 * notifications, widget or database catch up. In the prompt and widget flows, the tapped intent
 * goes to the activity first, and only then is a service command awaited.
 */
package com.solvefen.mileage.tracking

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.location.Geofence
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.gpsFix
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The jobs that enter from outside the app: a geofence prompt, the home-screen widget, the pause
 * reminder and a reboot. The test does the system's part: it fires the PendingIntents the app
 * posted, hands an activity intent to the running MainActivity and a service intent to a real
 * TrackingService.
 */
@RunWith(RobolectricTestRunner::class)
class EntryPointJobsTest {
    /**
     * The rule launches MainActivity before each test and keeps it running, so later activity
     * intents arrive through onNewIntent.
     */
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Declared as a getter so it is read on each use, since the activity exists only once the rule
     * has launched it.
     */
    private val app get() = composeRule.activity.application as MileageApp
    /**
     * The notification manager's shadow, read on each use to look up posted and cancelled
     * notifications by id.
     */
    private val nm get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Built lazily by runStartedService and then reused, so every command in one test reaches the
     * same instance and its state.
     */
    private var service: TrackingService? = null
    /**
     * The activity's original intent, captured before the first onNewIntent. It stays null when a
     * test delivers no activity intent, and the After step then does nothing.
     */
    private var launchIntent: Intent? = null

    /** ActivityScenario tracks its activity by the launch intent, which MainActivity.onNewIntent replaces. */
    @After
    fun restoreLaunchIntent() {
        launchIntent?.let { composeRule.activity.intent = it }
    }

    /**
     * Polls the semantics tree for at least one node whose text matches exactly, and fails after
     * five seconds.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(timeoutMillis = 5_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** Work the app does off screen, awaited with the main thread and Compose kept running. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Unlike waitForText, this waits on any condition, such as a database row or a shadow's
        // state. waitForIdle between checks lets the main looper and Compose run. When five
        // seconds pass, check throws IllegalStateException naming the condition.
        val deadline = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            composeRule.waitForIdle()
            Thread.sleep(20)
        }
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** The system delivers a fired activity PendingIntent to the running singleTop MainActivity. */
    private fun deliverStartedActivity() {
        // nextStartedActivity consumes the oldest started-activity intent, so each call delivers
        // one intent, in order.
        val intent = shadowOf(app).nextStartedActivity
        // Saved only on the first delivery, since a later call would capture an intent that
        // onNewIntent has already replaced.
        if (launchIntent == null) launchIntent = composeRule.activity.intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(composeRule.activity, intent)
    }

    /** The system runs the command the app sent to TrackingService, in one service instance. */
    private fun runStartedService(): Intent {
        // peek leaves the queue as it is; the command is consumed by nextStartedService on the
        // next line once it is there.
        waitFor("a service command") { shadowOf(app).peekNextStartedService() != null }
        val intent = shadowOf(app).nextStartedService
        // The service is created once, and each command only calls onStartCommand, so no onDestroy
        // runs between commands.
        val s = service ?: Robolectric.buildService(TrackingService::class.java).create().get().also { service = it }
        s.onStartCommand(intent, 0, 1)
        return intent
    }

    /**
     * Returns null when no shift is open.
     */
    private fun openShift() = runBlocking { app.shiftRepository.getOpenShift() }

    @Test
    fun storeArrivalPromptTapStartsTheShiftOnHome() {
        freshDatabase()
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        // The saved hub's id is what the receiver is handed below, as a fence would report it.
        val store = runBlocking { app.hubRepository.saveHub("Store 12", 40.0, -75.0, HubKind.STORE) }
        // Geofencing does not run here: the store fence's transition goes to the receiver's own handling.
        runBlocking { GeofenceReceiver().handle(app, Geofence.GEOFENCE_TRANSITION_ENTER, listOf(store.id)) }
        // Entering a store's fence with no shift open posts the hello prompt under its fixed id.
        val prompt = nm.getNotification(ShiftGeofences.HELLO_NOTIFICATION_ID)
        assertEquals("At Store 12 — start a shift?", shadowOf(prompt).contentTitle)

        prompt.contentIntent.send()
        // The prompt's intent carries the hub's name, not its id, under EXTRA_START_HUB.
        assertEquals("Store 12", shadowOf(app).peekNextStartedActivity().getStringExtra(ShiftGeofences.EXTRA_START_HUB))
        deliverStartedActivity()
        // "End shift" showing means the activity has opened the shift; only after that is the
        // service command awaited.
        waitForText("End shift")
        val started = runStartedService()
        assertEquals(TrackingService.ACTION_START, started.action)
        // The START command must name the shift just opened; -1 is returned only when the extra is
        // missing, which would fail the match.
        assertEquals(openShift()!!.id, started.getLongExtra(TrackingService.EXTRA_SHIFT_ID, -1))
        // Acting on the prompt has cancelled it.
        assertNull(nm.getNotification(ShiftGeofences.HELLO_NOTIFICATION_ID))

        // Back home with the Trips tab showing: the goodbye prompt's tap ends the shift.
        val shiftId = openShift()!!.id
        composeRule.onNodeWithText("Trips").performClick()
        val home = runBlocking { app.hubRepository.saveHub("Home", 40.1, -75.1, HubKind.HOME) }
        // A DWELL at a HOME hub with a shift open posts the goodbye prompt; ShiftGeofencesTest
        // shows that ENTER would not.
        runBlocking { GeofenceReceiver().handle(app, Geofence.GEOFENCE_TRANSITION_DWELL, listOf(home.id)) }
        val goodbye = nm.getNotification(ShiftGeofences.GOODBYE_NOTIFICATION_ID)
        assertEquals("Home — end your shift?", shadowOf(goodbye).contentTitle)
        goodbye.contentIntent.send()
        deliverStartedActivity()
        // The goodbye tap still produces an END command while the Trips tab is showing.
        assertEquals(TrackingService.ACTION_END, runStartedService().action)
        waitForText("Start shift")
        // The ended shift is read by its id, because getOpenShift no longer returns it.
        assertEquals(ShiftStatus.ENDED, runBlocking { app.shiftRepository.getShift(shiftId) }!!.status)
    }

    @Test
    fun widgetShowsTheShiftAndItsButtonStartsAndEndsIt() {
        freshDatabase()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        // The AppWidgetManager shadow applies the widget's RemoteViews to real views, which the
        // test can read and click.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Placing the widget runs ShiftWidget's onUpdate, as the launcher does.
        val id = widgets.createWidget(ShiftWidget::class.java, R.layout.shift_widget)
        // Both helpers look the view up anew on each call, so each read sees the latest update.
        fun text(viewId: Int) = widgets.getViewFor(id).findViewById<TextView>(viewId)!!.text.toString()
        fun tapButton() { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_action)!!.performClick() }
        // The first update is asynchronous, so the title is polled rather than asserted.
        waitFor("idle widget") { text(R.id.widget_title) == "No shift open" }
        assertEquals("Start shift", text(R.id.widget_action))

        tapButton()
        deliverStartedActivity()
        waitForText("End shift")
        assertEquals(TrackingService.ACTION_START, runStartedService().action)
        // The title shows the tracked distance, which is 0.00 mi because no fix has arrived.
        waitFor("tracking widget") { text(R.id.widget_title) == "Tracking • 0.00 mi" }
        assertEquals("End shift", text(R.id.widget_action))

        // End is tapped while another tab shows.
        val shiftId = openShift()!!.id
        composeRule.onNodeWithText("Trips").performClick()
        // The widget's End tap also goes through the activity, then reaches the service as END.
        tapButton()
        deliverStartedActivity()
        assertEquals(TrackingService.ACTION_END, runStartedService().action)
        waitForText("Start shift")
        assertEquals(ShiftStatus.ENDED, runBlocking { app.shiftRepository.getShift(shiftId) }!!.status)
        // The widget returns to its idle text once the shift has ended.
        waitFor("idle widget again") { text(R.id.widget_title) == "No shift open" }
    }

    @Test
    fun pausedShiftRemindsAndTheReminderResumes() {
        freshDatabase()
        grant(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        // The shift is started through the repository, not the UI; the screen picks it up and
        // shows Pause.
        runBlocking { app.shiftRepository.startShift() }
        waitForText("Pause")
        // The button is scrolled into view before the click.
        composeRule.onNodeWithText("Pause").performScrollTo().performClick()
        // Consumes the command that Pause sent, which also builds the service instance used later
        // in the test.
        runStartedService()
        waitForText("Resume")
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The reminder alarm is scheduled asynchronously, so its arrival is polled.
        waitFor("reminder alarm") { alarms.peekNextScheduledAlarm() != null }

        // Fifteen minutes on: the alarm rings and its broadcast reaches PauseReminderReceiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        // The receiver posts only after reading the shift, so the notification is polled.
        waitFor("reminder") { nm.getNotification(TrackingService.PAUSE_REMINDER_ID) != null }
        val reminder = nm.getNotification(TrackingService.PAUSE_REMINDER_ID)
        assertEquals("Still paused — no miles recording", shadowOf(reminder).contentTitle)

        // The reminder's Resume action starts the service command directly, with no activity in
        // between.
        reminder.actions.single { it.title == "Resume" }.actionIntent.send()
        assertEquals(TrackingService.ACTION_RESUME, runStartedService().action)
        waitForText("Pause")
        // The shift is ACTIVE again after RESUME, and the reminder is then cancelled.
        assertEquals(ShiftStatus.ACTIVE, openShift()!!.status)
        waitFor("reminder cleared") { nm.getNotification(TrackingService.PAUSE_REMINDER_ID) == null }
    }

    @Test
    fun bootPicksUpThePersistedOpenShift() {
        freshDatabase()
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        fun boot() {
            // The broadcast is limited to the app's package, and idling the main looper runs the
            // receiver's onReceive.
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }
        boot()
        // With no open shift, a boot starts no service.
        assertNull("nothing to recover", shadowOf(app).peekNextStartedService())

        val shift = runBlocking { app.shiftRepository.startShift() }
        boot()
        // With an open shift persisted, a boot sends RECOVER to the service.
        assertEquals(TrackingService.ACTION_RECOVER, runStartedService().action)
        // The service goes to the foreground with its tracking notification; that is awaited
        // before the GPS request.
        waitFor("foreground") { shadowOf(service).lastForegroundNotification != null }
        assertEquals("Tracking mileage", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
        // GPS answers the recovered service's request with a 1 km drive: it goes to the shift's
        // open trip, as recovery attaches to it rather than opening another.
        val gps = shadowOf(app.getSystemService(LocationManager::class.java))
        waitFor("location request") { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // The fixes are timed one minute ago and now. TrackingEngineTest shows a fix received more
        // than two minutes after its time is rejected as stale, so neither fix here is.
        val t0 = System.currentTimeMillis() - 60_000
        gps.simulateLocation(LocationManager.GPS_PROVIDER, gpsFix(0.0, t0), gpsFix(1000.0, t0 + 60_000))
        fun trips() = runBlocking { app.tripRepository.observeForShift(shift.id).first() }
        // Polled until the distance passes 999 m, leaving one metre of tolerance.
        waitFor("the drive recorded") { trips().sumOf { it.distanceM } > 999.0 }
        // Only one trip exists, so the drive was added to the shift's existing trip.
        assertEquals(1, trips().size)
    }
}
