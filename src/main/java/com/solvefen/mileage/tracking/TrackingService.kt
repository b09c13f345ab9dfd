/*
 * Runs a foreground location service that records an open shift's GPS fixes into trips and keeps
 * live mile totals for its notification. Each command intent and each batch of location deliveries
 * runs in a coroutine that holds one shared mutex, so the shift and trip ids, counters, request
 * mode, engine and stop tracker change one step at a time. Fixes pass through the tracking engine,
 * which can trigger automatic trip splits and inferred work stops; each fix is stored before it is
 * added to the counters. A paused shift switches to a low-power watch that can only prompt the
 * driver to resume, and the companion holds the intents, alarms and recovery notifications used
 * from outside the service.
 */
package com.solvefen.mileage.tracking

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripAudit
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.domain.ClassifyInput
import com.solvefen.mileage.domain.TripClassifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Foreground tracking service. It runs as a location-type foreground service
 * (FOREGROUND_SERVICE_TYPE_LOCATION) and owns the location request. Commands and
 * location deliveries are serialized through a mutex, and every fix is persisted before
 * the in-memory mile counters are updated.
 */
class TrackingService : Service() {

    /**
     * Assigned in onCreate, which the system runs before any onStartCommand, so every command
     * coroutine can use it for repositories and the database.
     */
    private lateinit var app: MileageApp
    /**
     * SupervisorJob keeps one failing command coroutine from cancelling the others; onDestroy
     * cancels the whole scope, including commands still waiting on the mutex.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Every command and every location batch runs inside withLock, so a split, a pause and a fix
     * batch never interleave over the fields below.
     */
    internal val mutex = Mutex()

    /**
     * Created on first use, which is the first startUpdates or the removal in onDestroy.
     */
    private val fused: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    /**
     * -1 means no shift attached; handleLocations treats any value <= 0 as unset and looks up the
     * open shift itself.
     */
    private var shiftId: Long = -1
    /**
     * Either -1 or a trip that may since have been closed elsewhere, so handleLocations checks it
     * again before writing any fix.
     */
    private var tripId: Long = -1
    /**
     * Time of the last refresh of the ongoing notification, compared with NOTIFY_THROTTLE_MS in
     * maybeNotify.
     */
    private var lastNotifyMs = 0L
    /**
     * Miles shown in the notification; refreshMiles rebuilds both counters from stored trip
     * distances, and each accepted fix adds its delta to both.
     */
    private var shiftMiles = 0.0
    private var tripMiles = 0.0

    /**
     * Decides per fix whether it is accepted, how far it moved, and whether a dwell calls for a
     * split; reset whenever no distance may bridge from the previous fix.
     */
    private val engine = TrackingEngine()
    /**
     * Together with watchMode, records what the fused client was last asked for, so startUpdates
     * can skip a repeat request in the same mode and stopUpdates knows whether anything is
     * registered.
     */
    private var requesting = false
    private var watchMode = false
    /**
     * Turns dwell splits, accepted movement and shift inactivity into open and close stop events.
     */
    private val autoStops = AutoStopTracker()
    /**
     * Id of the inferred stop opened by this instance, or -1; a stop is ended here only while this
     * is positive, and it is cleared afterwards.
     */
    private var inferredStopId: Long = -1
    // Low-frequency listen loop during an open pause so driving while paused can be flagged.
    private val pauseWatch = PauseWatch()

