/*
 * Turns a content-type function on readings into the index-based form, looking each index up in
 * items.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.OdometerReading

class FuelReadingItemContentType(val contentType: (OdometerReading) -> Any?, val items: List<OdometerReading>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
