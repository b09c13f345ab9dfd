package com.solvefen.mileage.ui.review

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.MileageApp
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReviewScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val app get() = composeRule.activity.application as MileageApp

    private fun waitForText(text: String) = composeRule.waitUntil(timeoutMillis = 5_000) {
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun classifiesAnUncertainTripAndSetsHomeOffice() {
        freshDatabase()
        val shift = runBlocking { app.shiftRepository.startShift().also { app.shiftRepository.endShift() } }
        waitForText("Review (1)")
        composeRule.onNodeWithText("Review (1)").performScrollTo().performClick()
        waitForText("Needs review (1)")

        composeRule.onNodeWithText("Business").performClick()
        waitForText("Needs review (0)")
        val trip = runBlocking { app.tripRepository.observeForShift(shift.id).first().single() }
        assertEquals(TripClass.BUSINESS, trip.classification)

        composeRule.onNodeWithText("Re-run the classifier").performClick()
        waitForText("Nothing uncertain — all trips classified.")

        composeRule.onNode(isToggleable() and hasAnySibling(hasText("Qualified home office", substring = true)))
            .performScrollTo().performClick()
        composeRule.waitUntil(timeoutMillis = 5_000) { app.settingsStore.settings.value.homeOfficeQualified }
        assertTrue(app.settingsStore.settings.value.homeOfficeQualified)
    }
}
