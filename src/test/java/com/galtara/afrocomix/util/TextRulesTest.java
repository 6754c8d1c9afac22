/*
 * Checks phone-number formatting and word capitalization with plain JUnit, with no Android
 * runtime.
 */
package com.galtara.afrocomix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void phoneNumbersKeepTheirLastNineDigitsOrAllOfFewer() {
        // Example: the digits of +254 712 345 678 keep their last nine, 712345678, after 254.
        assertEquals("254712345678", ConversionUtils.makeKenyanMSISDNFormat("+254 712 345 678"));
        // Example: 0712 34 56 has eight digits, 07123456, so all are kept after 254.
        assertEquals("25407123456", ConversionUtils.makeKenyanMSISDNFormat("0712 34 56"));
        // Example: 024-412 gives the six digits 024412, after +233.
        assertEquals("+233024412", ConversionUtils.makeGhanaMSISDNFormat("024-412"));
    }

    @Test
    public void titlesAreCapitalizedWordByWordWhateverTheSpaces() {
        assertEquals("Comic Weekly", StringUtils.capitalizeWords("COMIC weekly"));
        // Leading and doubled spaces are dropped, leaving single spaces between words.
        assertEquals("Heroes Of Lagos", StringUtils.capitalizeWords(" heroes  of lagos"));
        assertEquals("", StringUtils.capitalizeWords(""));
    }
}
