/*
 * Hub statuses, stored as text in the work_hubs status column through Converters.
 */
package com.solvefen.mileage.data.db

enum class HubStatus {
    CONFIRMED,
    SUGGESTED,
    DISMISSED
}
