package com.solvefen.mileage

import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.MileageDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The app's one database (a process-wide instance, as the app has it), emptied for a test:
 * rows a test made must not reach the next one. Room refuses the main thread, hence IO.
 */
fun freshDatabase(): MileageDatabase {
    val db = MileageDatabase.get(ApplicationProvider.getApplicationContext())
    runBlocking(Dispatchers.IO) { db.clearAllTables() }
    return db
}
