/*
 * Turns the open shift, the latest ended shift, settings, earnings, expenses, stops and work
 * states into StateFlows for the home screen, and offers actions that start, pause, resume and end
 * shifts and stops. Most per-shift flows use transformLatest on openShift, so a change of shift
 * cancels the previous query, and having no shift yields an empty list, zero or null. Every flow
 * here is shared with WhileSubscribed(5_000), which keeps its upstream running for five seconds
 * after the last collector leaves. The money figures feed wrapUp, alongside the review count, the
 * end-odometer nudge and the earnings awaiting finals. Action failures are written to error, which
 * start and startStop reset before they run.
 */
package com.solvefen.mileage.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripFixStats
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.db.WorkState
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.PlannerSettings
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.domain.ReserveBasis
import com.solvefen.mileage.domain.WrapUpState
import com.solvefen.mileage.tracking.ShiftGeofences
import com.solvefen.mileage.tracking.TrackingService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Repositories marked internal stay visible within the module, where helpers such as
 * ShiftDistanceFlatMapper, ShiftExpensesFlatMapper and StartStopAction are handed this view model.
 */
class HomeViewModel(
    internal val shifts: ShiftRepository,
    internal val trips: TripRepository,
    internal val stops: StopRepository,
    private val earnings: EarningRepository,
    private val settingsStore: SettingsStore,
    internal val expenses: ExpenseRepository,
    private val workStates: WorkStateRepository,
    private val odo: OdoRepository,
) : ViewModel() {

    /**
     * Starts as null before the repository emits, so every flow keyed off it first sees "no shift"
     * and emits its empty, zero or null default.
     */
    val openShift: StateFlow<Shift?> = shifts.observeOpenShift()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * PlannerSettings() defaults stand in until the store's first emission arrives.
     */
    val settings: StateFlow<PlannerSettings> = settingsStore.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PlannerSettings())

    /** Every trip in the open shift. */
    private val shiftTripsFlow: Flow<List<Trip>> = openShift
        .transformLatest { shift ->
            if (shift == null) emit(emptyList()) else emitAll(trips.observeForShift(shift.id))
        }

    /**
     * Only this shared copy is a StateFlow; money and businessMilesM collect the raw
     * shiftTripsFlow, so each of them runs its own trip query for the shift.
     */
    val shiftTrips: StateFlow<List<Trip>> = shiftTripsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Sum of segment distances for the open shift. */
    val shiftMilesM: StateFlow<Double> = openShift
        .transformLatest { shift -> ShiftDistanceFlatMapper(this@HomeViewModel).invoke(this, shift) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0.0)

    /** Newest fix time in the open shift. */
    val lastFixMs: StateFlow<Long?> = openShift
        .transformLatest { shift -> emitAll(shiftLastFix(this@HomeViewModel, shift)) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Live GPS-quality rollup for the open shift. */
    val shiftFixStats: StateFlow<TripFixStats?> = openShift
        .transformLatest { shift -> emitAll(shiftStats(this@HomeViewModel, shift)) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** The currently open stop, if any. */
    val openStop: StateFlow<Stop?> = openShift
        .transformLatest { shift ->
            if (shift == null) emit(null)
            else emitAll(stops.observeOpenForShift(shift.id))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Holds the shift id whose end-odometer nudge was dismissed, and feeds endOdoNudgeSelect as
     * its fourth input.
     */
    private val dismissedEndOdo = MutableStateFlow<Long?>(null)

    /** Ended shift id to nudge for an end-odometer reading, or null. A dismissed nudge stays
     *  hidden for the shift it was dismissed on. */
    val endOdoNudge: StateFlow<Long?> = combine(
        openShift, shifts.observeLatestEnded(), odo.observeAll(), dismissedEndOdo,
    ) { open, ended, rows, dismissed ->
        endOdoNudgeSelect(open, ended, rows, dismissed)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    fun dismissEndOdoNudge() {
        // Copies whatever id is shown right now; if no nudge is showing, this writes null and so
        // clears an earlier dismissal.
        dismissedEndOdo.value = endOdoNudge.value
    }

    /** Earnings still waiting for a final pay amount. */
    val awaitingFinals: StateFlow<List<Earning>> =
        AwaitingFinalsFlow(earnings.observeAll())
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Stops attributed to the open shift. */
    val shiftStops: StateFlow<List<Stop>> = openShift
        .transformLatest { shift ->
            if (shift == null) emit(emptyList()) else emitAll(stops.observeForShift(shift.id))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Expenses logged against the open shift. */
    private val shiftExpensesFlow: Flow<List<VehicleExpense>> = openShift
        .transformLatest { shift -> ShiftExpensesFlatMapper(this@HomeViewModel).invoke(this, shift) }

    /** Live gross/reserve/net figures: today's pay, and the open shift's trips and costs. */
    val money: StateFlow<HomeMoney> = combine(
        openShift,
        shiftTripsFlow,
        settingsStore.settings,
        earnings.observeSinceToday(),
        shiftExpensesFlow,
    ) { shift, tripList, settings, todayEarnings, shiftExpenseList ->
        MoneyInputsFactory(shift, tripList, settings, todayEarnings, shiftExpenseList)
    }.combine(workStates.observeAll()) { inputs, states ->
        // Also without an open shift: the wrap-up's pay step reads today's earnings from here.
        computeHomeMoney(inputs, states)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), HomeMoney())

    /** Running business mileage for the open shift. */
    val businessMilesM: StateFlow<Double> = shiftTripsFlow
        .transformLatest { tripList -> BusinessDistanceFlatMapper().invoke(this, tripList) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0.0)

    /** Current work state. */
    val workState: StateFlow<WorkState> = workStates.observeCurrent()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), WorkState.WORKING)

    fun setWorkState(state: WorkState) {
        // The write runs in viewModelScope, so workState changes only once the repository emits
        // the new value.
        viewModelScope.launch { workStates.set(state) }
    }

    /** Pending segments awaiting classification (wrap-up prompt). */
    val reviewCount: StateFlow<Int> =
        trips.search("", TripClass.NEEDS_REVIEW)
            .map { it.size }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** Most recently ended shift. */
    val latestEnded: StateFlow<Shift?> = shifts.observeLatestEnded()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Distance of the most recently ended shift. */
    val wrapUpMilesM: StateFlow<Double> = latestEnded
        .transformLatest { ended -> ShiftDistanceFlatMapper(this@HomeViewModel).invoke(this, ended) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0.0)

    /** The wrap-up snapshot: money, review count, pay awaiting verification and the
     *  end-odometer prompt. */
    val wrapUp: StateFlow<WrapUpState?> = combine(
        combine(openShift, latestEnded, reviewCount, money, endOdoNudge, WrapUpInputsFactory),
        awaitingFinals,
    ) { inputs, finals ->
        selectWrapUp(inputs, finals)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Public and mutable: start and startStop reset it to null, and endStop sets it when ending a
     * stop fails.
     */
    val error = MutableStateFlow<String?>(null)

    /** Work time = wall time minus pauses. */
    fun workMs(shift: Shift, nowMs: Long): Long {
        // An ended shift stops at endedAtMs, so its work time is fixed, while an open shift keeps
        // growing with nowMs.
        val end = shift.endedAtMs ?: nowMs
        // A set lastPauseAtMs marks a pause in progress, and its time up to nowMs is subtracted
        // along with pausedAccumMs.
        val livePause = shift.lastPauseAtMs?.let { nowMs - it } ?: 0L
        // Example: started 0, now 3_600_000, pausedAccumMs 600_000, pause began at 3_000_000,
        // giving live pause 600_000 and a result of 2_400_000; any negative result is clamped to
        // 0.
        return (end - shift.startedAtMs - shift.pausedAccumMs - livePause).coerceAtLeast(0L)
    }

    fun start(context: Context) {
        error.value = null
        viewModelScope.launch {
            try {
                // The shift is created first because the tracking service needs its id.
                val s = shifts.startShift()
                workStates.set(WorkState.WORKING)
                // Clears end-odometer and geofence prompts left over from an earlier shift before
                // tracking begins.
                TrackingService.cancelEndOdo(context.applicationContext)
                ShiftGeofences.cancelPrompts(context.applicationContext)
                // applicationContext is used so the launched coroutine holds no reference to the
                // calling screen.
                TrackingService.start(context.applicationContext, s.id)
            } catch (e: Exception) {
                // A failure at any step skips the steps after it; a shift already created by
                // startShift is not removed here.
                error.value = e.message ?: "Could not start shift"
            }
        }
    }

    /**
     * Sent straight to the service, with no check here that a shift is open.
     */
    fun pause(context: Context) =
        TrackingService.control(context.applicationContext, TrackingService.ACTION_PAUSE)

    fun resume(context: Context) =
        TrackingService.control(context.applicationContext, TrackingService.ACTION_RESUME)

    fun end(context: Context) {
        viewModelScope.launch {
            // Close any open stop before the service ends the shift.
            openShift.value?.let { shift ->
                runCatching { stops.openNow(shift.id)?.let { stops.endStop(it.id) } }
            }
            ShiftGeofences.cancelPrompts(context.applicationContext)
            // Sent last, after the stop is closed and prompts are cancelled, so the service ends a
            // shift that has no stop left open.
            TrackingService.control(context.applicationContext, TrackingService.ACTION_END)
        }
    }

    /** Starts a stop of the given category in the open shift. */
    fun startStop(context: Context, category: StopCategory) {
        // Captured before launching, so the stop goes to the shift that was open when the call was
        // made; with no open shift, nothing happens.
        val shift = openShift.value ?: return
        error.value = null
        viewModelScope.launch {
            try {
                StartStopAction(context, this@HomeViewModel, shift, category).run()
            } catch (e: Exception) {
                error.value = e.message ?: "Could not add stop"
            }
        }
    }

    fun endStop() {
        // Reads the open stop at call time; with none open, the call does nothing.
        val stop = openStop.value ?: return
        viewModelScope.launch { runCatching { stops.endStop(stop.id) }.onFailure { error.value = it.message } }
    }

    fun updateSettings(costPerMile: Double, taxReservePct: Double, basis: ReserveBasis) {
        val current = settingsStore.settings.value
        // Copies the current settings, so only these three fields change and every other field
        // keeps its value.
        settingsStore.update(current.copy(costPerMile = costPerMile, taxReservePct = taxReservePct, basis = basis))
    }

    fun clearError() { error.value = null }

    /**
     * Bundles the five flows of the first combine; the typed combine overloads take at most five
     * flows, so work states are joined in a second combine.
     */
    internal data class MoneyInputs(
        val shift: Shift?,
        val tripList: List<Trip>,
        val settings: PlannerSettings,
        val todayEarnings: List<Earning>,
        val shiftExpenseList: List<VehicleExpense>,
    )

    /**
     * Carries the five values of wrapUp's inner combine; awaitingFinals is added in an outer
     * combine for the same five-flow limit.
     */
    internal data class WrapUpInputs(
        val open: Shift?,
        val ended: Shift?,
        val reviewCount: Int,
        val money: HomeMoney,
        val endOdoNudgeId: Long?,
    )
}
