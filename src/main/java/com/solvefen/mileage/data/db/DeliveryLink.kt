package com.solvefen.mileage.data.db

import androidx.room.Entity
import kotlinx.serialization.Serializable

// Links one Earning to a Trip it was for. Keyed by both ids, so the relation is many-to-many:
// one delivery can relate to several trips and one trip to several deliveries.
@Serializable
@Entity(tableName = "delivery_links", primaryKeys = ["earningId", "tripId"])
data class DeliveryLink(
    val earningId: Long,
    val tripId: Long
)
