package com.solvefen.mileage.ui.fuel

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.repo.ExpenseRepository
import com.solvefen.mileage.data.repo.FuelRepository
import com.solvefen.mileage.data.repo.OdoRepository
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.VehicleRepository
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.ocr.PhotoStore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** FuelScreen's wiring: a vehicle added from the screen, then made active in the vehicle dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FuelScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun addVehicleAndMakeItActive() {
        val context: Application = ApplicationProvider.getApplicationContext()
        val db = freshDatabase()
        val vm = FuelViewModel(VehicleRepository(db), FuelRepository(db), OdoRepository(db),
            ShiftRepository(context, db), TripRepository(db), ExpenseRepository(db))
        // The app's manifest (not merged with ui-test-manifest) lacks ComponentActivity: add it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { FuelScreen(vm, PhotoStore(context), onLogFuel = {}, onLogOdo = {}) }
        }

        compose.onNodeWithText("No active vehicle").assertExists()
        compose.onNodeWithText("Add vehicle").performClick()
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Civic")
        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Vehicles").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Set Active")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Set Active").performClick()
        compose.onNodeWithText("Done").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Civic")).fetchSemanticsNodes().isNotEmpty() }
    }
}
