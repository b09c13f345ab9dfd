/*
 * Turns launch intents into three pending requests that the Compose navigation graph watches and
 * then clears. The launch intent seeds each request in onCreate. Later intents delivered to the
 * running activity only set a request when their extra is present, so they never wipe one still
 * waiting. NavGraph gets each flow with its own clearing callback. Clearing the start-shift
 * request also calls ShiftGeofences.cancelPrompts.
 */
package com.solvefen.mileage

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController
import com.solvefen.mileage.tracking.ShiftGeofences
import com.solvefen.mileage.tracking.TrackingService
import com.solvefen.mileage.ui.nav.NavGraph
import com.solvefen.mileage.ui.theme.MileageTheme
import kotlinx.coroutines.flow.MutableStateFlow

/** Single-activity host. Singleton-wiring from [MileageApp]; all navigation lives in [NavGraph]. */
class MainActivity : ComponentActivity() {

    /**
     * Pending "capture odometer" request, delivered either to onCreate or
     * (when the activity is already alive) to onNewIntent. The Compose root consumes + clears it.
     */
    private val openCaptureOdo = MutableStateFlow(false)

    /** Pending "start shift at <hub>" request. */
    private val startShiftHub = MutableStateFlow<String?>(null)

    /** Pending widget action. */
    private val widgetAction = MutableStateFlow<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as MileageApp
        // These reads use the activity's current intent, so a missing extra resets a request to
        // false or null when the activity is created.
        openCaptureOdo.value = isCaptureOdoIntent(intent)
        startShiftHub.value = intent?.getStringExtra(ShiftGeofences.EXTRA_START_HUB)
        widgetAction.value = intent?.getStringExtra(EXTRA_WIDGET_ACTION)
        setContent {
            MileageTheme {
                val navController = rememberNavController()
                // Keying remember on the activity keeps one lambda instance across recompositions,
                // so NavGraph receives a stable callback instead of a new one on every pass.
                val onCaptureOdoConsumed = remember(this@MainActivity) { { openCaptureOdo.value = false } }
                val onStartHubConsumed = remember(this@MainActivity, app) {
                    {
                        startShiftHub.value = null
                        // Clearing the start-shift request also runs ShiftGeofences.cancelPrompts
                        // with the application context.
                        ShiftGeofences.cancelPrompts(app)
                    }
                }
                val onWidgetActionConsumed = remember(this@MainActivity) { { widgetAction.value = null } }
                NavGraph(
                    navController = navController,
                    app = app,
                    openCaptureOdo = openCaptureOdo,
                    onCaptureOdoConsumed = onCaptureOdoConsumed,
                    startShiftHub = startShiftHub,
                    onStartShiftConsumed = onStartHubConsumed,
                    widgetAction = widgetAction,
                    onWidgetActionConsumed = onWidgetActionConsumed,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the activity's intent return this newer intent from now on, for example
        // if the activity is later recreated.
        setIntent(intent)
        // The request is only ever raised here, never lowered, so an unrelated intent leaves a
        // pending capture request for the Compose root to consume.
        if (isCaptureOdoIntent(intent)) openCaptureOdo.value = true
        intent.getStringExtra(ShiftGeofences.EXTRA_START_HUB)?.let { startShiftHub.value = it }
        intent.getStringExtra(EXTRA_WIDGET_ACTION)?.let { widgetAction.value = it }
    }

    /**
     * A null intent or a missing extra gives false, because the safe call yields null and null ==
     * true is false.
     */
    private fun isCaptureOdoIntent(intent: Intent?): Boolean =
        intent?.getBooleanExtra(TrackingService.EXTRA_OPEN_CAPTURE_ODO, false) == true

    companion object {
        /** Intent extra carrying a widget action. */
        const val EXTRA_WIDGET_ACTION = "widget_action"
    }
}
