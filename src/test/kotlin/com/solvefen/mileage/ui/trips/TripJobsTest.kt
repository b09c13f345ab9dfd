/*
 * Drives the Trips tab and a trip's detail screen from MainActivity under Robolectric. seed stores
 * an ended shift with the given trips, spaced out in time. Each test taps by visible text and
 * waits up to five seconds for the screen's reply. It then checks search and class filtering, the
 * odometer comparison, and the detail actions of confirming, reclassifying, editing notes and
 * odometer, merging and deleting; where results are stored, it reads them back through
 * app.tripRepository.
 */
package com.solvefen.mileage.ui.trips

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Trips tab and a trip's detail screen, driven from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TripJobsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val app get() = composeRule.activity.application as MileageApp

    private fun shows(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(cond: () -> Boolean) = composeRule.waitUntil(5_000, cond)
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /** An ended shift with the given trips, ten minutes apart; returns their ids. */
    private fun seed(vararg trips: Trip): List<Long> = runBlocking {
        // A new database per test; the trips share the one shift inserted here.
        val db = freshDatabase()
        // An hour ago: trip i runs from t0 + i·600,000 ms for 300,000 ms, so trip 0 covers minutes
        // 0–5 and trip 1 covers minutes 10–15.
        val t0 = System.currentTimeMillis() - 3_600_000
        val shiftId = db.shiftDao().insert(Shift(startedAtMs = t0, endedAtMs = t0 + 3_000_000, status = ShiftStatus.ENDED))
        trips.mapIndexed { i, t ->
            db.tripDao().insert(t.copy(shiftId = shiftId, startedAtMs = t0 + i * 600_000L, endedAtMs = t0 + i * 600_000L + 300_000))
        }
    }

    private fun trip(notes: String, c: TripClass, miles: Double = 0.0) =
        Trip(shiftId = 0, startedAtMs = 0, notes = notes, classification = c, distanceM = miles * 1609.344)

    @Test
    fun tripsTabSearchesNotesFiltersByClassAndOpensATrip() {
        seed(trip("Pizza run", TripClass.BUSINESS), trip("pizza for me", TripClass.PERSONAL), trip("Groceries", TripClass.BUSINESS))
        composeRule.onNodeWithText("Trips").performClick()
        waitFor { shows("Groceries") }

        composeRule.onNodeWithText("Search notes").performTextInput("pizza")
        // The search matches "pizza" regardless of case, so both pizza trips show and Groceries is
        // hidden.
        waitFor { shows("Pizza run") && shows("pizza for me") && !shows("Groceries") }
        // The class filter narrows the search results; it does not replace them.
        click("Personal")
        waitFor { !shows("Pizza run") && shows("pizza for me") }
        click("pizza for me")
        waitFor { shows("Save notes") }
        // performScrollTo fails if no "PERSONAL" node exists, so this line asserts that the detail
        // screen shows the trip's class.
        composeRule.onNodeWithText("PERSONAL").performScrollTo()
    }

    @Test
    fun aTripWithAGapShowsNoOdometerComparison() {
        // Same odometer (12.5 mi) and GPS (2 mi) figures as the last test, but with hasGap set;
        // the comparison line must stay hidden.
        seed(trip("Gap run", TripClass.BUSINESS, miles = 2.0).copy(hasGap = true, odoStartMi = 1200.0, odoEndMi = 1212.5))
        composeRule.onNodeWithText("Trips").performClick()
        waitFor { shows("Gap run") }
        click("Gap run")
        waitFor { shows("Save odometer") }
        assertFalse(shows("Odometer: 12.500 mi • GPS: 2.000 mi"))
    }

    @Test
    fun tripDetailConfirmsReclassifiesSavesMergesAndDeletes() {
        // Trip 0 is auto-classified, which makes the detail screen offer the confirm button; trip
        // 1 is its neighbour for the merge below.
        val (id, nextId) = seed(
            trip("Store run", TripClass.BUSINESS, miles = 2.0).copy(autoClassified = true),
            trip("Drop", TripClass.BUSINESS, miles = 1.0),
        )
        composeRule.onNodeWithText("Trips").performClick()
        waitFor { shows("Store run") }
        click("Store run")
        waitFor { shows("This is correct — confirm") }

        click("This is correct — confirm")
        waitFor { shows("auto BUSINESS confirmed by driver") }
        // Tapping the class opens the choices, and PERSONAL then switches the trip; the change log
        // records it as a driver action.
        click("BUSINESS")
        composeRule.onNodeWithText("PERSONAL").performClick()
        waitFor { shows("BUSINESS -> PERSONAL (driver)") }

        // The notes field is found by its current text and replaced whole.
        composeRule.onNodeWithText("Store run").performScrollTo().performTextReplacement("Store run, tolls")
        click("Save notes")
        waitFor { shows("Notes: \"Store run\" -> \"Store run, tolls\"") }
        composeRule.onNodeWithText("Odo start").performScrollTo().performTextInput("1200")
        composeRule.onNodeWithText("Odo end").performScrollTo().performTextInput("1212.5")
        click("Save odometer")
        // 1,212.5 − 1,200 = 12.500 mi by odometer against 3,218.688 m ÷ 1,609.344 = 2.000 mi by
        // GPS.
        waitFor { shows("Odometer: 12.500 mi • GPS: 2.000 mi") && shows("odo null/null -> 1200.0/1212.5 mi") }

        click("Merge with neighbor")
        // The neighbour's 1.0 mi appears as +1.000 mi in the log.
        waitFor { shows("Absorbed trip $nextId (+1.000 mi)") }
        val merged = runBlocking { app.tripRepository.getTrip(id)!! }
        // The merged trip keeps its own class, joins both notes with " | ", sums the distances to
        // 3 mi, keeps odometer end 1,212.5, and the absorbed trip is deleted.
        assertEquals(TripClass.PERSONAL, merged.classification)
        assertEquals("Store run, tolls | Drop", merged.notes)
        assertEquals(3.0 * 1609.344, merged.distanceM, 0.01)
        assertEquals(1212.5, merged.odoEndMi!!, 0.0)
        assertNull(runBlocking { app.tripRepository.getTrip(nextId) })

        // Two taps: the first only arms the delete.
        click("Delete")
        // After the first tap the trip still exists.
        assertEquals(id, runBlocking { app.tripRepository.getTrip(id) }?.id)
        click("Confirm delete")
        waitFor { shows("No trips found.") }
        assertNull(runBlocking { app.tripRepository.getTrip(id) })
    }
}
