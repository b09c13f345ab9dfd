package com.solvefen.mileage.tracking

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.GeofencingEvent
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.WorkHub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the fence transitions registered by [ShiftGeofences.sync]: HellO (a store arrival with
 * no open shift) offers to start a shift there, GoodbyE (a dwell at home with a shift open)
 * offers to end it. Errors are swallowed like [PauseReminderReceiver]'s.
 */
class GeofenceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ShiftGeofences.ACTION_GEOFENCE) return
        val event = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) return
        val hubIds = event.triggeringGeofences.orEmpty()
            .mapNotNull { ShiftGeofences.hubIdFromFence(it.requestId) }
        if (hubIds.isEmpty()) return
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                handle(context.applicationContext, event.geofenceTransition, hubIds)
            } catch (_: Exception) {
                // A receiver never crashes the process; the prompt just doesn't show.
            } finally {
                pending.finish()
            }
        }
    }

    /** Decides and posts the prompt for a [transition] of the fences of [hubIds]. */
    internal suspend fun handle(context: Context, transition: Int, hubIds: List<Long>) {
        val app = context.applicationContext as MileageApp
        val shiftOpen = app.shiftRepository.getOpenShift() != null
        for (id in hubIds) {
            val hub = app.hubRepository.getById(id) ?: continue
            when {
                ShiftGeofences.shouldHello(hub.kind, transition, shiftOpen) -> postHello(context, hub)
                ShiftGeofences.shouldGoodbye(hub.kind, transition, shiftOpen) -> postGoodbye(context)
            }
        }
    }

    private fun postHello(context: Context, hub: WorkHub) {
        val tap = PendingIntent.getActivity(
            context, ShiftGeofences.HELLO_TAP_CODE,
            Intent(context, MainActivity::class.java).putExtra(ShiftGeofences.EXTRA_START_HUB, hub.name),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        post(context, ShiftGeofences.HELLO_NOTIFICATION_ID, "At ${hub.name} — start a shift?",
            "Tap to start tracking miles here.", tap)
    }

    private fun postGoodbye(context: Context) {
        val tap = PendingIntent.getActivity(
            context, ShiftGeofences.GOODBYE_TAP_CODE,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_WIDGET_ACTION, WIDGET_ACTION_END),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        post(context, ShiftGeofences.GOODBYE_NOTIFICATION_ID, "Home — end your shift?",
            "Your shift is still open. Tap to end it.", tap)
    }

    private fun post(context: Context, id: Int, title: String, text: String, tap: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED) return
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(ShiftGeofences.SHIFT_CHANNEL_ID, "Shift reminders", NotificationManager.IMPORTANCE_DEFAULT))
        nm.notify(id, NotificationCompat.Builder(context, ShiftGeofences.SHIFT_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(tap).setAutoCancel(true).build())
    }
}
