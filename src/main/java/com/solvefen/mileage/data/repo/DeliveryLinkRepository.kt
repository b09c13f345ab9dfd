/*
 * Wraps the delivery-link DAO so callers can watch all earning-to-trip links, read one earning's
 * trip ids, or replace that earning's whole set of links.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.DeliveryLink
import com.solvefen.mileage.data.db.MileageDatabase
import kotlinx.coroutines.flow.Flow

class DeliveryLinkRepository(private val db: MileageDatabase) {

    fun observeAll(): Flow<List<DeliveryLink>> = db.deliveryLinkDao().observeAll()

    suspend fun tripIdsForEarning(earningId: Long): List<Long> =
        db.deliveryLinkDao().tripIdsForEarning(earningId)

    suspend fun setLinks(earningId: Long, tripIds: List<Long>) {
        // Deleting first makes the new list replace the old links instead of merging with them,
        // and an empty tripIds leaves the earning with no links.
        db.deliveryLinkDao().deleteForEarning(earningId)
        db.deliveryLinkDao().insertAll(tripIds.map { DeliveryLink(earningId, it) })
    }
}
