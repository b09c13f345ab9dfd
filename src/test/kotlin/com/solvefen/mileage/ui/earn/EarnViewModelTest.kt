/*
 * Tests EarnViewModel against a fresh real database, with Main set to Unconfined so viewModelScope
 * work starts on the calling thread. Each test writes earnings through the view model, the shared
 * repository or the DAOs. It then blocks on one of the view model's StateFlows until an expected
 * value appears. setUp builds the view model over the same database each test writes to. tearDown
 * cancels that scope before Main is reset.
 */
package com.solvefen.mileage.ui.earn

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.db.Trip
import com.solvefen.mileage.data.repo.DeliveryLinkRepository
import com.solvefen.mileage.data.repo.EarningRepository
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.data.repo.ShiftRepository
import com.solvefen.mileage.data.repo.StopRepository
import com.solvefen.mileage.data.repo.TripRepository
import com.solvefen.mileage.data.repo.WorkStateRepository
import com.solvefen.mileage.data.repo.startOfTodayMs
import com.solvefen.mileage.freshDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The earnings tab's rules, through EarnViewModel over the real database. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EarnViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Replaced in every setUp, so no rows carry over from one test to the next.
     */
    private lateinit var db: MileageDatabase
    private lateinit var repo: EarningRepository
    private lateinit var vm: EarnViewModel

    @Before
    fun setUp() {
        // viewModelScope runs on Main; the test thread is Robolectric's main thread and blocks.
        Dispatchers.setMain(Dispatchers.Unconfined)
        db = freshDatabase()
        // The same EarningRepository instance goes to the view model, so rows saved through repo
        // reach the view model's flows.
        repo = EarningRepository(db)
        vm = EarnViewModel(
            repo, ShiftRepository(context, db), SettingsStore(context), TripRepository(db),
            StopRepository(db), WorkStateRepository(db), DeliveryLinkRepository(db),
        )
    }

    @After
    fun tearDown() {
        // Stop the view model's flows before Main is put back, so none reads it meanwhile.
        vm.viewModelScope.cancel()
        Dispatchers.resetMain()
    }

    /**
     * Blocks the test thread until the flow holds a value passing done, which may be the current
     * value. After 5,000 ms withTimeout throws and fails the test instead of hanging it.
     */
    private fun <T> StateFlow<T>.await(done: (T) -> Boolean): T =
        runBlocking { withTimeout(5_000) { first(done) } }

    @Test
    fun pendingTipsStayOutOfTotalsAndAwaitingFinalsListsWhatWaits() {
        val today = startOfTodayMs()
        // Saved through the view model without a loggedAtMs; the test later expects this waiting
        // row to carry a positive one.
        vm.save(Earning(platform = "DoorDash", basePay = 5.0, tips = 2.0, pendingTips = 3.0, dateMs = today))
        // Pending for over a day: no longer awaited. No pending tips: nothing to wait for.
        runBlocking {
            // Logged 25 × 3,600,000 = 90,000,000 ms ago, more than a day, so its 1.0 of pending
            // tips counts in totals but not in awaitingFinals.
            repo.save(Earning(platform = "Uber Eats", basePay = 4.0, pendingTips = 1.0, dateMs = today,
                loggedAtMs = System.currentTimeMillis() - 25 * 3_600_000L))
            repo.save(Earning(platform = "Instacart", basePay = 6.0, dateMs = today, loggedAtMs = 1L))
        }
        // Confirmed is 5 + 2 + 4 + 6 = 17, base pay and settled tips only; pending is 3 + 1 = 4,
        // kept apart from it.
        val totals = vm.totals.await { it.count == 3 }
        assertEquals(17.0, totals.confirmed, 1e-9)
        assertEquals(4.0, totals.pending, 1e-9)
        val waiting = vm.awaitingFinals.await { it.isNotEmpty() }
        assertEquals(listOf("DoorDash"), waiting.map { it.platform })
        assertTrue(waiting.single().loggedAtMs > 0L)
        // DoorDash is the only platform saved through the view model rather than straight through
        // the repository.
        assertEquals("DoorDash", vm.lastPlatform.await { it == "DoorDash" })
    }

    @Test
    fun likelyDuplicateIsFlagged() {
        val day = startOfTodayMs()
        // The first two rows share a day and an offeredTotal of 12.3. Their platforms differ only
        // in case and a leading space, yet both are expected to be flagged. The third row offers
        // 15.0 and is not flagged.
        vm.save(Earning(platform = "DoorDash", basePay = 8.0, tips = 4.3, offeredTotal = 12.3, dateMs = day))
        vm.save(Earning(platform = " doordash", basePay = 12.3, offeredTotal = 12.3, dateMs = day))
        vm.save(Earning(platform = "DoorDash", basePay = 12.3, offeredTotal = 15.0, dateMs = day))
        val rows = vm.list.await { it.size == 3 }
        // Returns the ids of the flagged rows, compared as a set with the two rows that offered
        // 12.3.
        val flagged = findPossibleDuplicates(rows)
        assertEquals(rows.filter { it.offeredTotal == 12.3 }.map { it.id }.toSet(), flagged)
        // A saved row is never its own duplicate, so re-saving an edit does not warn.
        val first = rows.first { it.offeredTotal == 12.3 }
        assertFalse(isLikelyDuplicate(first, first.copy(note = "edited")))
        // Another day is another job.
        assertFalse(isLikelyDuplicate(first, first.copy(id = 0, dateMs = day - 86_400_000L)))
    }

    @Test
    fun linksSavedForAnEarningComeBack() {
        // Destructures the Pair built at the end of the block: the earning's id from save, and the
        // two trip ids.
        val (earningId, tripIds) = runBlocking {
            val shiftId = db.shiftDao().insert(Shift(startedAtMs = 1_000L))
            val trips = listOf(1_000L, 2_000L).map {
                // 1609.344 m is one mile per trip.
                db.tripDao().insert(Trip(shiftId = shiftId, startedAtMs = it, distanceM = 1609.344))
            }
            repo.save(Earning(shiftId = shiftId, platform = "DoorDash", basePay = 9.0, dateMs = 1_000L)) to trips
        }
        vm.setDeliveryLinks(earningId, tripIds)
        // Waits for the map entry to hold both trips, then compares as sets so their order does
        // not matter.
        assertEquals(tripIds.toSet(), vm.deliveryLinks.await { it[earningId]?.size == 2 }[earningId]!!.toSet())
        // Saving again replaces the earning's links rather than adding to them.
        vm.setDeliveryLinks(earningId, tripIds.take(1))
        // The earning's entry shrinks to the single kept trip, compared as a list.
        assertEquals(tripIds.take(1), vm.deliveryLinks.await { it[earningId]?.size == 1 }[earningId])
    }
}
