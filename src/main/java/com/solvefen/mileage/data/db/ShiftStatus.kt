/*
 * Lifecycle states of a shift, stored as text in the shifts table.
 */
package com.solvefen.mileage.data.db

enum class ShiftStatus { ACTIVE, PAUSED, ENDED }
