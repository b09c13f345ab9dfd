package com.solvefen.mileage.tracking

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.R
import com.solvefen.mileage.data.db.MileageDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Home-screen widget showing whether a shift is running and its distance so far, with a
 * Start/End button. The button opens the app with a marker extra naming the requested action.
 * When no shift is open it instead offers to start one.
 */
class ShiftWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        updateAll(context)
    }

    companion object {
        /** Re-render every placed widget with the current shift status. Cheap and idempotent. */
        fun updateAll(context: Context) {
            // Launched on Dispatchers.IO because refresh reads the database; runCatching swallows
            // any failure so a broadcast never crashes, leaving the widget showing its last state.
            CoroutineScope(Dispatchers.IO).launch { runCatching { refresh(context.applicationContext) } }
        }

        internal suspend fun refresh(app: Context) {
            val manager = AppWidgetManager.getInstance(app)
            val ids = manager.getAppWidgetIds(ComponentName(app, ShiftWidget::class.java))
            // No widget placed means nothing to draw, so the database is never opened.
            if (ids.isEmpty()) return

            val db = MileageDatabase.get(app)
            val shift = db.shiftDao().getOpenShift()
            val tripMeters = if (shift != null) {
                // first() takes one snapshot of the trip list rather than observing it, so the
                // widget only changes when updateAll runs again.
                db.tripDao().observeForShift(shift.id).first().sumOf { it.distanceM }
            } else 0.0
            val miles = tripMeters / METERS_PER_MILE
            // A non-null lastPauseAtMs on the open shift is what marks it as paused.
            val paused = shift?.lastPauseAtMs != null
            val (title, subtitle) = widgetTexts(shift != null, paused, miles)
            val action = if (shift == null) WIDGET_ACTION_START else WIDGET_ACTION_END

            for (id in ids) {
                val views = RemoteViews(app.packageName, R.layout.shift_widget).apply {
                    setTextViewText(R.id.widget_title, title)
                    setTextViewText(R.id.widget_subtitle, subtitle)
                    setTextViewText(R.id.widget_action, if (shift == null) "Start shift" else "End shift")
                    // Request code id + 200 keeps each widget's button intent distinct from every
                    // other widget's, and its intent's action keeps it apart from every body intent
                    // (another widget's id + 100 can equal it), so FLAG_UPDATE_CURRENT cannot
                    // overwrite another one's action extra.
                    setOnClickPendingIntent(R.id.widget_action, actionIntent(app, action, id))
                    // Body uses id + 100 so it never collides with the action intent of the same
                    // widget.
                    setOnClickPendingIntent(R.id.widget_body, openIntent(app, id))
                }
                manager.updateAppWidget(id, views)
            }
        }

        /** Tap the widget body to just open the app. */
        private fun openIntent(app: Context, id: Int): PendingIntent = PendingIntent.getActivity(
            app, id + 100, Intent(app, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        /** Tap the button to open the app with a start/end action to perform. */
        private fun actionIntent(app: Context, action: String, id: Int): PendingIntent =
            PendingIntent.getActivity(
                app, id + 200,
                Intent(app, MainActivity::class.java).setAction(action).putExtra(MainActivity.EXTRA_WIDGET_ACTION, action),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }
}
