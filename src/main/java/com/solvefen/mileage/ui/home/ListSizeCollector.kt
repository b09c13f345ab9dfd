/*
 * Forwards each emitted list's element count downstream; an empty list emits 0.
 */
package com.solvefen.mileage.ui.home

import kotlinx.coroutines.flow.FlowCollector

internal class ListSizeCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<List<Any?>> {
    override suspend fun emit(value: List<Any?>) {
        downstream.emit(value.size)
    }
}
