/*
 * Checks which shift an odometer reading is filed under when it is saved through saveOdoReading
 * with a shift open. The test builds a FuelViewModel over a fresh database with an unconfined test
 * dispatcher as Main and opens a shift. It saves a SHIFT_END reading and an OTHER reading with the
 * same draft, then waits for both to appear in the view model's odomater list. Only the end
 * reading should carry the open shift's id.
 */
package com.solvefen.mileage.ui.fuel

import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.VehicleRepository
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The odometer save's shift rules that FuelJobsTest's photo flows (start, then end after the shift) leave. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FuelViewModelTest {
    /**
     * Puts Main back after the test; the test cancels the view model's scope first.
     */
    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun endReadingGoesToTheOpenShiftAndOtherKindsToNone() {
        // viewModelScope runs on Main; unconfined, its work continues on Room's threads.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        val db = freshDatabase()
        val shifts = ShiftRepository(ApplicationProvider.getApplicationContext(), db)
        val vm = FuelViewModel(VehicleRepository(db), FuelRepository(db), OdoRepository(db), shifts,
            TripRepository(db), ExpenseRepository(db))
        val shift = runBlocking { shifts.startShift() }
        // One draft is passed to both saves.
        val draft = CaptureDraft()
        // Readings carry no shiftId, so whatever shift a saved row has was assigned by the save.
        // atMs reuses the mile value, so 1100.0 gives 1100 ms.
        fun reading(mi: Double, kind: OdoKind) = OdometerReading(vehicleId = 0, atMs = mi.toLong(), valueMi = mi, kind = kind)
        runBlocking {
            VehicleRepository(db).ensureActive() // one vehicle before the saves, which run at once
            // The trailing empty lambda is the callback each save takes; nothing is done with it
            // here.
            saveOdoReading(reading(1100.0, OdoKind.SHIFT_END), vm, draft) {}
            saveOdoReading(reading(1050.0, OdoKind.OTHER), vm, draft) {}
        }
        // associateBy keys the rows by kind, which works only because the two kinds differ. The
        // wait fails after 5,000 ms if the list never reaches two rows.
        val rows = runBlocking { withTimeout(5_000) { vm.odoList.first { it.size == 2 } } }.associateBy { it.kind }
        assertEquals(shift.id, rows[OdoKind.SHIFT_END]!!.shiftId)
        // An OTHER reading saved during the same open shift keeps a null shiftId.
        assertNull(rows[OdoKind.OTHER]!!.shiftId)
        vm.viewModelScope.cancel() // its flows stop before tearDown puts Main back
    }
}
