/*
 * A stand-in for Google Play services' fused location provider, for Robolectric tests only:
 * Play services do not run there, so the real client never answers. getFusedLocationProviderClient
 * answers with a client whose lastLocation, requestLocationUpdates(request, callback, looper) and
 * removeLocationUpdates(callback) are served by the framework's LocationManager (GPS provider):
 * the last known location, and each fix or batch the framework delivers handed to the callback as a
 * LocationResult on the given looper. Robolectric's ShadowLocationManager plays the device. Other
 * members throw. Registered in src/test/resources/robolectric.properties; compiled into test
 * scope by the pom.
 */
package com.solvefen.mileage.stubs

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
            val manager = context.getSystemService(LocationManager::class.java)!!
            // The framework listener standing in for each of the app's callbacks.
            val listeners = HashMap<LocationCallback, LocationListener>()
            return Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)) { client, method, args ->
                val params = method.parameterTypes.toList()
                when {
                    method.name == "getLastLocation" && params.isEmpty() ->
                        Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                    method.name == "requestLocationUpdates" &&
                        params == listOf(LocationRequest::class.java, LocationCallback::class.java, Looper::class.java) -> {
                        val request = args[0] as LocationRequest
                        val callback = args[1] as LocationCallback
                        // A batch the framework delivers stays one LocationResult, as the fused provider batches.
                        val listener = object : LocationListener {
                            override fun onLocationChanged(location: Location) = onLocationChanged(listOf(location))
                            override fun onLocationChanged(locations: List<Location>) =
                                callback.onLocationResult(LocationResult.create(locations))
                        }
                        listeners.put(callback, listener)?.let(manager::removeUpdates)
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.minUpdateIntervalMillis,
                            request.minUpdateDistanceMeters, listener, args[2] as Looper)
                        Tasks.forResult<Void>(null)
                    }
                    method.name == "removeLocationUpdates" && params == listOf(LocationCallback::class.java) -> {
                        listeners.remove(args[0])?.let(manager::removeUpdates)
                        Tasks.forResult<Void>(null)
                    }
                    method.name == "equals" -> client === args[0]
                    method.name == "hashCode" -> System.identityHashCode(client)
                    method.name == "toString" -> "FusedLocationProviderClient stand-in"
                    else -> throw UnsupportedOperationException("${method.name} is not stood in for")
                }
            } as FusedLocationProviderClient
        }
    }
}
