/*
 * Defines the vehicles table row, which Room persists and kotlinx serialization can encode.
 */
package com.solvefen.mileage.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * An id of 0 lets Room generate one on insert, and new vehicles start inactive.
 */
@Entity(tableName = "vehicles")
@Serializable
data class Vehicle(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(defaultValue = "0") val id: Long = 0L,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "detail") val detail: String = "",
    @ColumnInfo(name = "fuel_kind") val fuelKind: FuelKind = FuelKind.GASOLINE,
    @ColumnInfo(name = "active") val active: Boolean = false,
)
