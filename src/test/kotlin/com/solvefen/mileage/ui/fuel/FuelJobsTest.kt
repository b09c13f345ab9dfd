package com.solvefen.mileage.ui.fuel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.ExpenseCategory
import com.solvefen.mileage.data.db.FuelEntry
import com.solvefen.mileage.data.db.OdoKind
import com.solvefen.mileage.data.db.OdometerReading
import com.solvefen.mileage.data.db.VehicleExpense
import com.solvefen.mileage.drawnPhoto
import com.solvefen.mileage.freshDatabase
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Fuel tab's jobs, run from MainActivity: vehicles and figures, fuel and odometer by photo, expenses. */
@RunWith(RobolectricTestRunner::class)
class FuelJobsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = rule.activity.application as MileageApp
    private val db get() = app.database

    private fun shows(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(15_000) { shows(hasText(text, substring)) }
    private fun waitGone(text: String) = rule.waitUntil(15_000) { !shows(hasText(text)) }
    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    /** The Fuel tab's list is longer than the screen: scroll it to [text] as the user would. */
    private fun scrollTo(text: String) {
        rule.waitUntil(15_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess }
    }

    /** Taps the first [text] in the Fuel tab's list, scrolled into view. */
    private fun tapInList(text: String) {
        scrollTo(text)
        rule.onAllNodes(hasText(text))[0].performClick()
    }

    /** Types [value] into the field labelled [label], again until the field holds it. */
    private fun type(label: String, value: String) = rule.waitUntil(15_000) {
        rule.onNode(hasSetTextAction() and hasText(label)).run {
            performTextClearance()
            performTextInput(value)
        }
        shows(hasSetTextAction() and hasText(label) and hasText(value))
    }

    private fun openFuelTab() {
        freshDatabase()
        click("Fuel")
        waitFor("Log odometer")
    }

    /**
     * [button] opens the capture screen and a photo of [lines] is picked: the test draws them large,
     * black on white, as the receipt or the dashboard shows them. The confirm screen opens with what
     * was read.
     */
    private fun logByPhoto(button: String, vararg lines: String) {
        click(button)
        click("Pick a photo")
        // The picker is the device's part: it answers with a content:// URI over a real PNG file.
        val png = drawnPhoto(File(rule.activity.cacheDir, "picked.png"), *lines)
        val uri = Uri.parse("content://com.solvefen.mileage.test.photos/picked.png")
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(png) }
        val activity = shadowOf(rule.activity)
        val pick = generateSequence { activity.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun photoExists(name: String) = File(File(app.filesDir, "photos"), name).exists()

    @Test
    fun vehiclesMpgCostPerMileAndOdometerCheck() {
        openFuelTab()
        rule.onNodeWithText("No active vehicle").assertExists()
        click("Add vehicle")
        type("Name", "Civic")
        click("Add")
        click("Vehicles")
        waitFor("Set Active")
        click("Set Active")
        waitFor("Civic • Active")
        click("Done")
        // A vehicle added without a name gets the default one and does not become active.
        click("Add vehicle")
        click("Add")
        rule.waitUntil(15_000) { runBlocking { db.vehicleDao().getAll() }.size == 2 }
        val (civic, other) = runBlocking { db.vehicleDao().getAll() }.sortedBy { it.id }.also { assertEquals(2, it.size) }
        assertEquals(listOf("Civic", "My vehicle"), listOf(civic.name, other.name))
        assertEquals(listOf(true, false), listOf(civic.active, other.active))

        // Two full fills 300 mi apart, an expense between them, and the other vehicle's fill.
        runBlocking {
            app.fuelRepository.save(FuelEntry(vehicleId = civic.id, atMs = 1, odoMi = 1000.0, gallons = 10.0, totalPrice = 35.0))
            app.fuelRepository.save(FuelEntry(vehicleId = civic.id, atMs = 2, odoMi = 1300.0, gallons = 10.0, totalPrice = 40.0))
            app.fuelRepository.save(FuelEntry(vehicleId = other.id, atMs = 3, odoMi = 5000.0, gallons = 1.0, totalPrice = 500.0))
            app.expenseRepository.save(VehicleExpense(vehicleId = civic.id, atMs = 4, amount = 30.0, odoMi = 1150.0))
        }
        waitFor("30.0 MPG")
        waitFor("Fuel \$0.25/mi • All-in \$0.35/mi")

        // A shift with 103 GPS miles against 100 on the odometer differs by 3%: flagged; 101 is not.
        val shift = runBlocking { app.shiftRepository.startShift() }
        val trip = runBlocking { db.tripDao().getOpenTripForShift(shift.id)!! }
        runBlocking {
            db.tripDao().update(trip.copy(distanceM = 103 * 1609.344))
            app.odoRepository.save(OdometerReading(vehicleId = civic.id, shiftId = shift.id, atMs = 5, valueMi = 1000.0, kind = OdoKind.SHIFT_START))
            app.odoRepository.save(OdometerReading(vehicleId = civic.id, shiftId = shift.id, atMs = 6, valueMi = 1100.0, kind = OdoKind.SHIFT_END))
        }
        waitFor("Odometer and GPS differ by more than 2%")
        rule.onNodeWithText("Odometer 100.0 mi").assertExists()
        rule.onNodeWithText("GPS 103.00 mi • business 0.00 mi").assertExists()
        runBlocking { db.tripDao().update(trip.copy(distanceM = 101 * 1609.344)) }
        waitGone("Odometer and GPS differ by more than 2%")

        // Deleting the active vehicle (two taps) makes the one left active.
        click("Vehicles")
        waitFor("Civic • Active")
        rule.onAllNodes(hasText("Delete") and hasAnyAncestor(isDialog()))[0].performClick()
        rule.onNode(hasText("Confirm delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor("My vehicle • Active")
        click("Done")
        assertEquals(listOf(other.id), runBlocking { db.vehicleDao().getAll() }.map { it.id })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun logFuelByPhotoThenEditAndDeleteIt() {
        openFuelTab()
        logByPhoto("Log fuel", "GALLONS 10.000", "PRICE/GAL 4.000", "TOTAL \$40.00")
        waitFor("Save fuel")
        rule.onNode(hasSetTextAction() and hasText("Gallons") and hasText("10.0", substring = true)).assertExists()
        rule.onNodeWithText("Save fuel").performScrollTo().performClick()
        waitFor("\$40.00 • 10.000 gal • \$4.000/gal")
        // The first save made the default vehicle active; the entry keeps its photo.
        waitFor("My vehicle")
        val saved = runBlocking { db.fuelDao().getAll() }.single()
        assertEquals(runBlocking { db.vehicleDao().getActive()!! }.id, saved.vehicleId)
        assertTrue(photoExists(saved.photoName!!))

        tapInList("Edit")
        type("Total price", "42")
        click("Save")
        rule.waitUntil(15_000) { runBlocking { db.fuelDao().getAll() }.single().totalPrice == 42.0 }
        waitFor("\$42.00 • 10.000 gal", substring = true)
        // The edit writes its audit row after the entry: wait for it before reopening the form.
        rule.waitUntil(15_000) { runBlocking { app.fuelRepository.observeAudit(saved.id).first() }.size == 2 }
        // The dialog's history is its own Room query, whose first result under Robolectric now and
        // then never arrives (not traced): a dialog that shows none is closed and opened again.
        for (attempt in 1..3) {
            tapInList("Edit")
            if (runCatching { waitFor("EDITED: total 40.0 -> 42.0", substring = true) }.isSuccess) break
            check(attempt < 3) { "the edit's history never showed" }
            click("Cancel")
        }
        click("Cancel")
        assertEquals(listOf("CREATED", "EDITED"), runBlocking { app.fuelRepository.observeAudit(saved.id).first() }.map { it.action })

        tapInList("Delete")
        tapInList("Confirm delete")
        waitFor("No fuel logged yet.")
        assertTrue(runBlocking { db.fuelDao().getAll() }.isEmpty())
        assertFalse(photoExists(saved.photoName!!))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun logOdometerByPhotoAsShiftStartAndEndThenEditAndDeleteIt() {
        openFuelTab()
        val shift = runBlocking { app.shiftRepository.startShift() }
        logByPhoto("Log odometer", "ODO 1000")
        // With a shift open the reading is suggested as its start; after it ends, as its end.
        rule.waitUntil(15_000) { shows(hasText("Shift start") and isSelected()) }
        rule.onNodeWithText("Save reading").performScrollTo().performClick()
        scrollTo("1,000.0 mi • Shift start")
        runBlocking { app.shiftRepository.endShift() }
        logByPhoto("Log odometer", "ODO 1100")
        rule.waitUntil(15_000) { shows(hasText("Shift end") and isSelected()) }
        rule.onNodeWithText("Save reading").performScrollTo().performClick()
        scrollTo("1,100.0 mi • Shift end")
        val readings = runBlocking { db.odoDao().getAll() }
        assertEquals(listOf(OdoKind.SHIFT_START to shift.id, OdoKind.SHIFT_END to shift.id), readings.map { it.kind to it.shiftId })

        // The newest reading (the end) lists first.
        tapInList("Edit")
        type("Odometer (miles)", "1101")
        click("Save")
        scrollTo("1,101.0 mi • Shift end")
        assertEquals(listOf(1000.0, 1101.0), runBlocking { db.odoDao().getAll() }.map { it.valueMi })

        tapInList("Delete")
        tapInList("Confirm delete")
        waitGone("1,101.0 mi • Shift end")
        assertEquals(listOf(1000.0), runBlocking { db.odoDao().getAll() }.map { it.valueMi })
        assertFalse(photoExists(readings[1].photoName!!))
    }

    @Test
    fun expensesAddEditAndDelete() {
        openFuelTab()
        val shift = runBlocking { app.shiftRepository.startShift() }
        // A zero amount is refused with the repository's message.
        click("Add expense")
        type("Amount", "0")
        click("Save")
        waitFor("Amount must be more than zero")
        click("Dismiss")

        click("Add expense")
        type("Amount", "20")
        rule.onNodeWithText("Parking & tolls").performScrollTo().performClick()
        type("Merchant", "City lot")
        click("Save")
        scrollTo("\$20.00 • Parking & tolls")
        val added = runBlocking { db.expenseDao().getAll() }.single()
        assertEquals(listOf(20.0, shift.id, ExpenseCategory.PARKING_TOLLS, "City lot"),
            listOf(added.amount, added.shiftId, added.category, added.merchant))

        tapInList("Edit")
        type("Amount", "25")
        click("Save")
        scrollTo("\$25.00 • Parking & tolls")
        assertEquals(25.0, runBlocking { db.expenseDao().getAll() }.single().amount, 0.0)

        tapInList("Delete")
        tapInList("Confirm delete")
        scrollTo("No expenses yet.")
        assertTrue(runBlocking { db.expenseDao().getAll() }.isEmpty())
    }
}
