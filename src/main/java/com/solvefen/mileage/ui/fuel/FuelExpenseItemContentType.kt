/*
 * Turns a content-type function on expenses into the index-based form, looking each index up in
 * items.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.VehicleExpense

class FuelExpenseItemContentType(val contentType: (VehicleExpense) -> Any?, val items: List<VehicleExpense>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
