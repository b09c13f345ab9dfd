/*
 * Returns null for any argument, so items get no content type.
 */
package com.solvefen.mileage.ui.fuel

/** Default content type of an item: none. */
object FuelItemsDefaultKey : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? = null
}
