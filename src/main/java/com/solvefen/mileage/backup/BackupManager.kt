/*
 * Copies every database table into a BackupPayload and writes it as encoded text, either plain or
 * encrypted with a passphrase. Import goes the other way: it wipes all tables, then inserts a
 * decoded payload. Both import paths return early, leaving data untouched, when a shift is open or
 * the file cannot be decoded, so restore only ever runs on a payload that decoded in full. The
 * class also writes read-only PDF and CSV-zip reports from the same DAOs. Returned counts are list
 * sizes taken from what was read or decoded, not from re-querying the database.
 */
package com.solvefen.mileage.backup

import androidx.room.withTransaction
import com.solvefen.mileage.data.db.MileageDatabase
import com.solvefen.mileage.data.repo.PlannerSettings
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class BackupManager(private val db: MileageDatabase) {

    /**
     * The writer uses Kotlin's default UTF-8 charset, and closing it through use also closes out.
     */
    suspend fun export(out: OutputStream): BackupCounts {
        val payload = collectPayload()
        out.bufferedWriter().use { it.write(BackupCodec.encode(payload)) }
        return payload.counts()
    }

    /** Encrypt the backup with [passphrase] and write the encrypted bytes. */
    suspend fun exportEncrypted(out: OutputStream, passphrase: CharArray): BackupCounts {
        // The whole backup is encoded, converted to UTF-8 bytes and encrypted in memory before
        // anything is written; out is closed after the single write.
        val payload = collectPayload()
        val plaintext = BackupCodec.encode(payload).toByteArray(Charsets.UTF_8)
        val encrypted = BackupCrypto.encrypt(plaintext, passphrase)
        out.use { it.write(encrypted) }
        return payload.counts()
    }

    /**
     * The timestamp is taken before the table reads, which run one after another, each through a
     * separate getAll.
     */
    private suspend fun collectPayload() = BackupPayload(
        exportedAtMs = System.currentTimeMillis(),
        shifts = db.shiftDao().getAll(),
        trips = db.tripDao().getAll(),
        fixes = db.fixDao().getAll(),
        audits = db.auditDao().getAll(),
        stops = db.stopDao().getAll(),
        earnings = db.earningDao().getAll(),
        vehicles = db.vehicleDao().getAll(),
        fuelEntries = db.fuelDao().getAll(),
        fuelAudits = db.fuelAuditDao().getAll(),
        odometer = db.odoDao().getAll(),
        expenses = db.expenseDao().getAll(),
        hubs = db.hubDao().getAll(),
        workStates = db.workStateDao().getAll(),
        deliveryLinks = db.deliveryLinkDao().getAll(),
    )

    /**
     * Each count is the size of the matching payload list, so an empty table yields 0.
     */
    private fun BackupPayload.counts() = BackupCounts(
        shifts = shifts.size,
        trips = trips.size,
        fixes = fixes.size,
        audits = audits.size,
        stops = stops.size,
        earnings = earnings.size,
        vehicles = vehicles.size,
        fuelEntries = fuelEntries.size,
        odometer = odometer.size,
        expenses = expenses.size,
        hubs = hubs.size,
        workStates = workStates.size,
        deliveryLinks = deliveryLinks.size,
    )

    /**
     * ShiftOpen is checked before the input is read. InvalidFile covers both undecodable text and
     * a failed decryption. Done carries the sizes of the restored lists.
     */
    sealed interface ImportResult {
        data class Done(val counts: BackupCounts) : ImportResult
        data object InvalidFile : ImportResult
        data object ShiftOpen : ImportResult
    }

    /** Replaces ALL data with the backup after decoding the file; refuses during an open shift. */
    suspend fun import(input: InputStream): ImportResult {
        // On ShiftOpen the input stream is returned unread and is not closed here.
        if (db.shiftDao().getOpenShift() != null) return ImportResult.ShiftOpen
        val text = input.bufferedReader().use { it.readText() }
        // A null decode ends the import before restore, so the existing rows stay in place.
        val payload = BackupCodec.decode(text) ?: return ImportResult.InvalidFile
        return ImportResult.Done(restore(payload))
    }

    /**
     * Decrypts an encrypted backup then restores it. A decryption failure is reported as
     * [ImportResult.InvalidFile], so nothing is restored.
     */
    suspend fun importEncrypted(input: InputStream, passphrase: CharArray): ImportResult {
        if (db.shiftDao().getOpenShift() != null) return ImportResult.ShiftOpen
        // Reads the whole file into memory and closes the input.
        val bytes = input.use { it.readBytes() }
        // Only InvalidFileException becomes InvalidFile; any other exception from decrypt
        // propagates to the caller.
        val plaintext = try {
            BackupCrypto.decrypt(bytes, passphrase)
        } catch (e: BackupCrypto.InvalidFileException) {
            return ImportResult.InvalidFile
        }
        // The decrypted bytes are read as UTF-8, the same charset exportEncrypted uses to produce
        // them.
        val payload = BackupCodec.decode(plaintext.toString(Charsets.UTF_8))
            ?: return ImportResult.InvalidFile
        return ImportResult.Done(restore(payload))
    }

    /**
     * Every table is emptied before any insert, so the result holds only backup rows. A table
     * added to BackupPayload needs both a deleteAll here and an insertAll below; otherwise old
     * rows survive or backup rows are dropped.
     */
    private suspend fun restore(payload: BackupPayload): BackupCounts {
        // One transaction: a failing insert rolls the deletes back, so the old rows stay.
        db.withTransaction {
            db.shiftDao().deleteAll()
            db.tripDao().deleteAll()
            db.fixDao().deleteAll()
            db.auditDao().deleteAll()
            db.stopDao().deleteAll()
            db.earningDao().deleteAll()
            db.fuelAuditDao().deleteAll()
            db.fuelDao().deleteAll()
            db.odoDao().deleteAll()
            db.expenseDao().deleteAll()
            db.vehicleDao().deleteAll()
            db.hubDao().deleteAll()
            db.workStateDao().deleteAll()
            db.deliveryLinkDao().deleteAll()
            // Empty lists are skipped, so insertAll is never called with an empty list, and that table
            // simply stays empty after the deletes.
            if (payload.shifts.isNotEmpty()) db.shiftDao().insertAll(payload.shifts)
            if (payload.trips.isNotEmpty()) db.tripDao().insertAll(payload.trips)
            if (payload.fixes.isNotEmpty()) db.fixDao().insertAll(payload.fixes)
            if (payload.audits.isNotEmpty()) db.auditDao().insertAll(payload.audits)
            if (payload.stops.isNotEmpty()) db.stopDao().insertAll(payload.stops)
            if (payload.earnings.isNotEmpty()) db.earningDao().insertAll(payload.earnings)
            if (payload.vehicles.isNotEmpty()) db.vehicleDao().insertAll(payload.vehicles)
            if (payload.fuelEntries.isNotEmpty()) db.fuelDao().insertAll(payload.fuelEntries)
            if (payload.fuelAudits.isNotEmpty()) db.fuelAuditDao().insertAll(payload.fuelAudits)
            if (payload.odometer.isNotEmpty()) db.odoDao().insertAll(payload.odometer)
            if (payload.expenses.isNotEmpty()) db.expenseDao().insertAll(payload.expenses)
            if (payload.hubs.isNotEmpty()) db.hubDao().insertAll(payload.hubs)
            if (payload.deliveryLinks.isNotEmpty()) db.deliveryLinkDao().insertAll(payload.deliveryLinks)
            if (payload.workStates.isNotEmpty()) db.workStateDao().insertAll(payload.workStates)
        }
        // These counts are the payload sizes, not rows read back after insertion.
        return payload.counts()
    }

    data class PdfCounts(val shifts: Int, val trips: Int)

    /** Build the PDF report and write it. */
    suspend fun exportPdf(out: OutputStream, settings: PlannerSettings, appVersion: String): PdfCounts {
        /**
         * Only shifts, trips, earnings, expenses, stops and work states feed the report, and the
         * timestamp is taken after the first five reads.
         */
        val shifts = db.shiftDao().getAll()
        val trips = db.tripDao().getAll()
        val earnings = db.earningDao().getAll()
        val expenses = db.expenseDao().getAll()
        val stops = db.stopDao().getAll()
        val exportedAt = System.currentTimeMillis()
        val states = db.workStateDao().getAll()
        val report = PdfReport.build(
            PdfInput(
                shifts = shifts, trips = trips, earnings = earnings, expenses = expenses, stops = stops,
                settings = settings, generatedAtMs = exportedAt,
                appVersion = appVersion, workStates = states,
            )
        )
        /**
         * The report is fully built in memory before render writes it to out.
         */
        PdfReport.render(report, out)
        return PdfCounts(shifts.size, trips.size)
    }

    data class CsvCounts(val trips: Int, val earnings: Int, val expenses: Int, val stops: Int)

    /** Write the four CSVs (trips, earnings, expenses, stops) into one ZIP. */
    suspend fun exportCsvZip(out: OutputStream): CsvCounts {
        /**
         * Each list is read in full before the zip is opened.
         */
        val trips = db.tripDao().getAll()
        val earnings = db.earningDao().getAll()
        val expenses = db.expenseDao().getAll()
        val stops = db.stopDao().getAll()
        /**
         * Maps vehicle id to name for the expenses CSV. If two vehicles share an id, associate
         * keeps the later one.
         */
        val vehicleNames = db.vehicleDao().getAll().associate { it.id to it.name }

        /**
         * Closing the zip through use writes the zip's central directory and closes the buffered
         * stream and out.
         */
        ZipOutputStream(out.buffered()).use { zip ->
            fun add(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))   // one open entry at a time
                zip.write(text.toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            // Entries appear in the archive in the order of these calls, each written in UTF-8.
            add("trips.csv", CsvReport.tripsCsv(trips))
            add("earnings.csv", CsvReport.earningsCsv(earnings))
            add("expenses.csv", CsvReport.expensesCsv(expenses, vehicleNames))
            add("stops.csv", CsvReport.stopsCsv(stops))
        }
        return CsvCounts(trips.size, earnings.size, expenses.size, stops.size)
    }

    /**
     * Each table is loaded in full just to take its size, one query per table.
     */
    suspend fun counts(): BackupCounts = BackupCounts(
        shifts = db.shiftDao().getAll().size,
        trips = db.tripDao().getAll().size,
        fixes = db.fixDao().getAll().size,
        audits = db.auditDao().getAll().size,
        stops = db.stopDao().getAll().size,
        earnings = db.earningDao().getAll().size,
        vehicles = db.vehicleDao().getAll().size,
        fuelEntries = db.fuelDao().getAll().size,
        odometer = db.odoDao().getAll().size,
        expenses = db.expenseDao().getAll().size,
        hubs = db.hubDao().getAll().size,
        workStates = db.workStateDao().getAll().size,
        deliveryLinks = db.deliveryLinkDao().getAll().size,
    )
}
