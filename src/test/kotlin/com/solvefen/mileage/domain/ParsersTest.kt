/*
 * Feeds each OCR parser a list of text lines and checks the structured result. PayParser maps
 * dollar amounts to pay fields. OdoParser picks one odometer reading in miles. FuelParser fills
 * gallons, price per gallon and total, and derives or cross-checks the third. Each parser is
 * called statically with a List<String> and keeps no state between calls, so the tests need no
 * setup. Warnings are compared as exact user-facing strings, so rewording a message in a parser
 * fails here.
 */
package com.solvefen.mileage.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The three OCR parsers on lines as ML Kit returns them. */
class ParsersTest {
    @Test
    fun payParserMapsAmountsByKeyword() {
        // "Customer tip" has no amount of its own, so the $4.50 on the next line becomes the tip.
        // "10/12 9:41" adds no candidate, since the expected map holds only four values.
        val r = PayParser.parse(listOf("Offered: $12.50", "Base pay $8.00", "Customer tip", "$4.50", "Weekly total $1234.56", "10/12 9:41"))
        // $1234.56 reads whole, not 234.56; a tip amount on the line below its label is a tip.
        assertEquals(mapOf(12.5 to PayField.OFFERED, 8.0 to PayField.BASE, 4.5 to PayField.TIPS, 1234.56 to PayField.BASE),
            r.candidates.associate { it.value to it.suggested })
        // The single warning is raised because two lines, Base pay and Weekly total, both suggest
        // BASE.
        assertEquals(listOf("Two lines suggest the same field — check for double-counting."), r.warnings)
        // Comma grouping is dropped, so "1,234.56" reads as 1234.56; the 0.0 delta demands an
        // exact double.
        assertEquals(1234.56, PayParser.parse(listOf("Tips 1,234.56")).candidates.single().value, 0.0)
        // A line of only whitespace counts as no text at all, not as text without amounts.
        assertEquals("No text recognized in the screenshot.", PayParser.parse(listOf(" ")).warnings.single())
        // There is text here, but no amount is accepted: the test expects even "$250,000.00" to
        // yield no candidate.
        assertEquals("No dollar amounts recognized. Try a sharper screenshot.", PayParser.parse(listOf("Thanks!", "$250,000.00")).warnings.single())
    }

    @Test
    fun odoParserPrefersLabeledLongNumbers() {
        // The ODO line wins over the TRIP line and reads 47,646.8 as 47646.8 with no warnings; a
        // labeled read like this one scores confidence 0.9.
        val r = OdoParser.parse(listOf("ODO 47,646.8", "TRIP A 123.4"))
        assertEquals(47646.8 to emptyList<String>(), r.valueMi to r.warnings)
        assertEquals(0.9f, r.confidence!!, 1e-6f)
        // Seven digits are no odometer here: not read as their last six (234567).
        assertEquals(null to listOf("No odometer number recognized."), OdoParser.parse(listOf("ODO 1234567")).let { it.valueMi to it.warnings })
        // Small unlabeled numbers such as 65 and 120 give no reading, only a warning.
        val bare = OdoParser.parse(listOf("65", "120"))
        assertNull(bare.valueMi)
        assertTrue(bare.warnings.single().startsWith("Only small numbers found without an ODO label"))
        // The label may sit on its own line above the number; 100000 km × 0.621371 gives 62137.1
        // mi, along with the conversion warning.
        val km = OdoParser.parse(listOf("ODOMETER", "100000 KM"))
        assertEquals(62137.1 to listOf("Reading was in kilometers; converted to miles."), km.valueMi to km.warnings)
        // With two far-apart unlabeled numbers, 52345 is kept over 12345 and the trip-meter
        // warning is raised.
        val two = OdoParser.parse(listOf("52345", "12345"))
        assertEquals(52345.0 to listOf("Two very different numbers found — check this isn't the trip meter."), two.valueMi to two.warnings)
    }

    @Test
    fun fuelParserReadsDerivesAndChecksTheReceipt() {
        // The all-caps store line comes back title-cased, and the address and pump lines add
        // nothing. All three numbers are read and 10 × 3.499 = 34.99 agrees, so computedThird is
        // false and confidence is 0.9.
        val r = FuelParser.parse(listOf("SHELL", "123 MAIN ST", "PUMP 04", "GALLONS 10.000", "PRICE/GAL \$3.499", "TOTAL \$34.99"))
        assertEquals(FuelParseResult(10.0, 34.99, 3.499, "Shell", false, 0.9f, emptyList()), r)
        // With no total, the parser derives it as 10 × 3.499 = 34.99, sets computedThird and
        // lowers confidence to 0.81.
        val derived = FuelParser.parse(listOf("GALLONS 10.000", "PRICE/GAL 3.499"))
        assertEquals(34.99, derived.totalPrice!!, 1e-9)
        assertTrue(derived.computedThird)
        assertEquals(0.81f, derived.confidence!!, 1e-6f)
        // The product 34.99 disagrees with the stated 40.00, so confidence drops to 0.4 and one
        // warning is raised.
        val off = FuelParser.parse(listOf("GALLONS 10.000", "PRICE/GAL 3.499", "TOTAL 40.00"))
        assertEquals(0.4f, off.confidence)
        assertTrue(off.warnings.single().startsWith("Numbers don't multiply out"))
        assertEquals(listOf("No fuel numbers recognized."), FuelParser.parse(listOf("THANK YOU")).warnings)
        // Gallons and the per-gallon price on one line.
        val oneLine = FuelParser.parse(listOf("10.000 GAL @ 3.499/GAL", "TOTAL 34.99"))
        // The "@" line supplies both gallons and price; the total still comes from its own line.
        assertEquals(Triple(10.0, 3.499, 34.99), Triple(oneLine.gallons, oneLine.pricePerGallon, oneLine.totalPrice))
    }
}
