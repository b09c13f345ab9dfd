/*
 * Stores and reads VehicleExpense rows, either all of them or one shift's, and requires a positive
 * amount on both insert and update.
 */
package com.solvefen.mileage.data.repo

import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.VehicleExpense
import kotlinx.coroutines.flow.Flow

/**
 * CRUD for [VehicleExpense] rows.
 */
class ExpenseRepository(private val db: MileageDatabase) {

    fun observeAll(): Flow<List<VehicleExpense>> = db.expenseDao().observeAll()

    suspend fun save(expense: VehicleExpense): VehicleExpense {
        // Zero and negative amounts throw IllegalArgumentException before the DAO is touched.
        require(expense.amount > 0.0) { "Amount must be more than zero" }
        // The row is read back by its generated id, so the caller gets the stored entity with its
        // id instead of the input object.
        val id = db.expenseDao().insert(expense)
        return db.expenseDao().getById(id)!!
    }

    suspend fun update(expense: VehicleExpense) {
        require(expense.amount > 0.0) { "Amount must be more than zero" }
        db.expenseDao().update(expense)
    }

    suspend fun delete(id: Long) {
        db.expenseDao().deleteById(id)
    }

    suspend fun forShift(shiftId: Long): List<VehicleExpense> = db.expenseDao().forShift(shiftId)

    fun observeForShift(shiftId: Long): Flow<List<VehicleExpense>> =
        db.expenseDao().observeForShift(shiftId)
}
