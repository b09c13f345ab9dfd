/*
 * Tests BackupManager against the real Room database. Before each test, one row is seeded in every
 * table and every table is snapshotted, so a test can prove that an import changed nothing.
 * Exports go into memory through bytes and are read back through unzip or BackupCodec, so no files
 * are involved. The tests cover damaged and refused imports, a restore that fails part way, the
 * CSV ZIP contents, and the PDF report's lines and drawn page.
 */
package com.solvefen.mileage.backup

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.Color
import com.solvefen.mileage.backup.BackupManager.ImportResult
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.Shift
import com.solvefen.mileage.data.repo.PlannerSettings
import com.solvefen.mileage.freshDatabase
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupManagerTest {
    private lateinit var db: MileageDatabase
    private lateinit var manager: BackupManager
    /**
     * Every table's rows right after seeding. Tests compare later snapshots against it to show
     * that the data is unchanged.
     */
    private lateinit var before: List<List<Any>>

    /**
     * The order matters. The database is emptied and seeded before the manager is built and before
     * the snapshot is taken, so before holds exactly the seed rows.
     */
    @Before
    fun setUp() = runBlocking {
        db = freshDatabase()
        seedAllTables(db)
        manager = BackupManager(db)
        before = snapshot(db)
    }

    /**
     * Runs a suspending writer against an in-memory stream and returns what it wrote. runBlocking
     * holds the test thread until the writer finishes.
     */
    private fun bytes(write: suspend (ByteArrayOutputStream) -> Unit): ByteArray =
        ByteArrayOutputStream().also { runBlocking { write(it) } }.toByteArray()

    /**
     * Reads every entry into a name-to-bytes map. generateSequence stops at the first null
     * nextEntry, and readBytes reads only the current entry. associate keeps entry order, and the
     * CSV test checks that order.
     */
    private fun unzip(bytes: ByteArray): Map<String, ByteArray> = ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
    }

    @Test
    fun damagedOrForeignFilesAreInvalidAndChangeNothing() = runBlocking {
        val plain = bytes { manager.export(it) }
        val sealed = bytes { manager.exportEncrypted(it, "open sesame".toCharArray()) }
        // Plain text, an empty JSON object, a timestamp of the wrong type, and a real export with
        // its last 40 characters cut off. Each must come back as InvalidFile; the text is the
        // assertion message.
        for (text in listOf("not a backup", "{}", "{\"exportedAtMs\":\"today\"}", plain.decodeToString().dropLast(40))) {
            assertEquals(text, ImportResult.InvalidFile, manager.import(text.byteInputStream()))
        }
        // Copies the encrypted export and overwrites only byte 4 with 9.
        val unknownVersion = sealed.copyOf().also { it[4] = 9 }
        // The password is correct each time. The refusal must come from the content: a plain
        // export, an encrypted export cut to 30 bytes, and the altered copy.
        for (file in listOf(plain, sealed.copyOf(30), unknownVersion)) {
            assertEquals(ImportResult.InvalidFile, manager.importEncrypted(file.inputStream(), "open sesame".toCharArray()))
        }
        // None of the seven rejected inputs may touch any table.
        assertEquals(before, snapshot(db))
    }

    @Test
    fun importIsRefusedWhileAShiftIsOpen() = runBlocking {
        val plain = bytes { manager.export(it) }
        val sealed = bytes { manager.exportEncrypted(it, "open sesame".toCharArray()) }
        // Inserts a shift with only a start time, a day after the seeded one. Both import calls
        // below must then return ShiftOpen.
        db.shiftDao().insert(Shift(startedAtMs = T0 + 86_400_000))
        // The expected state includes the new shift, since the refused imports must leave it in
        // place as well.
        val open = snapshot(db)

        assertEquals(ImportResult.ShiftOpen, manager.import(plain.inputStream()))
        assertEquals(ImportResult.ShiftOpen, manager.importEncrypted(sealed.inputStream(), "open sesame".toCharArray()))
        assertEquals(open, snapshot(db))
    }

    @Test
    fun aRestoreThatFailsPartWayKeepsTheOldRows() = runBlocking {
        // The backup's trips name a shift that it does not hold, so their insert breaks the key.
        val orphaned = BackupCodec.decode(bytes { manager.export(it) }.decodeToString())!!.copy(shifts = emptyList())

        // The import throws, and runCatching records that as a failure. The snapshot check then
        // shows that every seeded row survived, so no table was left half replaced.
        assertTrue(runCatching { manager.import(BackupCodec.encode(orphaned).byteInputStream()) }.isFailure)
        assertEquals(before, snapshot(db))
    }

    @Test
    fun csvZipHoldsFourQuotedFilesWithTheRowsFigures() {
        lateinit var counts: BackupManager.CsvCounts
        val files = unzip(bytes { counts = manager.exportCsvZip(it) }).mapValues { it.value.decodeToString() }

        // The check is on a list, so the four entry names must also appear in this order.
        assertEquals(listOf("trips.csv", "earnings.csv", "expenses.csv", "stops.csv"), files.keys.toList())
        // Two trips, but one earning, one expense and one stop, matching the seed.
        assertEquals(BackupManager.CsvCounts(trips = 2, earnings = 1, expenses = 1, stops = 1), counts)
        // The business trip: 16,093.44 m gives 10.00, then the odometer readings 1000.0 and
        // 1010.0, then an empty field. The notes come last, wrapped in quotes with their inner
        // quotes doubled, because they hold a comma and quotes.
        assertTrue(files.getValue("trips.csv").contains(",10.00,BUSINESS,1000.0,1010.0,,\"Depot, north \"\"gate\"\"\"\n"))
        assertTrue(files.getValue("trips.csv").contains(",5.00,PERSONAL,"))
        // Base 20.00, tips 5.50, four zero columns, the confirmed total 25.50 (20 + 5.5), and the
        // 2.00 pending tips last.
        assertTrue(files.getValue("earnings.csv").contains(",Walmart Spark,20.00,5.50,0.00,0.00,0.00,0.00,25.50,2.00\n"))
        // The vehicle name is quoted because it contains a comma.
        assertTrue(files.getValue("expenses.csv").contains(",\"Civic, blue\",PARKING_TOLLS,12.25,Garage,,\n"))
        assertTrue(files.getValue("stops.csv").contains(",DELIVERY,1.5,Apt 4\n"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pdfReportFiguresComeFromTheRowsAndExportDrawsItsPages() = runBlocking {
        // Feeds the report the same rows the DAOs return, with default planner settings and a
        // generation time one day after the shift.
        val input = PdfInput(
            shifts = db.shiftDao().getAll(), trips = db.tripDao().getAll(), earnings = db.earningDao().getAll(),
            expenses = db.expenseDao().getAll(), stops = db.stopDao().getAll(), settings = PlannerSettings(),
            generatedAtMs = T0 + 86_400_000, appVersion = "test", workStates = db.workStateDao().getAll(),
        )
        // The lines are built in UTC, so the shift's date line does not depend on the host's time
        // zone.
        val text = PdfReport.build(input, ZoneOffset.UTC).map { it.text }
        // Business miles count only the 10 mi trip. Its deduction is 10 × 0.725 = 7.25, while
        // per-shift miles add both trips (10 + 5 = 15). Take-home is the 8.00 profit less the 2.00
        // reserve. The 90 s stop prints as 2 min.
        for (line in listOf(
            "Shifts: 1",
            "Business miles: 10.00",
            "Gross pay confirmed: $25.50 (+$2.00 pending tips)",
            "Itemized vehicle costs: $12.25",
            "Est. mileage deduction: $7.25 (IRS $0.73/mi)",
            // 15 mi at $0.35 plus $12.25 leaves $8.00 profit; 25% of it is reserved.
            "Est. tax reserve: $2.00 (25% of profit)",
            "Est. take-home: $6.00",
            "Shift - 2026-03-02",
            "Miles: 15.00 - Trips: 2 - GPS gaps: 0",
            "Odometer: 1000.0 -> 1010.0 mi",
            "Earnings: $25.50 confirmed",
            "Expenses: $12.25 itemized",
            "Stops: 1 (2 min)",
        )) assertTrue(line, line in text)

        // The device renderer's stand-in (stubs/) writes each page as a PNG in a ZIP.
        lateinit var counts: BackupManager.PdfCounts
        // The exported bytes are read as a ZIP of page images, and the counts come back from the
        // same call.
        val pages = unzip(bytes { counts = manager.exportPdf(it, PlannerSettings(), "test") })
        // One shift and both of its trips.
        assertEquals(BackupManager.PdfCounts(shifts = 1, trips = 2), counts)
        assertEquals(setOf("page-1.png"), pages.keys)
        val page = pages.getValue("page-1.png").let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // 595 × 842 is an A4 page in PDF points.
        assertEquals(595 to 842, page.width to page.height)
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        // More than 1000 non-white pixels shows that text was actually drawn, not just a blank
        // page.
        assertTrue(pixels.count { it != Color.WHITE } > 1000)
    }
}
