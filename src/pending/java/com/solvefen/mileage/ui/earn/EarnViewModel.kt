package com.solvefen.mileage.ui.earn

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.repo.DeliveryLinkRepository
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.data.repo.confirmedTotal
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.data.repo.weekStartMs
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Exposes earnings, shifts, trips, stops, work states and delivery links as StateFlows. Each stays
 * collected for 5 seconds after the last subscriber leaves, so a configuration change does not
 * restart the upstream queries.
 */
class EarnViewModel(
    private val earnings: EarningRepository,
    private val shifts: ShiftRepository,
    private val settings: SettingsStore,
    private val trips: TripRepository,
    private val stops: StopRepository,
    private val workStates: WorkStateRepository,
    private val links: DeliveryLinkRepository,
) : ViewModel() {

    /**
     * The single source for every earnings-derived rollup below. Each derived flow starts from
     * emptyList() until the first database emission.
     */
    val list: StateFlow<List<Earning>> = earnings.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Before list emits, this holds zero totals, so the screen shows 0 rather than nothing.
     */
    val totals: StateFlow<EarningTotals> = list.map { all ->
        EarningTotals(
            confirmed = all.sumOf { it.confirmedTotal() },
            pendingTips = all.sumOf { it.pendingTips },
            count = all.size,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), EarningTotals(0.0, 0.0, 0))

    /** Per-platform rollup. */
    val byPlatform: StateFlow<List<PlatformTotal>> = list.map { all ->
        summarizeByPlatform(all)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** The five most recent shifts with their rollups. */
    val recentShifts: StateFlow<List<ShiftRow>> =
        combine(shifts.observeAll(), trips.observeAll(), list, stops.observeAll()) { sh, te, er, st ->
            summarizeShifts(sh, te, er, st, System.currentTimeMillis()).take(5)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Weekly analytics rollups over the last 8 weeks. */
    val weekHistory: StateFlow<List<WeekRow>> =
        combine(shifts.observeAll(), trips.observeAll(), list, stops.observeAll(), workStates.observeAll()) { sh, tr, er, st, ps ->
            summarizeWeeks(sh, tr, er, st, ps, weeks = 8, nowMs = System.currentTimeMillis())
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Platform of the last saved entry, used as the default for the next one. */
    val lastPlatform: StateFlow<String> = settings.settings
        .map { it.lastPlatform }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "Walmart Spark")

    /** Earnings still waiting on their final pay. */
    val awaitingFinals: StateFlow<List<Earning>> = list.map { all ->
        selectAwaitingFinals(all, System.currentTimeMillis())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Dispatch-bait totals: this week and lifetime. */
    val baitWeek: StateFlow<BaitTotals> = list.map { all ->
        summarizeBait(all, weekStartMs(System.currentTimeMillis()))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BaitTotals(0.0, 0, 0))

    /**
     * A start of 0L counts every entry, giving lifetime totals. baitWeek uses the current week's
     * start instead.
     */
    val baitAll: StateFlow<BaitTotals> = list.map { all -> summarizeBait(all, 0L) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BaitTotals(0.0, 0, 0))

    /** Trips offered to pair an earning with. */
    val tripList: StateFlow<List<Trip>> =
        trips.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** earningId → its linked trips' ids. */
    val deliveryLinks: StateFlow<Map<Long, List<Long>>> =
        links.observeAll().map { rows ->
            rows.groupBy({ it.earningId }, { it.tripId })
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Replaces the earning's links with tripIds. The deliveryLinks flow reflects the change once
     * the repository emits.
     */
    fun setDeliveryLinks(earningId: Long, tripIds: List<Long>) {
        viewModelScope.launch { links.setLinks(earningId, tripIds) }
    }

    /** Every shift. */
    val allShifts: StateFlow<List<Shift>> =
        shifts.observeAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun save(entry: Earning) {
        viewModelScope.launch {
            // New entries attach to the open shift unless they already name one.
            val openShift = shifts.getOpenShift()
            // Only unsaved entries (id 0) get defaults. An edited entry is saved exactly as given,
            // keeping its shift, date and updatedAt.
            val resolved = if (entry.id == 0L) {
                // A shift named on the entry wins over the open shift. With no open shift and none
                // named, shiftId stays null. A dateMs of 0 means "no date chosen" and becomes the
                // start of today.
                entry.copy(
                    shiftId = entry.shiftId ?: openShift?.id,
                    dateMs = if (entry.dateMs != 0L) entry.dateMs else startOfTodayMs(),
                    updatedAt = System.currentTimeMillis(),
                )
            } else entry
            earnings.save(resolved)
            // Runs only after earnings.save returns, so a failing save leaves the default platform
            // unchanged. It copies the current settings value, so a concurrent settings change
            // made between the read and the update is overwritten.
            settings.update(settings.settings.value.copy(lastPlatform = resolved.platform))
        }
    }

    /**
     * Fire-and-forget. list and all derived flows update through observeAll, not here.
     */
    fun delete(id: Long) {
        viewModelScope.launch { earnings.delete(id) }
    }
}
