/*
 * Lets the lazy list reuse compositions freely between odometer readings.
 */
package com.solvefen.mileage.ui.fuel

// Default content type: every item gets the same (null) type.
private object OdometerNoType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
