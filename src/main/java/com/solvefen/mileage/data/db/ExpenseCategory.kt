package com.solvefen.mileage.data.db

/**
 * Categories for vehicle expenses.
 */
enum class ExpenseCategory {
    /**
     * Stored by name in the category column, so renaming a constant leaves old rows unreadable;
     * adding one needs matching entries in both converters.
     */
    MAINTENANCE, REPAIRS, INSURANCE, PARKING_TOLLS, SUPPLIES, PHONE, OTHER
}
