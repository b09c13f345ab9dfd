package com.solvefen.mileage.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** List flow that emits the list's size as an `Int`. */
internal class ListSizeFlow(private val upstream: Flow<List<Any?>>) : Flow<Int> {
    /**
     * Emits once per upstream list, including repeats of the same size.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ListSizeCollector(collector))
    }
}
