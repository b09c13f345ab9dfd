/*
 * Tests TripListViewModel's results flow against a real TripRepository, with no UI. The test seeds
 * a started shift plus three noted trips, changes the query and class filter, and waits each time
 * for a result list of the expected size. viewModelScope runs on Main, so the test swaps Main for
 * the Unconfined dispatcher; tearDown restores it after the view model's scope has been cancelled.
 */
package com.solvefen.mileage.ui.trips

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
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripListTest {
    /**
     * Puts the Main dispatcher back after every test, so later tests do not inherit the Unconfined
     * dispatcher.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    @After
    fun tearDown() = Dispatchers.resetMain()

    /** A shift's trip plus two more: (notes, class). */
    private fun seed(db: MileageDatabase): List<Long> = runBlocking {
        // The shift comes from startShift, so whatever that call stores is counted too; the trips
        // start at 1,000, 2,000 and 3,000 ms, which makes ids[2] the newest.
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
        // Waits for the first emission of exactly n trips, skipping any intermediate lists after a
        // change; past 5,000 ms withTimeout throws. The ids keep the flow's order.
        suspend fun results(n: Int) = withTimeout(5_000) { vm.results.first { it.size == n } }.map { it.id }

        assertEquals(4, results(4).size) // the shift's own trip too: empty query, no filter
        vm.setQuery(" pizza ")
        // ids[1] (2,000 ms) sorts before ids[0] (1,000 ms).
        assertEquals(listOf(ids[1], ids[0]), results(2)) // any case, trimmed, newest first
        vm.setFilter(TripClass.BUSINESS)
        assertEquals(listOf(ids[0]), results(1))
        vm.setQuery("")
        // With the query cleared, BUSINESS keeps Groceries (3,000 ms) and Pizza run (1,000 ms),
        // newest first.
        assertEquals(listOf(ids[2], ids[0]), results(2))
        vm.setFilter(TripClass.COMMUTE)
        // No trip is COMMUTE, so the test waits for an empty list.
        assertEquals(emptyList<Long>(), results(0))
        vm.viewModelScope.cancel() // its flows stop before tearDown puts Main back
    }
}
