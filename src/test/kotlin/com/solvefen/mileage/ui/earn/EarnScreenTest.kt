package com.solvefen.mileage.ui.earn

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.repo.DeliveryLinkRepository
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.freshDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The earnings tab on screen (in a bare activity until MainActivity joins): pending tips confirmed
 * from the awaiting-finals card, and a screenshot import whose OCR fails showing its message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EarnScreenTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // No library manifest is merged here, so the bare activity is registered before it starts.
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                shadowOf(context.packageManager)
                    .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    @Test
    fun confirmsPendingTipsAndShowsAFailedImport() {
        val db = freshDatabase()
        val repo = EarningRepository(db)
        runBlocking {
            repo.save(Earning(platform = "DoorDash", basePay = 5.0, pendingTips = 3.0, dateMs = startOfTodayMs(),
                loggedAtMs = System.currentTimeMillis()))
        }
        val vm = EarnViewModel(
            repo, ShiftRepository(context, db), SettingsStore(context), TripRepository(db),
            StopRepository(db), WorkStateRepository(db), DeliveryLinkRepository(db),
        )
        compose.setContent { EarnScreen(vm) }
        compose.waitUntil(5_000) { compose.onAllNodesWithTextExists("+ \$3.00 pending tips (not in gross)") }
        compose.onNodeWithText("1 delivery waiting on final pay").assertExists()

        compose.onNodeWithText("Move to confirmed").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTextExists("\$8.00") }
        compose.onNodeWithText("1 delivery waiting on final pay").assertDoesNotExist()

        // The picker is the device's part: answer it with a real image file.
        compose.onNodeWithText("Import from screenshot").performClick()
        val png = File(context.cacheDir, "pay.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        compose.waitUntil(5_000) { compose.onAllNodesWithTextExists("Couldn't read any text in that image.") }
    }

    private fun androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>.onAllNodesWithTextExists(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
}
