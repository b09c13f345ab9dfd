/*
 * Drives the Review screen through MainActivity under Robolectric. Each test writes shifts, trips,
 * fixes, stops and hubs straight into storage, then moves through the screen by visible text. The
 * helpers below tap by text, wait up to five seconds for the text the screen should show next, and
 * locate a control within one suggestion card. After the taps, each test checks the trips, hubs
 * and settings that the actions left behind through the app's repositories and DAOs.
 */
package com.solvefen.mileage.ui.review

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.HubKind
import com.solvefen.mileage.data.db.HubStatus
import com.solvefen.mileage.data.db.LocationFix
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Stop
import com.solvefen.mileage.data.db.StopCategory
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.db.TripPurpose
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Review screen, reached from Home's review entry. */
@RunWith(RobolectricTestRunner::class)
class ReviewJobsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * The getter reads composeRule.activity on every use, so it always reaches the application of
     * the activity the rule launched.
     */
    private val app get() = composeRule.activity.application as MileageApp

    /**
     * Counts every matching node, so it is true even when the text appears more than once; a
     * single-node query would fail in that case.
     */
    private fun shows(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil polls the condition for up to 5,000 ms and fails the test on timeout, so every
     * expected text must appear within that window.
     */
    private fun waitFor(cond: () -> Boolean) = composeRule.waitUntil(5_000, cond)
    /**
     * onNodeWithText needs exactly one match, and performScrollTo brings rows below the fold into
     * view before the tap.
     */
    private fun click(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Picks the control labelled `label` that shares a parent with the card's text, so two
     * suggestion cards with identical Name/Confirm/Dismiss labels can be told apart; it returns
     * the scrolled node for the caller's action.
     */
    private fun onCard(cardText: String, label: String) =
        composeRule.onNode(hasText(label) and hasAnySibling(hasText(cardText))).performScrollTo()
    /**
     * One hour (3,600,000 ms) before the test class is built; the shift below spans 3,000,000 ms,
     * so it ended ten minutes before now.
     */
    private val t0 = System.currentTimeMillis() - 3_600_000

    /**
     * Inserts an ENDED shift and returns the id the DAO assigns; the trips and stops seeded later
     * hang off it.
     */
    private fun endedShift(): Long = runBlocking {
        freshDatabase().shiftDao().insert(Shift(startedAtMs = t0, endedAtMs = t0 + 3_000_000, status = ShiftStatus.ENDED))
    }

    @Test
    fun classifiesATripAndReRunsTheClassifier() {
        val shiftId = endedShift()
        val db = app.database
        // Destructures the two trip ids: fromStore is trip a (with fixes) and noFixes is trip b.
        val (fromStore, noFixes) = runBlocking {
            app.hubRepository.saveHub("Store 7", 40.0, -75.0)
            // Leaves the store and ends 2 km north: the classifier can call it a delivery.
            val a = db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = t0, endedAtMs = t0 + 600_000))
            // i = 0 puts a fix at the store's own point at the trip start, and i = 1 puts a fix at
            // the trip end (t0 + 600,000).
            listOf(40.0, 40.018).forEachIndexed { i, lat ->
                db.fixDao().insert(LocationFix(tripId = a, lat = lat, lng = -75.0, accuracyM = 5f, timeMs = t0 + i * 600_000L, accepted = true, deltaM = 0.0))
            }
            // The newer trip, listed first, has no GPS endpoints.
            val b = db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = t0 + 1_200_000, endedAtMs = t0 + 1_800_000))
            a to b
        }
        // Home's entry counts both unreviewed trips before the screen is opened.
        waitFor { shows("Review (2)") }
        click("Review (2)")
        waitFor { shows("Needs review (2)") }

        // Index 0 taps the first card's Business button, which is the newer trip b; the assertion
        // below checks that b received BUSINESS.
        composeRule.onAllNodesWithText("Business")[0].performClick()
        waitFor { shows("Needs review (1)") }
        assertEquals(TripClass.BUSINESS, runBlocking { app.tripRepository.getTrip(noFixes)!!.classification })

        // Only trip a is still uncertain, so the message reports 1 of 1, and a is resolved as a
        // BUSINESS delivery.
        click("Re-run the classifier")
        waitFor { shows("Resolved 1 of 1 uncertain trips.") && shows("Needs review (0)") }
        val resolved = runBlocking { app.tripRepository.getTrip(fromStore)!! }
        assertEquals(TripClass.BUSINESS to TripPurpose.DELIVERY, resolved.classification to resolved.purpose)
        // The Store 7 place card now reports one visit.
        waitFor { shows("Work: Store 7 (1 visits)") }
        // A second run finds no uncertain trips and shows the empty-case message.
        click("Re-run the classifier")
        waitFor { shows("Nothing uncertain — all trips classified.") }
    }

    @Test
    fun managesPlacesSuggestionsAndHomeOffice() {
        val shiftId = endedShift()
        runBlocking {
            // Maple St at latitude 41.0 is a full degree from both stop spots, so it shows 0
            // visits.
            app.hubRepository.saveHub("Maple St", 41.0, -75.0, HubKind.HOME)
            // Ended stops at two spots (four visits and three) make two suggestions.
            listOf(40.1 to 4, 40.2 to 3).forEach { (lat, visits) ->
                repeat(visits) { i ->
                    app.database.stopDao().insert(Stop(shiftId = shiftId, category = StopCategory.entries.first(),
                        startedAtMs = t0 + i * 60_000L, endedAtMs = t0 + i * 60_000L + 30_000, lat = lat, lng = -75.0))
                }
            }
        }
        // Granted before the screen is opened; "Save here as home" reads the last GPS fix set
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        waitFor { shows("Review") }
        click("Review")
        // Suggestion labels print coordinates to five decimals with the visit count.
        waitFor { shows("Home: Maple St (0 visits)") && shows("40.20000, -75.00000 — 3 visits") }

        // The spot is the phone's last GPS fix: the new home replaces Maple St.
        app.getSystemService(LocationManager::class.java).let { lm ->
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.5; longitude = -75.0 })
        }
        click("Save here as home")
        waitFor { shows("Home area saved.") && shows("Home: Home (0 visits)") }
        // single fails unless exactly one HOME hub exists, which proves the new home at 40.5
        // replaced Maple St rather than being added beside it.
        assertEquals(40.5, runBlocking { app.database.hubDao().getAll() }.single { it.kind == HubKind.HOME }.lat, 0.0)

        val first = "40.10000, -75.00000 — 4 visits"
        val second = "40.20000, -75.00000 — 3 visits"
        // Names the 4-visit suggestion and confirms it; it then becomes a Work place and its card
        // disappears.
        onCard(first, "Name").performTextInput("Depot")
        onCard(first, "Confirm").performClick()
        waitFor { shows("Work: Depot (0 visits)") && !shows(first) }
        onCard(second, "Dismiss").performClick()
        waitFor { shows("Suggestion dismissed.") && !shows(second) }
        val hubs = runBlocking { app.database.hubDao().getAll() }
        // Only Home and Depot are CONFIRMED; the dismissed suggestion stays in the hub table with
        // DISMISSED status at latitude 40.2.
        assertEquals(setOf("Home", "Depot"), hubs.filter { it.status == HubStatus.CONFIRMED }.map { it.name }.toSet())
        assertEquals(40.2, hubs.single { it.status == HubStatus.DISMISSED }.lat, 0.0)

        // click needs exactly one "Delete" node, so at this point only Depot's card offers one.
        click("Delete")
        waitFor { !shows("Work: Depot (0 visits)") }
        click("Clear home")
        waitFor { shows("Home area cleared.") && shows("No saved places yet.") }
        assertEquals(emptyList<Any>(), runBlocking { app.hubRepository.confirmed() })

        // The switch is found as the toggleable node beside text that contains "Qualified home
        // office"; the test then waits for the stored setting to turn true.
        composeRule.onNode(isToggleable() and hasAnySibling(hasText("Qualified home office", substring = true)))
            .performScrollTo().performClick()
        waitFor { app.settingsStore.settings.value.homeOfficeQualified }
    }
}
