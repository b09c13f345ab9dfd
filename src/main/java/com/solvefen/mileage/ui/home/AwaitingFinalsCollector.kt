/*
 * Filters each emitted earnings list with selectAwaitingFinals before passing it downstream;
 * AwaitingFinalsFlow wraps collectors in this class.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.ui.earn.selectAwaitingFinals
import kotlinx.coroutines.flow.FlowCollector

internal class AwaitingFinalsCollector(
    private val downstream: FlowCollector<List<Earning>>,
) : FlowCollector<List<Earning>> {
    override suspend fun emit(value: List<Earning>) {
        // The clock is read on every emission, so the same list can give a different result later.
        val awaiting = selectAwaitingFinals(value, System.currentTimeMillis())
        downstream.emit(awaiting)
    }
}
