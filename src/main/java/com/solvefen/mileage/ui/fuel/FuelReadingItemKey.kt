/*
 * Turns a key function on odometer readings into the index-based form, reading items by index.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.OdometerReading

class FuelReadingItemKey(val key: (OdometerReading) -> Any, val items: List<OdometerReading>) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
