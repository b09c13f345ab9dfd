/*
 * Turns a per-item key function into an index-based one by looking up items[index] first.
 */
package com.solvefen.mileage.ui.fuel

import com.solvefen.mileage.data.db.FuelEntry

private class FuelEntryItemKey(
    private val key: (Any) -> Any,
    private val items: List<FuelEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
