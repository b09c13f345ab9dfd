/*
 * Binds the four arguments of requestStart into a no-argument function, for callers that take a
 * plain callback.
 */
package com.solvefen.mileage.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class HomeScreenStartShiftAction(
    private val context: Context,
    private val foregroundLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val vm: HomeViewModel,
    private val askedBackground: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each call passes the same MutableState object, so a value written to it during one call is
     * seen by the next.
     */
    override fun invoke() =
        requestStart(context, foregroundLauncher, vm, askedBackground)
}
