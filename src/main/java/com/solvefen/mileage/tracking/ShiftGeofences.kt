package com.solvefen.mileage.tracking

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.repo.HubRepository
import kotlinx.coroutines.tasks.await

/**
 * Geofence helper for shift prompts. HellO: arriving at a store while no shift is open prompts a
 * shift start, tagged with the hub name. GoodbyE: lingering at home while a shift is open prompts a
 * stop.
 */
object ShiftGeofences {
    const val GEO_REQUEST_CODE = 10
    const val ACTION_GEOFENCE = "com.solvefen.mileage.action.GEOFENCE"
    /** Notification channel for shift reminders (GoodbyE/HellO). */
    const val SHIFT_CHANNEL_ID = "shift_reminders"
    const val EXTRA_START_HUB = "start_hub_name"
    // Apart from TrackingService's ids (1001-1005), so cancelling a prompt never cancels a pause alert.
    const val HELLO_NOTIFICATION_ID = 1006
    const val GOODBYE_NOTIFICATION_ID = 1007
    const val HELLO_TAP_CODE = 11
    const val GOODBYE_TAP_CODE = 13
    /** Lingering counts as genuine arrival (drive-through DWELLS; drive-past doesn't). */
    const val DWELL_MS = 60_000L

    data class WantedFence(
        val id: String,
        val lat: Double,
        val lng: Double,
        val radiusM: Float,
        val transitions: Int,
        val loiteringMs: Int,
    )

    /** Map CONFIRMED hubs to fence specs (pure): home → dwell only; others → enter + dwell. */
    fun wanted(hubs: List<WorkHub>): List<WantedFence> =
        hubs.filter { it.status == HubStatus.CONFIRMED }.map { hub ->
            val transitions = when (hub.kind) {
                // Home gets no ENTER so that driving past it never prompts; only a 60 s dwell
                // counts.
                HubKind.HOME -> Geofence.GEOFENCE_TRANSITION_DWELL
                else -> Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_DWELL
            }
            // The fence id encodes the hub id so the receiver can map a transition back through
            // hubIdFromFence.
            WantedFence(
                fenceId(hub.id), hub.lat, hub.lng, hub.radiusM.toFloat(),
                transitions, DWELL_MS.toInt(),
            )
        }

    /** Should an arrival/dwell transition prompt HellO? Stores only, and only while no shift is open. */
    fun shouldHello(kind: HubKind, transition: Int, shiftOpen: Boolean): Boolean =
        kind == HubKind.STORE && !shiftOpen &&
            (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_DWELL)

    /** Should a dwell at home prompt GoodbyE? Home only, only while a shift is open. */
    fun shouldGoodbye(kind: HubKind, transition: Int, shiftOpen: Boolean): Boolean =
        kind == HubKind.HOME && shiftOpen && transition == Geofence.GEOFENCE_TRANSITION_DWELL

    /** Background ("Allow all the time") location granted? Required for fences to fire from anywhere. */
    fun hasBackgroundLocation(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        // Below API 29 there is no separate background permission, so fine location alone is
        // enough there.
        val background = Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        return fine && background
    }

    /** Register fences for CONFIRMED hubs, replacing any previously registered ones. */
    suspend fun sync(context: Context) {
        val app = context.applicationContext
        val client = LocationServices.getGeofencingClient(app)
        if (!hasBackgroundLocation(app)) {
            // Without background location the fences can't fire, so clear them.
            runCatching { client.removeGeofences(geofencePendingIntent(app)).await() }
            return
        }
        val hubs = HubRepository(MileageDatabase.get(app)).confirmed()
        // Old fences are removed before the new set is added so hubs that are no longer confirmed
        // stop firing; a failed removal is ignored and registration still goes ahead.
        runCatching { client.removeGeofences(geofencePendingIntent(app)).await() }
        val wanted = wanted(hubs)
        // With no confirmed hubs the removal above leaves nothing registered, and addGeofences is
        // skipped.
        if (wanted.isEmpty()) return

        val request = GeofencingRequest.Builder()
            // Already being inside a fence at registration triggers an enter event.
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(
                wanted.map { w ->
                    val b = Geofence.Builder()
                        .setRequestId(w.id)
                        .setCircularRegion(w.lat, w.lng, w.radiusM)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(w.transitions)
                    // The loitering delay only matters for fences with the DWELL transition, which
                    // every wanted fence has; DWELL_MS of 60_000 fits easily in the Int it needs.
                    b.setLoiteringDelay(w.loiteringMs)
                    b.build()
                }
            )
            .build()
        // Unlike the removals, a failure here is not caught and propagates to the caller.
        client.addGeofences(request, geofencePendingIntent(app)).await()
    }

    /**
     * The same request code, action and receiver give the same PendingIntent, which is what lets
     * removeGeofences match the one passed to addGeofences.
     */
    fun geofencePendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, GEO_REQUEST_CODE,
        Intent(context, GeofenceReceiver::class.java).setAction(ACTION_GEOFENCE),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
    )

    // ── Geofence interop ──────────────────────────────────────────────────

    fun fenceId(hubId: Long): String = "hub_$hubId"
    /**
     * Returns null unless the id starts with "hub_" and the rest parses as a Long, so "hub_7"
     * gives 7 while "7" or "hub_x" give null; fenceId and this must change together.
     */
    fun hubIdFromFence(requestId: String): Long? =
        requestId.removePrefix("hub_").toLongOrNull()?.takeIf { requestId.startsWith("hub_") }

    fun cancelPrompts(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both prompts are cleared whether or not either is showing.
        nm.cancel(HELLO_NOTIFICATION_ID)
        nm.cancel(GOODBYE_NOTIFICATION_ID)
    }
}
