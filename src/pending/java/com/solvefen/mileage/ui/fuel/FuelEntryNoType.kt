/*
 * Lets the lazy list reuse compositions freely between fuel entries.
 */
package com.solvefen.mileage.ui.fuel

// Default content type: every item gets the same (null) type.
private object FuelEntryNoType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
