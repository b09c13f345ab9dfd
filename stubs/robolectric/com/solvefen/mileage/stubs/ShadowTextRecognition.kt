/*
 * A stand-in for ML Kit's on-device text recognition, for Robolectric tests only: there the
 * recognizer's native model never loads. TextRecognition.getClient answers with a recognizer whose
 * process(InputImage) writes the image's bitmap to a temporary PNG, runs Debian's tesseract on it
 * (package tesseract-ocr) and builds the Text from tesseract's TSV output (blocks, lines and words
 * with their confidences) through Text's public constructors. Other members throw.
 * ShadowInputImage below leaves out the one call InputImage.fromBitmap makes into ML Kit's usage
 * logging, which needs the ML Kit context that ML Kit's init provider makes at app start on a
 * device (Robolectric starts no manifest providers). Both are registered in
 * src/test/resources/robolectric.properties; compiled into test scope by the pom.
 */
package com.solvefen.mileage.stubs

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import java.io.File
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TextRecognition::class)
class ShadowTextRecognition {
    companion object {
        @JvmStatic
        @Implementation
        fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer =
            Proxy.newProxyInstance(TextRecognizer::class.java.classLoader,
                arrayOf(TextRecognizer::class.java)) { client, method, args ->
                when {
                    method.name == "process" && method.parameterTypes.toList() == listOf(InputImage::class.java) ->
                        try {
                            Tasks.forResult(recognize((args[0] as InputImage).bitmapInternal!!))
                        } catch (e: Exception) {
                            Tasks.forException<Text>(e)
                        }
                    method.name == "close" -> null
                    method.name == "equals" -> client === args[0]
                    method.name == "hashCode" -> System.identityHashCode(client)
                    method.name == "toString" -> "TextRecognizer stand-in"
                    else -> throw UnsupportedOperationException("${method.name} is not stood in for")
                }
            } as TextRecognizer

        private fun recognize(bitmap: Bitmap): Text {
            val png = File.createTempFile("ocr", ".png")
            try {
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                val tesseract = ProcessBuilder("tesseract", png.path, "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start()
                // Columns: level page block paragraph line word left top width height conf text.
                val rows = tesseract.inputStream.bufferedReader().readLines().drop(1).map { it.split('\t') }
                check(tesseract.waitFor() == 0) { "tesseract failed" }
                val words = rows.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
                val blocks = words.groupBy { it[2] }.values.map { blockWords ->
                    val lines = blockWords.groupBy { it.subList(3, 5) }.values.map { lineWords ->
                        val elements = lineWords.map { w ->
                            val (left, top, width, height) = w.subList(6, 10).map(String::toInt)
                            Text.Element(w[11], Rect(left, top, left + width, top + height), emptyList<Point>(), "",
                                null, w[10].toFloat() / 100f, 0f, emptyList<Any>())
                        }
                        Text.Line(elements.joinToString(" ") { it.text }, bounds(elements.map { it.boundingBox!! }),
                            emptyList<Point>(), "", null, elements, elements.minOf { it.confidence }, 0f)
                    }
                    Text.TextBlock(lines.joinToString("\n") { it.text }, bounds(lines.map { it.boundingBox!! }),
                        emptyList<Point>(), "", null, lines)
                }
                return Text(blocks.joinToString("\n") { it.text }, blocks)
            } finally {
                png.delete()
            }
        }

        private fun bounds(boxes: List<Rect>) = Rect(boxes.first()).apply { boxes.forEach(::union) }
    }
}

@Implements(InputImage::class)
class ShadowInputImage {
    companion object {
        /** InputImage's usage log call (its name in vision-common 17.3.0): nothing to log to here. */
        @JvmStatic
        @Implementation
        fun zzc(format: Int, source: Int, startMs: Long, height: Int, width: Int, bytes: Int, rotation: Int) {}
    }
}
