/*
 * Runs the Earn tab's jobs through MainActivity on a 2000dp-tall screen, where the test taps
 * without scrolling. The first test seeds an ended shift with two business trips. It then adds,
 * flags, confirms, links and deletes earnings through the dialogs, checking totals on screen and
 * rows in the DAOs. The second test answers the screenshot picker with a drawn image and follows
 * its text into a saved earning. Each action is followed by a wait for the text it should produce.
 */
package com.solvefen.mileage.ui.earn

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.ShiftStatus
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.drawnPhoto
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.ui.formatDate
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Earn tab from MainActivity: earnings and pay screenshot import. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class EarnJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for exactly count matching nodes, not at least that many, so an extra match keeps the
     * wait running until it times out.
     */
    private fun waitFor(text: String, count: Int = 1) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().size == count
    }

    /**
     * Fills one missed delivery of $12.50 base and $3 pending tips, tied to the shift whose chip
     * label is given.
     */
    private fun addEarning(shiftChip: String) {
        compose.onNodeWithText("+ Add missed delivery").performClick()
        compose.onNode(hasSetTextAction() and hasText("Base pay")).performTextInput("12.5")
        compose.onNode(hasSetTextAction() and hasText("Tips (pending)")).performTextInput("3")
        compose.onNodeWithText(shiftChip).performClick()
        compose.onNodeWithText("Save").performClick()
    }

    @Test
    fun addTotalsDuplicateConfirmTipsLinkTripsAndDelete() {
        val db = freshDatabase()
        // One minute past the start of today, so the shift and both trips fall on today's date.
        val start = startOfTodayMs() + 60_000
        val tripIds = runBlocking {
            // The shift ended two hours (7,200,000 ms) after it started.
            val shiftId = db.shiftDao().insert(Shift(startedAtMs = start, endedAtMs = start + 7_200_000, status = ShiftStatus.ENDED))
            listOf(1, 2).map {
                // 3,218.688 m is 2 miles, so trip 1 is 2 mi and trip 2, one minute later, is 4 mi;
                // both are BUSINESS.
                db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = start + it * 60_000, distanceM = 3_218.688 * it,
                    classification = TripClass.BUSINESS))
            }
        }
        compose.onNodeWithText("Earn").performClick()

        // Saved with no amounts: the dialog does not refuse it, the card shows it as empty; delete it.
        compose.onNodeWithText("+ Add missed delivery").performClick()
        compose.onNodeWithText("Save").performClick()
        waitFor("No amounts entered yet")
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor("No deliveries yet")
        // The delete removed the row, not just the card.
        assertEquals(0, runBlocking { db.earningDao().getAll() }.size)

        // The chip label is the shift's start date as formatDate writes it.
        addEarning(formatDate(start))
        // The $3 entered as Tips (pending) stays out of gross.
        waitFor("+ \$3.00 pending tips (not in gross)")
        // The same job again is flagged before saving and on both cards once saved anyway.
        addEarning(formatDate(start))
        compose.onNodeWithText("Possible duplicate").assertExists()
        compose.onNodeWithText("Save anyway").performClick()
        // Count 2: the duplicate warning appears once on each card.
        waitFor("Possible duplicate — same pay entered twice?", 2)
        compose.onNodeWithText("Confirmed gross • 2 entries").assertExists()
        // Two entries of $12.50 make $25.00, and their pending tips of 2 × $3 make $6.00.
        compose.onNodeWithText("${formatDate(startOfTodayMs())} • 2 jobs • \$25.00 (+\$6.00 pending)").assertExists()

        compose.onNodeWithText("2 deliveries waiting on final pay").assertExists()
        compose.onNodeWithText("Move to confirmed").performClick()
        // Confirming moves the pending tips into gross: $25.00 + $6.00 = $31.00.
        waitFor("\$31.00")
        // Each row now holds its $3 as tips, with nothing pending.
        assertEquals(listOf(3.0 to 0.0, 3.0 to 0.0), runBlocking { db.earningDao().getAll() }.map { it.tips to it.pendingTips })

        // LinkTripsDialog (texts as given): tick the first trip offered, the newer one, and save.
        compose.onAllNodesWithText("Finish day").onFirst().performClick()
        // The first toggleable node is the first trip the dialog lists.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNodeWithText("גמור").performClick()
        // 4.0 mi is the newer trip alone; $3.88/mi matches one entry's $12.50 + $3.00 = $15.50
        // over it (3.875, rounded).
        waitFor("4.0 mi • \$3.88/mi")
        // Only the newer trip was linked.
        assertEquals(listOf(tripIds[1]), runBlocking { db.deliveryLinkDao().getAll() }.map { it.tripId })

        // Deletes the first card's entry; the other entry stays.
        compose.onAllNodesWithText("Edit").onFirst().performClick()
        compose.onNodeWithText("Delete").performClick()
        // With one entry left the duplicate has no pair, so the flag disappears.
        waitFor("Confirmed gross • 1 entry")
        compose.onNodeWithText("Possible duplicate — same pay entered twice?").assertDoesNotExist()
        assertEquals(1, runBlocking { db.earningDao().getAll() }.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickedScreenshotIsReadAndBecomesAnEarning() {
        // The activity's application supplies the cache dir and content resolver used below.
        val app = compose.activity.application as MileageApp
        freshDatabase()
        compose.onNodeWithText("Earn").performClick()
        compose.onNodeWithText("Import from screenshot").performClick()
        // The picker is the device's part: answer it with a content URI over a screenshot the test draws.
        val png = drawnPhoto(File(app.cacheDir, "pay.png"), "Offered \$20.00", "Base pay \$12.50", "Customer tip \$4.00")
        val uri = Uri.parse("content://com.solvefen.mileage.test.documents/pay.png")
        // Each open request gets a fresh stream over the drawn file.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(png) }
        val activity = shadowOf(compose.activity)
        // Answers the picker that Import from screenshot started, with RESULT_OK and the URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("Review on-screen amounts")
        // The review lists only base and tips; the offered $20.00 is not part of it.
        compose.onNodeWithText("Base: \$12.50 • Tips: \$4.00").assertExists()
        compose.onNodeWithText("Save to day").performClick()
        // The saved total is base plus tips: $12.50 + $4.00 = $16.50.
        waitFor("\$16.50 • Walmart Spark")
        compose.onNodeWithText("Base \$12.50 • Tips \$4.00").assertExists()
        // "baited" is final minus offered: $16.50 − $20.00 = −$3.50.
        compose.onNodeWithText("Offered \$20.00 → final \$16.50 • baited -\$3.50").assertExists()
        // The saved earning is labeled with the screenshot import as its source.
        compose.onNodeWithText("Screenshot import").assertExists()
    }
}
