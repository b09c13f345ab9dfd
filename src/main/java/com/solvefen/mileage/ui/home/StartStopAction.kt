package com.solvefen.mileage.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.StopCategory
import kotlinx.coroutines.tasks.await

/**
 * Acquires an (optional) GPS fix, then writes the stop. A denied permission
 * or a missing fix still starts the stop with null coordinates.
 */
internal class StartStopAction(
    private val context: Context,
    private val model: HomeViewModel,
    private val shift: Shift,
    private val category: StopCategory,
) {
    @SuppressLint("MissingPermission") // guarded by the explicit check below
    suspend fun run() {
        val app = context.applicationContext
        // Either fine or coarse permission is enough to ask for the last known location.
        val granted =
            ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        var lat: Double? = null
        var lon: Double? = null
        var acc: Float? = null
        if (granted) {
            try {
                // lastLocation may be null when the device has no cached fix; the stop is still
                // written without coordinates.
                val loc = LocationServices.getFusedLocationProviderClient(app).lastLocation.await()
                if (loc != null) {
                    lat = loc.latitude
                    lon = loc.longitude
                    // Accuracy stays null unless the fix reports one.
                    if (loc.hasAccuracy()) acc = loc.accuracy
                }
            } catch (_: Exception) {
                // No fix available — fall through with null coordinates.
            }
        }
        // A failed write reports through the model's error state instead of throwing to the
        // caller.
        try {
            model.stops.startStop(shift.id, category, lat, lon, acc)
        } catch (e: Exception) {
            model.error.value = e.message ?: "Could not save stop"
        }
    }
}
