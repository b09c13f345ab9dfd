@file:JvmName("ShiftWidgetKt")

package com.solvefen.mileage.tracking

/** Marker extra telling [com.solvefen.mileage.MainActivity] what the widget button asked for. */
const val WIDGET_ACTION_START = "start"
const val WIDGET_ACTION_END = "end"

/**
 * The (title, subtitle) the widget shows for a given shift state. When no shift is open it
 * prompts to start one; when open it shows the distance and the state (paused vs tracking),
 * with the End button doing the rest.
 */
fun widgetTexts(shiftOpen: Boolean, paused: Boolean, milesMi: Double): Pair<String, String> {
    // With no open shift the distance is ignored.
    if (!shiftOpen) return "No shift open" to "Tap Start to begin tracking"
    // Two decimals, so 1609.344 m shows as "1.00 mi" and 0 m as "0.00 mi".
    val miles = "%.2f mi".format(milesMi)
    return if (paused) "Paused • $miles" to "Open the app to resume, or End" else "Tracking • $miles" to "Tap End to finish the shift"
}
