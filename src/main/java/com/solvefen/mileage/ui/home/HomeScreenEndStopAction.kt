/*
 * Wraps the view model as a no-argument function whose every call runs vm.endStop().
 */
package com.solvefen.mileage.ui.home

internal class HomeScreenEndStopAction(private val vm: HomeViewModel) : () -> Unit {
    override fun invoke() = vm.endStop()
}
