/*
 * Packs a context, a permission launcher, the view model and the askedBackground state into a
 * callable that runs requestStart with them.
 */
package com.solvefen.mileage.ui.home

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class HomeScreenHubStartAction(
    private val context: Context,
    private val foregroundLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val vm: HomeViewModel,
    private val askedBackground: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The stored askedBackground object is handed on at every call, so its value carries over
     * between calls.
     */
    override fun invoke() =
        requestStart(context, foregroundLauncher, vm, askedBackground)
}
