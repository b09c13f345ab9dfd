/*
 * Wraps ReviewViewModel.setHomeOfficeQualified as a Boolean callback, forwarding each value
 * unchanged.
 */
package com.solvefen.mileage.ui.review

internal class HomeOfficeQualifiedSetter(
    private val viewModel: ReviewViewModel,
) : (Boolean) -> Unit {
    override fun invoke(qualified: Boolean) = viewModel.setHomeOfficeQualified(qualified)
}
