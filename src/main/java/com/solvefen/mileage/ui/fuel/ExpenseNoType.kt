/*
 * Returns null for any argument, so items get no content type.
 */
package com.solvefen.mileage.ui.fuel

/** Default content type of an item: none. */
object ExpenseNoType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
