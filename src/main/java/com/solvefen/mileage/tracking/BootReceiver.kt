package com.solvefen.mileage.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** After a reboot or an app update, resumes tracking of a shift left open ([TrackingService.recoverAfterBoot]). */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED ->
                TrackingService.recoverAfterBoot(context)
        }
    }
}
