package com.solvefen.mileage.data.db

import kotlinx.serialization.Serializable

/**
 * An expense logged against a vehicle.
 *
 * @property shiftId Id of the shift the expense belongs to, or `null` if it is not tied to a shift.
 * @property odoMi Odometer reading recorded with the expense, or `null` if not supplied.
 */
@Serializable
data class VehicleExpense(
    val id: Long = 0,
    val vehicleId: Long,
    val shiftId: Long? = null,
    val atMs: Long,
    val category: ExpenseCategory = ExpenseCategory.OTHER,
    val amount: Double,
    val merchant: String = "",
    val odoMi: Double? = null,
    val note: String = "",
)
