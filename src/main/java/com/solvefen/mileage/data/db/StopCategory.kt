/*
 * Fixed set of kinds a recorded stop can be tagged with.
 */
package com.solvefen.mileage.data.db

enum class StopCategory {
    WALMART_PICKUP,
    DELIVERY,
    BREAK,
    ERRAND,
    FUEL_MAINTENANCE,
    OTHER
}
