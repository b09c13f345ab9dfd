/*
 * Starts MainActivity under Robolectric through the compose rule, empties the database, then
 * checks that the first screen is Home and shows a Start shift button.
 */
package com.solvefen.mileage

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start: MileageApp and MainActivity from the manifest, Home first. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithStartButton() {
        // Empties the process-wide database first, so rows left by other tests cannot change what
        // Home shows.
        freshDatabase()
        // The button may not be in the tree on the first frame, so the test polls for it. If it
        // does not appear within 5 seconds, waitUntil fails the test.
        composeRule.waitUntil(timeoutMillis = 5_000) {
            composeRule.onAllNodesWithText("Start shift").fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithText("Start shift").assertIsDisplayed()
        composeRule.onNodeWithText("Home").assertIsDisplayed()
    }
}
