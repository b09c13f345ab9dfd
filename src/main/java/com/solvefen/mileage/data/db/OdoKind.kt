/*
 * Names the five kinds an odometer reading can be tagged with.
 */
package com.solvefen.mileage.data.db

enum class OdoKind { SHIFT_START, SHIFT_END, YEAR_START, YEAR_END, OTHER }
