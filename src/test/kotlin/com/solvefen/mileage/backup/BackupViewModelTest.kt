package com.solvefen.mileage.backup

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.db.WorkHub
import com.solvefen.mileage.data.repo.SettingsStore
import com.solvefen.mileage.freshDatabase
import com.solvefen.mileage.ui.backup.BackupViewModel
import com.solvefen.mileage.ui.backup.PassphrasePrompt
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The picked or created document is a content URI the test makes over a file, as the system
 * picker would hand it (a file URI needs ParcelFileDescriptor, which Robolectric cannot open here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupViewModelTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: MileageDatabase
    private lateinit var vm: BackupViewModel
    private lateinit var before: List<List<Any>>

    @Before
    fun setUp() {
        db = freshDatabase()
        before = runBlocking { seedAllTables(db); snapshot(db) }
        vm = BackupViewModel(BackupManager(db), SettingsStore(ctx), PassphraseStore(ctx))
    }

    /** Runs the main looper (viewModelScope) until [done], while Room works on its own threads. */
    private fun awaitUntil(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("Timed out waiting for $what; message: ${vm.message.value}")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun document(name: String): Pair<File, Uri> {
        val file = File(ctx.cacheDir, name)
        val uri = Uri.parse("content://com.solvefen.mileage.test.documents/$name")
        shadowOf(ctx.contentResolver).registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        shadowOf(ctx.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        return file to uri
    }

    private fun awaitMessage(text: String) = awaitUntil(text) { vm.message.value == text }

    @Test
    fun exportThenImportOfAFileRestoresTheRows() {
        val (_, uri) = document("mileage-backup.json")
        vm.export(ctx, uri)
        awaitMessage("Exported 2 trips, 1 fixes.")

        freshDatabase()
        vm.importBackup(ctx, uri)
        awaitMessage("Restored 2 trips, 1 fixes.")
        assertEquals(before, runBlocking { snapshot(db) })
        awaitUntil("counts") { vm.counts.value?.trips == 2 }
    }

    @Test
    fun encryptedBackupAsksForThePassphraseAndOnlyTheRightOneRestores() {
        val (file, uri) = document("mileage-backup.cmbak")
        vm.requestEncryptedExport(uri)
        assertEquals(PassphrasePrompt.Export(uri), vm.passphrasePrompt.value)
        val typed = "correct horse".toCharArray()
        vm.confirmPassphrase(ctx, typed, remember = true)
        // No Android keystore here: the backup is still written, and remembering fails with the
        // screen's own message.
        awaitMessage("Exported encrypted backup: 2 trips, 1 fixes. (Not remembered: Could not ready the phone's key store.)")
        assertTrue(typed.all { it == '\u0000' })
        assertTrue(BackupCrypto.isEncrypted(file.readBytes()))

        freshDatabase()
        val changed = runBlocking { db.hubDao().insert(WorkHub(name = "New store", lat = 1.0, lng = 2.0)); snapshot(db) }
        vm.importBackup(ctx, uri)
        awaitUntil("import prompt") { vm.passphrasePrompt.value == PassphrasePrompt.Import(uri) }
        assertEquals("This backup is encrypted — enter the passphrase to restore it.", vm.message.value)
        vm.confirmPassphrase(ctx, "wrong horse".toCharArray())
        awaitMessage("Wrong passphrase — nothing was restored.")
        assertEquals(changed, runBlocking { snapshot(db) })

        vm.importBackup(ctx, uri)
        awaitUntil("import prompt") { vm.passphrasePrompt.value == PassphrasePrompt.Import(uri) }
        vm.confirmPassphrase(ctx, "correct horse".toCharArray())
        awaitMessage("Restored 2 trips, 1 fixes.")
        assertEquals(before, runBlocking { snapshot(db) })
    }
}
