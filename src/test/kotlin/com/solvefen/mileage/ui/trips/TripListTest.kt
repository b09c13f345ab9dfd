package com.solvefen.mileage.ui.trips

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.db.TripClass
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TripListTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    // Library manifests are not merged here, so the host activity is declared before launch.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(compose)

    @OptIn(ExperimentalCoroutinesApi::class)
    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A shift's trip plus two more: (notes, class). */
    private fun seed(db: MileageDatabase): List<Long> = runBlocking {
        val shift = ShiftRepository(ApplicationProvider.getApplicationContext(), db).startShift()
        listOf("Pizza run" to TripClass.BUSINESS, "pizza for me" to TripClass.PERSONAL, "Groceries" to TripClass.BUSINESS)
            .mapIndexed { i, (note, c) ->
                db.tripDao().insert(Trip(shiftId = shift.id, startedAtMs = 1_000L * (i + 1), notes = note, classification = c))
            }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun searchesNotesAndFiltersByClass() = runBlocking {
        // viewModelScope runs on Main, whose looper runBlocking holds: run it unconfined instead.
        Dispatchers.setMain(Dispatchers.Unconfined)
        val db = freshDatabase()
        val ids = seed(db)
        val vm = TripListViewModel(TripRepository(db))
        suspend fun results(n: Int) = withTimeout(5_000) { vm.results.first { it.size == n } }.map { it.id }

        assertEquals(4, results(4).size) // the shift's own trip too: empty query, no filter
        vm.setQuery(" pizza ")
        assertEquals(listOf(ids[1], ids[0]), results(2)) // any case, trimmed, newest first
        vm.setFilter(TripClass.BUSINESS)
        assertEquals(listOf(ids[0]), results(1))
        vm.setQuery("")
        assertEquals(listOf(ids[2], ids[0]), results(2))
        vm.setFilter(TripClass.COMMUTE)
        assertEquals(emptyList<Long>(), results(0))
    }

    @Test
    fun screenFiltersAndOpensTappedTrip() {
        val db = freshDatabase()
        val ids = seed(db)
        var opened: Long? = null
        compose.setContent { TripListScreen(TripListViewModel(TripRepository(db)), onOpenTrip = { opened = it }) }

        compose.waitUntil(5_000) { shows("Groceries") }
        compose.onNodeWithText("Personal").performClick()
        compose.waitUntil(5_000) { shows("pizza for me") && !shows("Groceries") }
        compose.onNodeWithText("All").performClick()
        compose.onNodeWithText("Search notes").performTextInput("groc")
        compose.waitUntil(5_000) { shows("Groceries") && !shows("pizza for me") }
        compose.onNodeWithText("Groceries").performClick()
        assertEquals(ids[2], opened)
    }

    @Test
    fun detailConfirmsClassThenDeletesWithTwoTaps() {
        val db = freshDatabase()
        val id = seed(db)[0]
        runBlocking { db.tripDao().update(db.tripDao().getById(id)!!.copy(autoClassified = true)) }
        var back = false
        compose.setContent { TripDetailScreen(TripDetailViewModel(TripRepository(db), id), onBack = { back = true }) }

        compose.waitUntil(5_000) { shows("This is correct — confirm") }
        compose.onNodeWithText("This is correct — confirm").performClick()
        compose.waitUntil(5_000) { shows("auto BUSINESS confirmed by driver") }
        compose.onNodeWithText("Delete").performScrollTo().performClick()
        assertEquals(false, back)
        compose.onNodeWithText("Confirm delete").performScrollTo().performClick()
        // Then onBack runs, and the screen shows only its Back row and the message (shows() idles
        // the main looper; a bare `back` condition would not).
        compose.waitUntil(5_000) { shows("Trip not found. It may have been merged or deleted.") && back }
        assertEquals(null, runBlocking { db.tripDao().getById(id) })
    }
}
