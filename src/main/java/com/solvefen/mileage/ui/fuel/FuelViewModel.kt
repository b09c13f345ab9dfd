/*
 * Turns a mileage log's vehicles, fuel fills, odometer readings, expenses and shifts into screen
 * state, and passes the user's edits on to the repositories. Four repository streams are cached as
 * StateFlows, and mpg, costs and shiftCheck are derived from them around the first active vehicle
 * or the current shift. Each write runs in its own coroutine inside runCatching, so a failure only
 * sets error, which the screen resets with clearError. Saves first stamp the record with the
 * vehicle returned by ensureActive.
 */
package com.solvefen.mileage.ui.fuel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvefen.mileage.data.db.FuelAudit
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.FuelKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Vehicle
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.VehicleRepository
import com.solvefen.mileage.domain.MpgSummary
import com.solvefen.mileage.ocr.PhotoStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FuelViewModel(
    private val vehicles: VehicleRepository,
    private val fuel: FuelRepository,
    private val odo: OdoRepository,
    private val shifts: ShiftRepository,
    private val trips: TripRepository,
    private val expenses: ExpenseRepository,
) : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps the upstream query running for five seconds after the last
     * collector leaves, so short gaps do not restart it; until the first row arrives the value is
     * an empty list.
     */
    val vehicleList: StateFlow<List<Vehicle>> = vehicles.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val fuelList: StateFlow<List<FuelEntry>> = fuel.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val odoList: StateFlow<List<OdometerReading>> = odo.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val expenseList: StateFlow<List<VehicleExpense>> = expenses.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The active vehicle is the first one whose active flag is true, or null if none is; mpgState
     * keeps only that vehicle's fills.
     */
    val mpg: StateFlow<MpgState> =
        combine(vehicleList, fuelList) { all, fuels ->
            mpgState(all, fuels)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            MpgState(null, MpgSummary(emptyList())),
        )

    /**
     * costsState summarizes only when an active vehicle exists, over that vehicle's rows; with no
     * active vehicle the summary is null.
     */
    val costs: StateFlow<CostState> =
        combine(vehicleList, fuelList, odoList, expenseList) { all, fuels, readings, costRows ->
            costsState(all, fuels, readings, costRows)
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            CostState(null, null),
        )

    /**
     * An open shift always wins; otherwise the first shift in the order observeAll emits is used,
     * and null when there are no shifts.
     */
    private val latestShift: Flow<Shift?> = combine(shifts.observeOpenShift(), shifts.observeAll()) { open, all ->
        latestShift(open, all)
    }

    /**
     * shiftCheckFlow's flatMapLatest cancels the trip stream of the previous shift as soon as the
     * chosen shift changes.
     */
    val shiftCheck: StateFlow<ShiftCheck?> =
        shiftCheckFlow(latestShift).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val error = MutableStateFlow<String?>(null)

    fun addVehicle(name: String, detail: String, fuelKind: FuelKind) {
        viewModelScope.launch {
            // Both fields are trimmed; a name that is blank after trimming is stored as "My
            // vehicle".
            runCatching { vehicles.add(name.trim().ifBlank { "My vehicle" }, detail.trim(), fuelKind) }
                .onFailure { error.value = it.message }
        }
    }

    fun setActiveVehicle(id: Long) {
        viewModelScope.launch { runCatching { vehicles.setActive(id) }.onFailure { error.value = it.message } }
    }

    fun deleteVehicle(id: Long) {
        viewModelScope.launch { runCatching { vehicles.delete(id) }.onFailure { error.value = it.message } }
    }

    /**
     * onSaved runs inside runCatching after the save, so if it throws, its message also lands in
     * error.
     */
    fun saveFuel(entry: FuelEntry, onSaved: () -> Unit = {}) {
        viewModelScope.launch {
            runCatching {
                val vehicle = vehicles.ensureActive()
                fuel.save(entry.copy(vehicleId = vehicle.id))
                onSaved()
            }.onFailure { error.value = it.message ?: "Could not save fuel entry" }
        }
    }

    fun updateFuel(entry: FuelEntry, change: String) {
        viewModelScope.launch { runCatching { fuel.update(entry, change) }.onFailure { error.value = it.message } }
    }

    fun deleteFuel(entry: FuelEntry, photos: PhotoStore) {
        viewModelScope.launch {
            // The photo is removed only after the row delete returns; if that delete throws, the
            // photo file stays.
            runCatching { fuel.delete(entry.id); entry.photoName?.let(photos::delete) }
                .onFailure { error.value = it.message }
        }
    }

    /**
     * Not cached: every call returns a fresh flow from the repository.
     */
    fun fuelAudit(fuelId: Long): Flow<List<FuelAudit>> = fuel.observeAudit(fuelId)

    fun saveOdo(reading: OdometerReading, onSaved: () -> Unit = {}) {
        viewModelScope.launch {
            runCatching {
                val vehicle = vehicles.ensureActive()
                odo.save(reading.copy(vehicleId = vehicle.id))
                onSaved()
            }.onFailure { error.value = it.message ?: "Could not save odometer reading" }
        }
    }

    fun updateOdo(reading: OdometerReading) {
        viewModelScope.launch { runCatching { odo.update(reading) }.onFailure { error.value = it.message } }
    }

    fun deleteOdo(reading: OdometerReading, photos: PhotoStore) {
        viewModelScope.launch {
            runCatching { odo.delete(reading.id); reading.photoName?.let(photos::delete) }
                .onFailure { error.value = it.message }
        }
    }

    fun saveExpense(expense: VehicleExpense) {
        viewModelScope.launch {
            runCatching {
                val vehicle = vehicles.ensureActive()
                // The expense is tied to the shift open at save time, or gets a null shiftId when
                // none is open.
                val open = shifts.getOpenShift()
                expenses.save(
                    expense.copy(
                        vehicleId = vehicle.id,
                        shiftId = open?.id,
                    ),
                )
            }.onFailure { error.value = it.message ?: "Could not save expense" }
        }
    }

    fun updateExpense(expense: VehicleExpense) {
        viewModelScope.launch {
            runCatching { expenses.update(expense) }.onFailure { error.value = it.message }
        }
    }

    fun deleteExpense(id: Long) {
        viewModelScope.launch {
            runCatching { expenses.delete(id) }.onFailure { error.value = it.message }
        }
    }

    /**
     * Both lookups suspend, so the caller supplies the coroutine; each returns null when no
     * matching shift exists.
     */
    suspend fun openShiftId(): Long? = shifts.getOpenShift()?.id
    suspend fun latestEndedShiftId(): Long? = shifts.getLatestEnded()?.id
    fun clearError() { error.value = null }

    /**
     * flatMapLatest drops the previous shift's subscriptions. A null shift emits null. Otherwise any
     * change to that shift's trips or to any odometer reading recomputes the check.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun shiftCheckFlow(chosenShift: Flow<Shift?>): Flow<ShiftCheck?> =
        chosenShift.flatMapLatest { shift ->
            if (shift == null) {
                flowOf(null)
            } else {
                combine(
                    trips.observeForShift(shift.id),
                    odo.observeAll(),
                ) { tripList, odoList ->
                    shiftCheck(tripList, odoList, shift)
                }
            }
        }
}
