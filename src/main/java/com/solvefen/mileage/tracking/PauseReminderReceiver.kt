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
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.ShiftStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Rung when a shift has been paused for a while without the user resuming — a nudge to
 * resume instead of leaving a paused shift open.
 *
 * Async pending result + IO coroutine. Side effects are plain notifications; errors are
 * swallowed and never propagated.
 */
class PauseReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != TrackingService.ACTION_PAUSE_REMINDER) return
        // goAsync keeps the broadcast alive past onReceive so the IO coroutine can read the
        // repository; every path must reach finish or the pending result leaks.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val app = context.applicationContext as MileageApp
                val open = app.shiftRepository.getOpenShift()
                // Only remind if still open AND still paused — a shift resumed or ended in
                // the meantime quietly ignores this stale alarm.
                if (open != null && open.status == ShiftStatus.PAUSED) {
                    postReminder(context.applicationContext, open.lastPauseAtMs)
                }
            } catch (e: Exception) {
                // Never let a receiver crash the process; the reminder just doesn't fire.
            } finally {
                // Runs on success, on an ignored stale alarm and on a swallowed exception alike,
                // so the pending result is always released.
                pending.finish()
            }
        }
    }

    internal fun postReminder(context: Context, pausedAtMs: Long?) {
        // From Android 13 posting needs the runtime POST_NOTIFICATIONS grant; without it the
        // reminder is dropped silently rather than attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return

        // Whole minutes since the pause, floored to 1 so a fresh pause never reads "Paused 0 min";
        // e.g. 150,000 ms elapsed gives 2. A null pause time leaves the minutes out of the text.
        val minutes = pausedAtMs?.let { (System.currentTimeMillis() - it) / 60_000 }?.coerceAtLeast(1)
        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists with this ID is a no-op, so calling it on
            // every reminder is harmless.
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Pause alerts", NotificationManager.IMPORTANCE_HIGH)
            )
            val openIntent = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Request code 2 keeps this PendingIntent distinct from the activity one;
            // FLAG_IMMUTABLE is required on Android 12 and later.
            val resumeIntent = PendingIntent.getService(
                context, 2,
                Intent(context, TrackingService::class.java).setAction(TrackingService.ACTION_RESUME),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Still paused — no miles recording")
                .setContentText(
                    (if (minutes != null) "Paused $minutes min. " else "") + "Resume to record miles."
                )
                .setContentIntent(openIntent)
                .setAutoCancel(true)
                .addAction(0, "Resume", resumeIntent)
                .build()
            // A fixed ID means a later reminder replaces the earlier one instead of stacking.
            nm.notify(ID_PAUSE_REMINDER, notification)
        } catch (e: Exception) {
            // Posting is best-effort; a failure just means no nudge.
        }
    }

    companion object {
        private const val CHANNEL_ID = "pause_alerts"
        private const val ID_PAUSE_REMINDER = 1005
    }
}
