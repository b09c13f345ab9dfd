/*
 * Turns a key function on expenses into the index-based form, reading items by index.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.VehicleExpense

class FuelExpenseItemKey(val key: (VehicleExpense) -> Any, val items: List<VehicleExpense>) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
