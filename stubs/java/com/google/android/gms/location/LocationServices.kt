/*
 * Stand-in for Play Services location's fused provider (play-services-location, left out of the
 * build: a device service). lastLocation answers, on the main thread, from Android's
 * LocationManager: the newest last known fix over the enabled providers, or null when there is
 * none. It returns the served play-services-tasks Task; a missing permission fails the task.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    val lastLocation: Task<Location>
        get() = Tasks.call(Callable<Location> {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        })
}
