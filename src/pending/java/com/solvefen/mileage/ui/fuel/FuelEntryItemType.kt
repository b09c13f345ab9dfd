/*
 * Turns a per-item content-type function into an index-based one by looking up items[index]; null
 * results pass through unchanged.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.FuelEntry

private class FuelEntryItemType(
    private val contentType: (Any) -> Any?,
    private val items: List<FuelEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
