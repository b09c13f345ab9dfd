/*
 * Checks, under Robolectric, that a database from freshDatabase opens and returns an empty list
 * from the shift DAO's getAll.
 */
package com.solvefen.mileage

import com.solvefen.mileage.data.repo.ShiftRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    @Test
    fun opensThroughGet() = runBlocking {
        val db = freshDatabase()
        assertEquals(0, db.shiftDao().getAll().size)
    }
}