    override fun onCreate() {
        super.onCreate()
        app = application as MileageApp
        // The tracking channel must exist before goForeground posts the ongoing notification on
        // it.
        createChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The extra is read inside the coroutine; a missing extra gives -1, and startTracking
            // then uses the persisted open shift.
            ACTION_START -> scope.launch {
                mutex.withLock { startTracking(intent?.getLongExtra(EXTRA_SHIFT_ID, -1L) ?: -1L) }
            }
            // A sticky restart delivers no intent: rebuild from the persisted open shift.
            null -> scope.launch { mutex.withLock { recoverOpenShift() } }
            ACTION_PAUSE -> scope.launch { mutex.withLock { pauseTracking() } }
            ACTION_RESUME -> scope.launch { mutex.withLock { resumeTracking() } }
            ACTION_END -> scope.launch { mutex.withLock { endTracking() } }
            ACTION_RECOVER -> scope.launch { mutex.withLock { recoverOpenShift() } }
            // A driver-requested split resets the engine, unlike the automatic split taken from
            // handleLocations.
            ACTION_SPLIT -> scope.launch { mutex.withLock { splitTrip(manual = true) } }
        }
        // START_STICKY lets the system recreate the service after the process dies and call this
        // with a null intent, which is handled by the recovery branch above.
        return START_STICKY
    }

    override fun onDestroy() {
        // Updates are removed first so the callback stops launching batches; a revoked permission
        // throws SecurityException here and is ignored so teardown continues.
        try { fused.removeLocationUpdates(callback) } catch (_: SecurityException) {}
        scope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * An id above zero loads that shift; zero or -1 falls back to the open shift. ACTIVE and
     * PAUSED attach to the open trip or create one; PAUSED returns early in watch mode.
     */
    private suspend fun startTracking(id: Long) {
        val shift = if (id > 0) app.shiftRepository.getShift(id) else app.shiftRepository.getOpenShift()
        // A missing or ended shift leaves nothing to track, so the service stops before going
        // foreground.
        if (shift == null || shift.status == ShiftStatus.ENDED) { stopSelf(); return }
        shiftId = shift.id
        when (shift.status) {
            ShiftStatus.ACTIVE -> tripId = currentTripId() // attach to the open trip
            // Paused shifts show the paused notification and only run the watch; the return skips
            // the engine reset and the full-rate request.
            ShiftStatus.PAUSED -> { tripId = currentTripId(); goForeground(paused = true); enterPauseWatch(); return }
            ShiftStatus.ENDED -> { stopSelf(); return }
        }
        // A fresh engine has no previous fix, so no distance is credited for the time before
        // tracking started.
        engine.reset()
        goForeground(paused = false)
        startUpdates()
    }

    /** Process-restart / boot recovery: rebuild everything from the persisted open shift. */
    private suspend fun recoverOpenShift() {
        // With no open shift there is nothing to rebuild, so the service stops.
        val shift = app.shiftRepository.getOpenShift()
        if (shift == null) { stopSelf(); return }
        shiftId = shift.id
        tripId = currentTripId() // never a duplicate: attach to the existing open trip
        engine.reset()
        // A restarted process cannot know which stop it opened, so stop state is dropped and the
        // database is consulted next.
        autoStops.reset()
        inferredStopId = -1
        // Close any lingering inferred stop; manual ones survive untouched.
        val open = app.stopRepository.openNow(shiftId)
        if (open != null && !open.manual) app.stopRepository.endInferredStop(open.id, System.currentTimeMillis())
        // Runs after tripId is set, because refreshMiles picks the trip counter by that id.
        refreshMiles()
        if (shift.status == ShiftStatus.PAUSED) {
            goForeground(paused = true)
            enterPauseWatch()
        } else {
            goForeground(paused = false)
            startUpdates()
        }
    }

    private suspend fun pauseTracking() {
        // IllegalStateException is ignored so the service still reaches the paused state when the
        // repository refuses, for example on an already paused shift.
        try { app.shiftRepository.pauseShift() } catch (_: IllegalStateException) { /* already paused/ended */ }
        // The pause time closes any inferred stop, so a stop is not left open across the pause.
        closeInferredStop(System.currentTimeMillis())
        // The paused notification shows stored totals rather than in-memory counts.
        refreshMiles()
        goForeground(paused = true)
        enterPauseWatch()
    }

    /** Shared by start, pause and recovery: switch to the light running-paused watch. */
    private fun enterPauseWatch() {
        pauseWatch.reset()
        cancelPauseAlerts(this)
        startUpdates(watch = true)
        schedulePauseReminder(this)
    }

    private suspend fun resumeTracking() {
        // As with pause, a refused resume still leads to the running state below.
        try { app.shiftRepository.resumeShift() } catch (_: IllegalStateException) {}
        pauseWatch.reset()
        cancelPauseAlerts(this)
        engine.reset() // no pause gap counts as miles
        // Stop state is dropped together with the engine, so the first fix after resume starts
        // dwell and departure tracking afresh.
        autoStops.reset()
        inferredStopId = -1
        refreshMiles()
        goForeground(paused = false)
        // Returns to the high-accuracy request, replacing the watch request.
        startUpdates()
    }

    private suspend fun endTracking() {
        cancelPauseAlerts(this)
        // Updates are stopped before the shift is ended, so no new batches are requested while it
        // closes.
        stopUpdates()
        // Null when endShift throws IllegalStateException; the cleanup below still runs and only
        // the odometer nudge is skipped.
        val shift = try { app.shiftRepository.endShift() } catch (_: IllegalStateException) { null }
        // Close any open inferred stop at the shift boundary.
        closeInferredStop(System.currentTimeMillis())
        // Classify the trip that just closed.
        val closedTrip = tripId
        // tripId is still the trip that was open at the end; -1 means none was attached and
        // nothing is classified.
        if (closedTrip > 0) classifyClosedTrip(closedTrip)
        if (shift != null) postEndOdoNudge(shift.id)

        // Removes the ongoing notification before stopping; the widget is refreshed so it no
        // longer shows the shift as running.
        stopForeground(STOP_FOREGROUND_REMOVE)
        ShiftWidget.updateAll(this)
        stopSelf()
    }

    /** After a shift ends without a closing odometer reading, nudge the driver to photograph it. */
    private suspend fun postEndOdoNudge(shiftId: Long) {
        try {
            if (app.odoRepository.shiftPair(shiftId).second != null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) return
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists only updates it, so this is repeated on every
            // post.
            nm.createNotificationChannel(
                NotificationChannel(ODO_CHANNEL_ID, "Odometer reminders", NotificationManager.IMPORTANCE_DEFAULT))
            // Request code 1 keeps this activity PendingIntent apart from the plain open-app one
            // with code 0, so FLAG_UPDATE_CURRENT does not overwrite or drop the capture extra.
            val deep = PendingIntent.getActivity(this, 1,
                Intent(this, MainActivity::class.java).putExtra(EXTRA_OPEN_CAPTURE_ODO, true),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            nm.notify(ODO_NOTIFICATION_ID, NotificationCompat.Builder(this, ODO_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Shift ended — photo the odometer?")
                .setContentText("The closing reading completes the GPS-vs-odometer check.")
                .setContentIntent(deep).setAutoCancel(true).build())
        } catch (_: Exception) { /* nudge is best-effort */ }
    }

    /**
     * Loads the trip and its endpoints, the work state at the trip's start, the home-office
     * setting and confirmed hubs, then stores the classifier's suggestion and counts a visit for
     * each hub it used.
     */
    private suspend fun classifyClosedTrip(closedTripId: Long) {
        try {
            val trip = app.tripRepository.getTrip(closedTripId) ?: return
            val points = app.tripRepository.endpoints(closedTripId)
            // The state is taken at the trip's start time, not at the time of classification.
            val state = app.workStateRepository.stateAt(trip.startedAtMs)
            val qualified = app.settingsStore.settings.value.homeOfficeQualified
            val hubs = app.hubRepository.confirmed()
            val result = TripClassifier.classify(
                ClassifyInput(points.first, points.second, state, qualified, hubs))
            app.tripRepository.applySuggestion(closedTripId, result)
            result.hubsUsed.forEach { app.hubRepository.bumpVisit(it) }
        } catch (_: Exception) {
            // classification is best-effort
        }
    }

    // ── Inferred work stops ─────────────────────────────────

    private suspend fun openInferredStop(input: FixInput, dwellSinceMs: Long?) {
        // The stop begins when the dwell began if the engine reports it; e.g. dwellSinceMs
        // 1_000_000 with a fix at 1_300_000 opens the stop at 1_000_000, otherwise at the fix's
        // own time.
        val start = dwellSinceMs ?: input.timeMs
        // A row is written only when the tracker reports OpenStop; any other event leaves no stop.
        if (autoStops.onDwellSplit(start) is AutoStopEvent.OpenStop) {
            val stop = app.stopRepository.startInferredStop(
                shiftId, start, input.lat, input.lng, input.accuracyM)
            // A null result leaves inferredStopId at -1, so later close events end nothing.
            inferredStopId = stop?.id ?: -1
        }
    }

    private suspend fun checkDeparture(deltaM: Double, atMs: Long) {
        // Each accepted fix's movement is fed to the tracker; when it reports a departure, the
        // open stop is ended at that fix's time.
        if (autoStops.onAcceptedFix(deltaM, atMs) is AutoStopEvent.CloseStop && inferredStopId > 0) {
            app.stopRepository.endInferredStop(inferredStopId, atMs)
            inferredStopId = -1
        }
    }

    private suspend fun closeInferredStop(atMs: Long) {
        // Used at pause and at shift end: the tracker is told the shift is inactive, and any stop
        // it still considers open is ended at atMs.
        if (autoStops.onShiftInactive(atMs) is AutoStopEvent.CloseStop && inferredStopId > 0) {
            app.stopRepository.endInferredStop(inferredStopId, atMs)
            inferredStopId = -1
        }
    }

    /** Close the open trip now (so its miles are finalized) and start a fresh one. */
    private suspend fun splitTrip(manual: Boolean) {
        // No shift attached, so there is no trip to close or open.
        if (shiftId <= 0) return
        val now = System.currentTimeMillis()
        val closing = app.tripRepository.getTrip(tripId)
        // Only a trip that is still open gets an end time, a SPLIT audit row and a classification;
        // a missing or already closed trip just leads to a new one.
        if (closing != null && closing.endedAtMs == null) {
            app.database.tripDao().update(closing.copy(endedAtMs = now))
            app.database.auditDao().insert(TripAudit(
                tripId = closing.id, atMs = now, action = "SPLIT",
                detail = if (manual) "Split by driver" else "Auto-split after dwell"))
            classifyClosedTrip(closing.id) // the closed segment still needs a suggestion
        }
        // autoSplit marks trips started by the dwell split rather than by the driver.
        val newTrip = app.database.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = now, autoSplit = !manual))
        app.database.auditDao().insert(TripAudit(
            tripId = newTrip, atMs = now, action = "CREATED",
            detail = if (manual) "Trip started by manual split" else "Trip started by dwell auto-split"))
        tripId = newTrip
        // The new trip starts from zero; shiftMiles is unchanged because no distance is lost or
        // moved.
        tripMiles = 0.0
        // Without this reset, the next delta would measure from the last fix of the closed trip
        // and give those metres to the new trip. An automatic split happens at the parked fix,
        // which is where the new trip starts: its engine keeps that anchor and its
        // once-per-stationary-stretch flag, so a phone left parked is not split again every
        // dwell period.
        if (manual) engine.reset() // clean anchor so no bridging distance crosses the split
    }

    /**
     * Registered with mainLooper, so results arrive on the main thread and are handed to the scope
     * at once.
     */
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val locations = result.locations
            // Empty results launch nothing.
            if (locations.isEmpty()) return
            // Decouple from the callback; the mutex keeps deliveries ordered.
            scope.launch { mutex.withLock { handleLocations(locations) } }
        }
    }

    /**
     * Attaches a shift if none is set, sends paused fixes to the watch, drops fixes for other
     * states, then runs each fix through the engine, stores it accepted or rejected, and refreshes
     * the notification once per batch.
     */
    internal suspend fun handleLocations(locations: List<Location>) {
        if (shiftId <= 0) {
            // No open shift means nothing can be recorded, so the service stops and the batch is
            // dropped.
            val open = app.shiftRepository.getOpenShift() ?: run { stopSelf(); return }
            shiftId = open.id
            refreshMiles() // the counters were computed without a shift
        }
        // The status is read fresh for each batch, so a pause or end that ran before this batch is
        // respected.
        val shift = app.shiftRepository.getShift(shiftId) ?: run { stopSelf(); return }
        when (shift.status) {
            ShiftStatus.PAUSED -> { watchPausedFixes(locations); return } // absolute no-record rule
            ShiftStatus.ACTIVE -> {}
            else -> return
        }
        // Re-attach if the current trip has already been closed.
        val existing = if (tripId > 0) app.tripRepository.getTrip(tripId) else null
        // A trip closed or merged away elsewhere, for example by a split, is never written to
        // again; the fix goes to the shift's open trip, or a new trip is created if none is open.
        if (existing == null || existing.endedAtMs != null) tripId = currentTripId()

        // One receive time is shared by every fix in the batch, while timeMs is each fix's own
        // time.
        val now = System.currentTimeMillis()
        for (loc in locations) {
            // A missing accuracy becomes Float.MAX_VALUE so it never reads as precise; a missing
            // speed becomes null.
            val input = FixInput(
                lat = loc.latitude, lng = loc.longitude,
                accuracyM = if (loc.hasAccuracy()) loc.accuracy else Float.MAX_VALUE,
                timeMs = loc.time,
                speedMps = if (loc.hasSpeed()) loc.speed else null,
                receivedAtMs = now)

            when (val outcome = engine.process(input)) {
                is EngineOutcome.Accepted -> {
                    // The split runs before the fix is stored, so this fix and its delta go to the
                    // new trip; the automatic split keeps the engine's anchor.
                    if (outcome.splitTrip) {
                        splitTrip(manual = false)
                        openInferredStop(input, outcome.dwellSinceMs)
                    }
                    // Departure is checked after any split, so a stop opened for this fix sees the
                    // same fix's movement next.
                    checkDeparture(outcome.deltaM, input.timeMs)
                    // Persist the fix, then update the in-memory mile counters.
                    app.tripRepository.recordFix(
                        LocationFix(
                            tripId = tripId, lat = input.lat, lng = input.lng,
                            accuracyM = input.accuracyM, timeMs = input.timeMs,
                            speedMps = input.speedMps,
                            accepted = true,
                            deltaM = outcome.deltaM, gapBefore = outcome.gapBefore),
                        creditDistanceM = outcome.deltaM, markGap = outcome.gapBefore)
                    // Both counters grow only after recordFix returns, so a failed write adds no
                    // miles to the display.
                    tripMiles += outcome.deltaM / METERS_PER_MILE
                    shiftMiles += outcome.deltaM / METERS_PER_MILE
                }
                is EngineOutcome.Rejected -> {
                    // Store the rejected fix for diagnostics only — zero distance.
                    app.tripRepository.recordFix(
                        LocationFix(
                            tripId = tripId, lat = input.lat, lng = input.lng,
                            accuracyM = input.accuracyM, timeMs = input.timeMs,
                            speedMps = input.speedMps,
                            accepted = false, rejectReason = outcome.reason.name,
                            deltaM = 0.0),
                        creditDistanceM = 0.0, markGap = false)
                }
            }
        }
        // Called once after the whole batch, and throttled again inside.
        maybeNotify()
    }

    /**
     * Returns the shift's open trip or creates one with a CREATED audit row; as a side effect
     * tripMiles is set from the open trip's stored distance or to zero.
     */
    private suspend fun currentTripId(): Long {
        val open = app.database.tripDao().getOpenTripForShift(shiftId)
        if (open != null) { tripMiles = open.distanceM / METERS_PER_MILE; return open.id }
        val now = System.currentTimeMillis()
        // Only reached when the shift has no open trip, so each call leaves at most one new open
        // trip.
        val id = app.database.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = now))
        app.database.auditDao().insert(TripAudit(
            tripId = id, atMs = now, action = "CREATED",
            detail = "Trip opened by tracker"))
        tripMiles = 0.0
        return id
    }

    // ── Running-paused driving notice ─────────────────────

    /**
     * Feed paused-state fixes to the pause watch only to decide whether to *prompt* —
     * never to record anything. When it reports a departure while still paused, post a
     * one-tap-Resume notification.
     */
    private fun watchPausedFixes(locations: List<Location>) {
        // Nothing here writes to the database; the watch only decides whether a prompt is due.
        val now = System.currentTimeMillis()
        for (loc in locations) {
            val input = FixInput(
                lat = loc.latitude, lng = loc.longitude,
                accuracyM = if (loc.hasAccuracy()) loc.accuracy else Float.MAX_VALUE,
                timeMs = loc.time,
                receivedAtMs = now)
            // The first fix the watch flags posts one prompt and the rest of the batch is skipped.
            if (pauseWatch.onFix(input)) {
                postMovingWhilePaused()
                break
            }
        }
    }

    /**
     * Posts a high-importance alert with a Resume action; without notification permission on API
     * 33 and later it posts nothing.
     */
    private fun postMovingWhilePaused() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) return
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(
                NotificationChannel(PAUSE_CHANNEL_ID, "Pause alerts", NotificationManager.IMPORTANCE_HIGH))
            val openApp = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // Request code 2 keeps this service PendingIntent apart from the notification toggle
            // with code 1, whose action is PAUSE or RESUME.
            val resume = PendingIntent.getService(this, 2,
                Intent(this, TrackingService::class.java).setAction(ACTION_RESUME),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            nm.notify(PAUSE_MOVING_ID, NotificationCompat.Builder(this, PAUSE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Driving while paused?")
                .setContentText("You left and tracking is still paused — Resume to record miles.")
                .setContentIntent(openApp).setAutoCancel(true)
                .addAction(0, "Resume", resume).build())
        } catch (_: Exception) { /* best-effort */ }
    }

    /**
     * Watch mode asks for balanced-power updates every 30 s at most and only after 50 m; tracking
     * mode asks for high accuracy every 4 s, no faster than 2 s, after 5 m.
     */
    @SuppressLint("MissingPermission")
    private fun startUpdates(watch: Boolean = false) {
        // Already requesting in the mode we want: nothing to do.
        if (requesting && watchMode == watch) return
        // Any existing request is removed first, so the callback is registered under one mode at a
        // time.
        stopUpdates()
        // Without either location permission the service stays idle with requesting false, so a
        // later call tries again.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)) return
        val request = if (watch) LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, PAUSE_WATCH_INTERVAL_MS)
            .setMinUpdateDistanceMeters(PAUSE_WATCH_DISTANCE_M)
            .setWaitForAccurateLocation(false).build()
        else LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS)
            .setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL_MS)
            .setMinUpdateDistanceMeters(MIN_UPDATE_DISTANCE_M)
            .setWaitForAccurateLocation(false)
            .build()
        try {
            fused.requestLocationUpdates(request, callback, mainLooper)
            // The flags are set only after the request succeeds, so a SecurityException leaves
            // them saying nothing is registered.
            requesting = true
            watchMode = watch
        } catch (_: SecurityException) {
            // permission revoked mid-flight; stay idle
        }
    }

    private fun stopUpdates() {
        // Nothing registered means nothing to remove.
        if (!requesting) return
        try {
            fused.removeLocationUpdates(callback)
        } catch (_: SecurityException) {}
        requesting = false
        watchMode = false
    }

    /**
     * Takes one snapshot of the shift's trips; e.g. trips of 3000 m and 2000 m with tripId on the
     * second give shiftMiles from 5000 m and tripMiles from 2000 m, and an unknown tripId gives
     * tripMiles 0.
     */
    private suspend fun refreshMiles() {
        val all = app.tripRepository.observeForShift(shiftId).first()
        shiftMiles = all.sumOf { it.distanceM } / METERS_PER_MILE
        tripMiles = all.firstOrNull { it.id == tripId }?.distanceM?.div(METERS_PER_MILE) ?: 0.0
    }

    private suspend fun maybeNotify() {
        val now = System.currentTimeMillis()
        // With the 5000 ms throttle, a refresh at 10_000 blocks one at 13_000, while one at 15_000
        // goes through.
        if (now - lastNotifyMs < NOTIFY_THROTTLE_MS) return
        lastNotifyMs = now
        // Always builds the running form, since only the active path of handleLocations calls
        // this.
        notify(buildNotification(paused = false))
        ShiftWidget.updateAll(this)
    }

    private fun hasLocationPermission(): Boolean =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    private fun goForeground(paused: Boolean) {
        // Without location permission the service removes its notification, warns the driver and
        // stops, leaving the shift open in storage.
        if (!hasLocationPermission()) {
            // Android 14+ forbids FGS type=location without a live permission — fail safe.
            stopForeground(STOP_FOREGROUND_REMOVE)
            postPermissionLost()
            stopSelf()
            return
        }
        val notification = buildNotification(paused)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the location type is passed to startForeground.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Counts as a notification refresh, so the throttle in maybeNotify restarts here.
        lastNotifyMs = System.currentTimeMillis()
        ShiftWidget.updateAll(this)
    }

    private fun notify(notification: Notification) {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Same id as the foreground notification, so this replaces its text in place.
        nm.notify(NOTIFICATION_ID, notification)
    }

    /** Location permission vanished while a shift may be open — surface it loudly, fail safe. */
    private fun postPermissionLost() {
        // On API 33 and later, nothing is posted without notification permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED) return
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(RECOVERY_CHANNEL_ID, "Tracking recovery", NotificationManager.IMPORTANCE_HIGH))
        val openApp = PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        nm.notify(RECOVERY_NOTIFICATION_ID, NotificationCompat.Builder(this, RECOVERY_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Location permission removed — tracking stopped")
            .setContentText("Your shift is still open. Tap to re-grant and resume.")
            .setContentIntent(openApp).setAutoCancel(true).build())
    }

    /**
     * Taps open the app; the action targets this service with RESUME when paused and PAUSE
     * otherwise. Numbers use two decimals in the default locale, e.g. 3.14159 mi shows as 3.14.
     */
    private fun buildNotification(paused: Boolean): Notification {
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val toggleAction = if (paused) ACTION_RESUME else ACTION_PAUSE
        val togglePending = PendingIntent.getService(
            this, 1,
            Intent(this, TrackingService::class.java).setAction(toggleAction),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val text = if (paused) {
            "Paused — %.2f mi, nothing recording".format(shiftMiles)
        } else {
            "%.2f mi shift • %.2f mi trip".format(shiftMiles, tripMiles)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(if (paused) "Mileage paused" else "Tracking mileage")
            .setContentText(text)
            .setContentIntent(openApp)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, if (paused) "Resume" else "Pause", togglePending)
            .build()
    }

    private fun createChannel() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Low importance keeps the ongoing notification quiet on each text refresh.
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Mileage tracking", NotificationManager.IMPORTANCE_LOW))
    }

    companion object {
        const val CHANNEL_ID = "tracking"
        const val RECOVERY_CHANNEL_ID = "tracking_recovery"
        const val PAUSE_CHANNEL_ID = "pause_alerts"
        /**
         * Each notification has its own id, so posting or cancelling one never replaces another.
         */
        const val NOTIFICATION_ID = 1001
        const val RECOVERY_NOTIFICATION_ID = 1002
        const val ODO_CHANNEL_ID = "odo_reminder"
        const val ODO_NOTIFICATION_ID = 1003
        const val PAUSE_MOVING_ID = 1004
        const val PAUSE_REMINDER_ID = 1005

        /** Deep-links the end-of-day odometer nudge. */
        const val EXTRA_OPEN_CAPTURE_ODO = "open_capture_odo"

        // ACTION_START carries the shift id; without one the persisted open shift is used.
        const val ACTION_START = "com.solvefen.mileage.action.START"
        const val EXTRA_SHIFT_ID = "shift_id"

        /**
         * Built the same way on every call, so cancel finds the alarm that schedulePauseReminder
         * set.
         */
        private fun pauseReminderIntent(context: Context) = PendingIntent.getBroadcast(
            context, PAUSE_REMINDER_REQUEST,
            Intent(context, PauseReminderReceiver::class.java).setAction(ACTION_PAUSE_REMINDER),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        /** Arm this pause period's single reminder. Best-effort — never throws or rolls back
         *  the pause itself. */
        fun schedulePauseReminder(context: Context) {
            // An inexact alarm that may fire in Doze, PAUSE_REMINDER_AFTER_MS after the pause;
            // re-arming with a matching intent replaces the pending one.
            try {
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + PAUSE_REMINDER_AFTER_MS,
                    pauseReminderIntent(context))
            } catch (_: Exception) { /* best-effort */ }
        }

        /** Park any armed reminder and any posted pause alert. */
        fun cancelPauseAlerts(context: Context) {
            // The alarm and the notifications are cancelled in separate try blocks, so a failure
            // in one still runs the other.
            try {
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .cancel(pauseReminderIntent(context))
            } catch (_: Exception) { /* best-effort */ }
            try {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(PAUSE_MOVING_ID)
                nm.cancel(PAUSE_REMINDER_ID)
            } catch (_: Exception) { /* best-effort */ }
        }
        const val ACTION_PAUSE = "com.solvefen.mileage.action.PAUSE"
        const val ACTION_PAUSE_REMINDER = "com.solvefen.mileage.action.PAUSE_REMINDER"
        const val ACTION_RESUME = "com.solvefen.mileage.action.RESUME"
        const val ACTION_END = "com.solvefen.mileage.action.END"
        const val ACTION_RECOVER = "com.solvefen.mileage.action.RECOVER"
        const val ACTION_SPLIT = "com.solvefen.mileage.action.SPLIT"

        /**
         * Tracking-mode request: target interval, fastest interval and minimum distance between
         * deliveries.
         */
        const val UPDATE_INTERVAL_MS = 4000L
        const val MIN_UPDATE_INTERVAL_MS = 2000L
        const val MIN_UPDATE_DISTANCE_M = 5f
        /**
         * Minimum gap between refreshes of the ongoing notification while fixes arrive.
         */
        const val NOTIFY_THROTTLE_MS = 5000L

        // Running-paused driving watch: balanced-power updates every 30 s at most.
        const val PAUSE_WATCH_INTERVAL_MS = 30_000L
        const val PAUSE_WATCH_DISTANCE_M = 50f

        // Delay before the paused-shift reminder fires.
        const val PAUSE_REMINDER_AFTER_MS = 15 * 60_000L
        /**
         * Fixed request code shared by scheduling and cancelling the reminder broadcast.
         */
        private const val PAUSE_REMINDER_REQUEST = 7

        /**
         * Sends ACTION_START with the shift id through startForegroundService, which requires the
         * service to go foreground soon after.
         */
        fun start(context: Context, shiftId: Long) {
            val intent = Intent(context, TrackingService::class.java)
                .setAction(ACTION_START)
                .putExtra(EXTRA_SHIFT_ID, shiftId)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Every control action, including pause and end, reaches the service through
         * startForegroundService.
         */
        fun control(context: Context, action: String) {
            val intent = Intent(context, TrackingService::class.java).setAction(action)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Boot/update recovery: if a shift is persisted as open, restart tracking. An
         * uncaught IllegalStateException here would crash the process during boot, so on
         * a denied foreground-service start post a tap-to-resume notification instead.
         */
        fun recoverAfterBoot(context: Context) {
            // Reads the open-shift id the repository keeps in preferences; zero or below means no
            // shift is open, so nothing starts.
            val prefs = context.getSharedPreferences(ShiftRepository.PREFS, Context.MODE_PRIVATE)
            if (prefs.getLong(ShiftRepository.KEY_OPEN_SHIFT, -1L) <= 0) return
            // Both IllegalStateException and SecurityException from a refused start lead to the
            // tap-to-resume notification instead of a crash.
            try {
                ContextCompat.startForegroundService(
                    context,
                    Intent(context, TrackingService::class.java).setAction(ACTION_RECOVER))
            } catch (_: IllegalStateException) {
                postTapToResume(context)
            } catch (_: SecurityException) {
                postTapToResume(context)
            }
        }

        /**
         * Uses the recovery channel and id, the same ones postPermissionLost uses, so at most one
         * recovery notice shows at a time.
         */
        private fun postTapToResume(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) return
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(
                NotificationChannel(RECOVERY_CHANNEL_ID, "Tracking recovery", NotificationManager.IMPORTANCE_HIGH))
            val openApp = PendingIntent.getActivity(context, 0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            nm.notify(RECOVERY_NOTIFICATION_ID, NotificationCompat.Builder(context, RECOVERY_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Shift still open — tap to resume tracking")
                .setContentText("The phone restarted during an open shift.")
                .setContentIntent(openApp).setAutoCancel(true).build())
        }

        /** Removes the end-of-shift odometer nudge. */
        fun cancelEndOdo(context: Context) {
            // Cancelling an id that is not showing has no effect.
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(ODO_NOTIFICATION_ID)
        }
    }
}
