package com.solvefen.mileage.ui.fuel

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.FuelKind
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.VehicleRepository
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.ocr.PhotoStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** FuelViewModel's rules and the capture/confirm steps on the real database. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FuelViewModelTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var db: MileageDatabase
    private lateinit var shifts: ShiftRepository
    private lateinit var vm: FuelViewModel

    @Before
    fun setUp() {
        // viewModelScope runs on Main; unconfined, its work continues on Room's threads.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        db = freshDatabase()
        shifts = ShiftRepository(context, db)
        vm = FuelViewModel(VehicleRepository(db), FuelRepository(db), OdoRepository(db), shifts,
            TripRepository(db), ExpenseRepository(db))
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun <T> Flow<T>.await(check: (T) -> Boolean): T = runBlocking { withTimeout(5_000) { first(check) } }

    private fun fill(odo: Double, gallons: Double, total: Double, vehicleId: Long = 0) =
        FuelEntry(vehicleId = vehicleId, atMs = odo.toLong(), odoMi = odo, gallons = gallons, totalPrice = total)

    @Test
    fun vehiclesAddSetActiveAndDelete() {
        vm.addVehicle(" Civic ", "2015", FuelKind.GASOLINE)
        vm.addVehicle("  ", "", FuelKind.DIESEL)
        val added = vm.vehicleList.await { it.size == 2 }
        // Names are trimmed, a blank one becomes "My vehicle", and adding switches to neither.
        assertEquals(listOf("Civic", "My vehicle"), added.map { it.name }.sorted())
        assertTrue(added.none { it.active })
        val civic = added.first { it.name == "Civic" }
        vm.setActiveVehicle(civic.id)
        vm.vehicleList.await { list -> list.firstOrNull { it.active }?.id == civic.id }
        // Deleting the active vehicle makes the one left active.
        vm.deleteVehicle(civic.id)
        val left = vm.vehicleList.await { it.size == 1 && it[0].active }
        assertEquals("My vehicle", left[0].name)
    }

    @Test
    fun mpgAndCostPerMileFromTwoFullFills() {
        vm.saveFuel(fill(1000.0, 10.0, 35.0))
        // The first save makes the default vehicle; the others wait for it.
        vm.fuelList.await { it.size == 1 }
        vm.saveFuel(fill(1300.0, 10.0, 40.0))
        vm.saveExpense(VehicleExpense(vehicleId = 0, atMs = 1, amount = 30.0, odoMi = 1150.0))
        val active = vm.vehicleList.await { it.isNotEmpty() }.single { it.active }
        // Another vehicle's fill counts for neither figure.
        runBlocking { FuelRepository(db).save(fill(5000.0, 1.0, 500.0, VehicleRepository(db).add("Van").id)) }

        val mpg = vm.mpg.await { it.summary.overall != null }
        assertEquals(active.id, mpg.vehicle?.id)
        assertEquals(30.0, mpg.summary.overall!!, 1e-9) // 300 mi on the 10 gal of the second fill
        val insight = vm.costs.await { it.insight?.expenseCount == 1 }.insight!!
        assertEquals(300.0, insight.spanMi, 1e-9)
        assertEquals(75.0 / 300, insight.fuelPerMile, 1e-9)
        assertEquals(105.0 / 300, insight.allInPerMile, 1e-9)
    }

    @Test
    fun odoReadingsSavedAsShiftStartAndEndAndCheckedAgainstGps() {
        val shift = runBlocking { shifts.startShift() }
        val trip = runBlocking { db.tripDao().getOpenTripForShift(shift.id)!! }
        suspend fun tripMiles(miles: Double) = withContext(Dispatchers.IO) {
            db.tripDao().update(trip.copy(distanceM = miles * 1609.344, classification = TripClass.BUSINESS))
        }
        val draft = CaptureDraft()
        fun reading(mi: Double, kind: OdoKind) = OdometerReading(vehicleId = 0, atMs = mi.toLong(), valueMi = mi, kind = kind)
        runBlocking {
            VehicleRepository(db).ensureActive() // one vehicle before the saves, which run at once
            tripMiles(103.0)
            saveOdoReading(reading(1000.0, OdoKind.SHIFT_START), vm, draft) {}
            saveOdoReading(reading(1100.0, OdoKind.SHIFT_END), vm, draft) {}
            saveOdoReading(reading(1050.0, OdoKind.OTHER), vm, draft) {}
        }
        val rows = vm.odoList.await { it.size == 3 }.associateBy { it.kind }
        assertEquals(shift.id, rows[OdoKind.SHIFT_START]!!.shiftId)
        assertEquals(shift.id, rows[OdoKind.SHIFT_END]!!.shiftId)
        assertNull(rows[OdoKind.OTHER]!!.shiftId)

        // 103 GPS miles against 100 on the odometer is a 3% gap: flagged; 101 is not.
        val check = vm.shiftCheck.await { it?.odoMiles != null && it.gpsMilesM > 0 }!!
        assertEquals(100.0, check.odoMiles!!, 1e-9)
        assertEquals(check.gpsMilesM, check.businessMilesM, 1e-9)
        assertTrue(check.mismatch)
        runBlocking { tripMiles(101.0) }
        vm.shiftCheck.await { it != null && !it.mismatch }

        // An end reading taken after the shift ended goes to that shift.
        runBlocking {
            shifts.endShift()
            saveOdoReading(reading(1101.0, OdoKind.SHIFT_END), vm, draft) {}
        }
        assertEquals(shift.id, vm.odoList.await { it.size == 4 }.single { it.valueMi == 1101.0 }.shiftId)
    }

    @Test
    fun deletingAReadingRemovesItsPhoto() {
        val photos = PhotoStore(context)
        val name = photos.save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        vm.saveOdo(OdometerReading(vehicleId = 0, atMs = 1, valueMi = 10.0, photoName = name))
        val reading = vm.odoList.await { it.size == 1 }.single()
        vm.deleteOdo(reading, photos)
        vm.odoList.await { it.isEmpty() }
        assertFalse(File(File(context.filesDir, "photos"), name).exists())
    }

    @Test
    fun fuelSavedFromConfirmStepAndEditWritesAudit() {
        val draft = CaptureDraft()
        draft.set(PendingCapture(CaptureMode.FUEL, null, 5L, null, null))
        var done = false
        runBlocking { saveFuelEntry(vm, fill(1000.0, 10.0, 40.0), draft) { done = true } }
        draft.pending.await { it == null }
        val saved = vm.fuelList.await { it.size == 1 }.single()
        // The confirm step's callback cleared the draft; the entry went to the made-up active vehicle.
        assertTrue(done)
        assertNull(saved.shiftId)
        assertEquals(vm.vehicleList.await { it.isNotEmpty() }.single { it.active }.id, saved.vehicleId)

        val edited = saved.copy(totalPrice = 42.0, note = "pump 4")
        vm.updateFuel(edited, fuelChange(saved, edited))
        val audit = vm.fuelAudit(saved.id).await { it.size == 2 }
        assertEquals(listOf("CREATED", "EDITED"), audit.sortedBy { it.id }.map { it.action })
        assertEquals("total 40.0 -> 42.0, note  -> pump 4", audit.maxBy { it.id }.detail)
        assertEquals(42.0, vm.fuelList.await { it.single().totalPrice == 42.0 }.single().totalPrice!!, 0.0)
    }

    @Test
    fun expensesAddEditAndDelete() {
        val shift = runBlocking { shifts.startShift() }
        vm.saveExpense(VehicleExpense(vehicleId = 0, atMs = 1, amount = 20.0))
        val added = vm.expenseList.await { it.size == 1 }.single()
        assertEquals(shift.id, added.shiftId)
        vm.updateExpense(added.copy(amount = 25.0))
        vm.expenseList.await { it.single().amount == 25.0 }
        // A zero amount is refused, and the message reaches the screen's error.
        vm.saveExpense(VehicleExpense(vehicleId = 0, atMs = 2, amount = 0.0))
        assertEquals("Amount must be more than zero", vm.error.await { it != null })
        vm.clearError()
        vm.deleteExpense(added.id)
        vm.expenseList.await { it.isEmpty() }
        assertNull(vm.error.value)
    }

    @Test
    fun pickedPhotoWithFailingOcrGivesAnEmptyDraftForTheConfirmScreen() {
        val photos = PhotoStore(context)
        val tmp = File.createTempFile("pick", ".jpg", context.cacheDir)
        tmp.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val draft = CaptureDraft()
        val error = mutableStateOf<String?>(null)
        val working = mutableStateOf(true)
        var done = false
        // ML Kit's recognizer does not run here, so OCR fails as it would with no model on a device.
        runBlocking {
            processPhotoFile(this, context, draft, CaptureMode.ODO, { done = true }, photos,
                mutableStateOf(true), error, working, tmp)
        }
        val pending = draft.pending.value
        assertNull(error.value)
        assertNotNull(pending)
        assertTrue(pending!!.ocrFailed)
        assertNull(pending.odo)
        assertNotNull(photos.load(pending.photoName!!))
        assertTrue(done)
        assertFalse(working.value)
        assertFalse(tmp.exists())
    }
}
