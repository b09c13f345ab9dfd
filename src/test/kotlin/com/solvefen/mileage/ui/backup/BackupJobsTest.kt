/*
 * Runs the Backup tab's jobs through MainActivity: a plain JSON backup and restore, an encrypted
 * .cmbak backup restored with a wrong and then the right passphrase, a CSV zip and a PDF report.
 * Every file goes through pick, which answers the document picker with a content URI over a cache
 * file, so each written file can be read back or restored. Restores are checked by comparing a
 * snapshot of every table with the one taken after seeding. Each step waits for the tab's status
 * message before the next one starts.
 */
package com.solvefen.mileage.ui.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.solvefen.mileage.MainActivity
import com.solvefen.mileage.backup.BackupCrypto
import com.solvefen.mileage.backup.seedAllTables
import com.solvefen.mileage.backup.snapshot
import com.solvefen.mileage.data.db.Earning
import com.solvefen.mileage.freshDatabase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Backup tab from MainActivity: export, encrypted backup and restore, reports. */
@RunWith(RobolectricTestRunner::class)
class BackupJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Ten seconds, because these waits cover file writes, encryption and restores.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Taps [button] and answers its document picker or creator, the device's part, with a content
     * URI over a real file (file URIs do not open through Robolectric's ContentResolver).
     */
    private fun pick(button: String, name: String): File {
        // The file sits in the activity's cache dir under the given name, so reusing a name reads
        // the earlier export.
        val ctx = compose.activity
        val file = File(ctx.cacheDir, name)
        // This authority only has to match the suppliers registered below; no provider exists for
        // it.
        val uri = Uri.parse("content://com.solvefen.mileage.test.documents/$name")
        // Each supplier opens a new stream on every request, so one URI can take a backup and
        // later be read for a restore.
        shadowOf(ctx.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        shadowOf(ctx.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        compose.onNodeWithText(button).performScrollTo().performClick()
        val activity = shadowOf(ctx)
        // Answers the launched picker intent with RESULT_OK and the URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        return file
    }

    /**
     * Finds the editable field by its label text and types into it.
     */
    private fun type(field: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(field)).performTextInput(text)

    @Test
    fun backupRestoreEncryptedBackupAndExports() {
        val db = freshDatabase()
        // Seeding fills every table, and this snapshot is the reference that each restore must
        // reproduce.
        val before = runBlocking { seedAllTables(db); snapshot(db) }
        compose.onNodeWithText("Backup").performClick()
        waitFor("Trips: 2")
        compose.onNodeWithText("Earnings: 1").assertExists()

        // The plain backup's message counts the seeded 2 trips and 1 fix.
        val plain = pick("Save backup file (.json)", "backup.json")
        waitFor("Exported 2 trips, 1 fixes.")
        // The database is emptied before the restore, so the equality below shows the restore
        // rebuilt every row.
        freshDatabase()
        pick("Restore from backup file (.json/.cmbak)", "backup.json")
        waitFor("Restored 2 trips, 1 fixes.")
        assertEquals(before, runBlocking { snapshot(db) })
        // The plain file holds the seeded text in the clear, unlike the sealed file checked below.
        assertTrue(plain.readText().contains("Walmart Spark"))

        val sealed = pick("Save backup file, encrypted (.cmbak)", "backup.cmbak")
        type("Passphrase", "correct horse")
        type("Confirm passphrase", "correct horse")
        compose.onNodeWithText("Remember on this phone, fingerprint to reuse").performClick()
        compose.onNodeWithText("Seal backup").performClick()
        // No Android keystore here: remembering fails with the screen's own message; the file is written.
        waitFor("Exported encrypted backup: 2 trips, 1 fixes. (Not remembered: Could not ready the phone's key store.)")
        assertTrue(BackupCrypto.isEncrypted(sealed.readBytes()))
        // ISO-8859-1 maps every byte to one char, so the raw bytes are searched without decoding
        // errors; the seeded text must not appear in them.
        assertFalse(sealed.readBytes().toString(Charsets.ISO_8859_1).contains("Walmart Spark"))

        freshDatabase()
        pick("Restore from backup file (.json/.cmbak)", "backup.cmbak")
        waitFor("Enter backup passphrase")
        type("Passphrase", "wrong horse")
        compose.onNodeWithText("Unlock").performClick()
        waitFor("Wrong passphrase — nothing was restored.")
        // A wrong passphrase leaves the emptied database unchanged.
        assertEquals(0, runBlocking { db.tripDao().getAll() }.size)
        // The retry starts with a new pick of the same sealed file.
        pick("Restore from backup file (.json/.cmbak)", "backup.cmbak")
        waitFor("Enter backup passphrase")
        type("Passphrase", "correct horse")
        compose.onNodeWithText("Unlock").performClick()
        waitFor("Restored 2 trips, 1 fixes.")
        assertEquals(before, runBlocking { snapshot(db) })

        // The CSV export is one zip holding four files, in this order.
        val csv = pick("Export CSV (mileage, earnings, expenses)", "report.zip")
        waitFor("Exported 2 trips, 1 earnings, 1 expenses, 1 stops.")
        assertEquals(listOf("trips.csv", "earnings.csv", "expenses.csv", "stops.csv"),
            ZipFile(csv).use { zip -> zip.entries().toList().map { it.name } })
        // PdfDocument has no native renderer here: its stand-in (stubs/) writes the pages as PNGs.
        val pdf = pick("Export PDF report", "report.pdf")
        waitFor("Exported PDF report: 1 shifts, 2 trips.")
        // Only a nonempty file is checked, not the pages inside it.
        assertTrue(pdf.length() > 0)

        // A row added while another tab shows is counted when Backup shows again.
        runBlocking { db.earningDao().insert(Earning(platform = "DoorDash", basePay = 8.0, dateMs = 1L)) }
        compose.onNodeWithText("Trips").performClick()
        // Returning to Backup recounts the tables, so the row inserted directly into the DAO shows
        // as 2 earnings.
        compose.onNodeWithText("Backup").performClick()
        waitFor("Earnings: 2")
    }
}
