/*
 * Hub kinds, stored as text in the work_hubs kind column through Converters.
 */
package com.solvefen.mileage.data.db

enum class HubKind {
    STORE,
    HOME
}
