/*
 * Flow adapter: collecting it collects upstream, and each list passes through
 * AwaitingFinalsCollector before it reaches the caller's collector.
 */
package com.solvefen.mileage.ui.home

import com.solvefen.mileage.data.db.Earning
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AwaitingFinalsFlow(
    private val upstream: Flow<List<Earning>>,
) : Flow<List<Earning>> {
    override suspend fun collect(collector: FlowCollector<List<Earning>>) {
        upstream.collect(AwaitingFinalsCollector(collector))
    }
}
