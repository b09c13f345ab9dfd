@file:JvmName("BestEffortLocationKt")

package com.solvefen.mileage.tracking

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.tasks.await

/**
 * The last known fused location, or null without location permission or without a fix (or when
 * Play services cannot answer).
 */
@SuppressLint("MissingPermission") // guarded by the check below
suspend fun bestEffortLocation(context: Context): BestEffortLocation? {
    val app = context.applicationContext
    val granted =
        ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    if (!granted) return null
    return try {
        LocationServices.getFusedLocationProviderClient(app).lastLocation.await()
            ?.let { BestEffortLocation(it.latitude, it.longitude) }
    } catch (_: Exception) {
        null
    }
}
