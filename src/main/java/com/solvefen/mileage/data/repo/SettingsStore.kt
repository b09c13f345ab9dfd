/*
 * Keeps planner settings in private SharedPreferences and mirrors them in a StateFlow. The flow is
 * seeded by one read at construction. Later changes must go through update, which clamps the
 * values, writes them and pushes the same object to the flow, so stored and observed values match.
 */
package com.solvefen.mileage.data.repo

import android.content.Context
import android.content.SharedPreferences
import com.solvefen.mileage.domain.ReserveBasis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Simple SharedPreferences-backed settings store. Exposes a StateFlow so UI observing
 * it reflects changes made elsewhere without any manual refresh plumbing.
 */
class SettingsStore(context: Context) {

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * read() runs here and uses prefs, so prefs must be declared above this field; Kotlin
     * initializes properties in declaration order.
     */
    private val _settings = MutableStateFlow(read())
    val settings: StateFlow<PlannerSettings> = _settings.asStateFlow()

    fun update(next: PlannerSettings) {
        // Out-of-range values are pinned, so a cost of 7.2 becomes 5.0 and a reserve of -10
        // becomes 0.0.
        val clamped = next.copy(
            costPerMile = next.costPerMile.coerceIn(0.0, 5.0),
            taxReservePct = next.taxReservePct.coerceIn(0.0, 100.0)
        )
        // Doubles are stored as strings and parsed back in read(). apply() writes to disk in the
        // background while the flow updates at once.
        prefs.edit()
            .putString(KEY_COST, clamped.costPerMile.toString())
            .putString(KEY_PCT, clamped.taxReservePct.toString())
            .putString(KEY_BASIS, clamped.basis.name)
            .putString(KEY_PLATFORM, clamped.lastPlatform)
            .putBoolean(KEY_HOME_OFFICE, clamped.homeOfficeQualified)
            .apply()
        _settings.value = clamped
    }

    /** Flips only the home-office flag, keeping all other settings intact. */
    fun setHomeOfficeQualified(qualified: Boolean) {
        update(_settings.value.copy(homeOfficeQualified = qualified))
    }

    /**
     * Missing or unparsable entries, including an unknown basis name, fall back to the same
     * defaults as PlannerSettings.
     */
    private fun read() = PlannerSettings(
        costPerMile = prefs.getString(KEY_COST, null)?.toDoubleOrNull() ?: 0.35,
        taxReservePct = prefs.getString(KEY_PCT, null)?.toDoubleOrNull() ?: 25.0,
        basis = prefs.getString(KEY_BASIS, null)
            ?.let { runCatching { ReserveBasis.valueOf(it) }.getOrNull() }
            ?: ReserveBasis.PROFIT_AFTER_COSTS,
        lastPlatform = prefs.getString(KEY_PLATFORM, null) ?: "Walmart Spark",
        homeOfficeQualified = prefs.getBoolean(KEY_HOME_OFFICE, false)
    )

    companion object {
        const val PREFS = "planner_settings"
        const val KEY_COST = "cost_per_mile"
        const val KEY_PCT = "tax_reserve_pct"
        const val KEY_BASIS = "reserve_basis"
        const val KEY_PLATFORM = "last_platform"
        const val KEY_HOME_OFFICE = "home_office_qualified"
    }
}
