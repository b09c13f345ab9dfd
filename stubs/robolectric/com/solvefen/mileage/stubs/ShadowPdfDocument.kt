/*
 * A stand-in for the device's PDF renderer, android.graphics.pdf.PdfDocument, for Robolectric
 * tests only: there the real class never gets its native document ("document is closed!").
 * Each page's canvas draws into a white ARGB Bitmap of the page size, and writeTo writes the
 * finished pages as a ZIP of PNG images (page-1.png, page-2.png, ...) instead of a PDF, so
 * BackupManager.exportPdf runs whole and a test can read what was drawn. Registered in
 * src/test/resources/robolectric.properties; compiled into test scope by the pom.
 */
package com.solvefen.mileage.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: Pair<PdfDocument.Page, Bitmap>? = null
    private var closed = false

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "Previous page not finished!" }
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
        current = page to bitmap
        return page
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val (open, bitmap) = checkNotNull(current) { "No page started" }
        check(open === page) { "invalid page" }
        // As on the device, a finished page has no canvas any more.
        ReflectionHelpers.setField(page, "mCanvas", null)
        finished += page.info to bitmap
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        // finish, not close: like the real writeTo, the caller's stream stays open.
        val zip = ZipOutputStream(out)
        finished.forEachIndexed { i, (_, bitmap) ->
            zip.putNextEntry(ZipEntry("page-${i + 1}.png"))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip)
            zip.closeEntry()
        }
        zip.finish()
    }

    @Implementation
    fun getPages(): List<PdfDocument.PageInfo> = finished.map { it.first }

    @Implementation
    fun close() {
        closed = true
        current = null
    }
}
