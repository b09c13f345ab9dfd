package com.solvefen.mileage

import com.solvefen.mileage.data.repo.ShiftRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabaseTest {
    @Test
    fun opensThroughGet() = runBlocking {
        val db = freshDatabase()
        assertEquals(0, db.shiftDao().getAll().size)
    }
}
