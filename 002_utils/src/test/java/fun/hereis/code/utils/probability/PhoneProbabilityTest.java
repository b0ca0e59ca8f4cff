/*
 * Trains PhoneProbability on nine eight-digit numbers, then expects 12345678 to pass and 92345678
 * to fail, since 9 never appeared as a first digit.
 */
package fun.hereis.code.utils.probability;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PhoneProbabilityTest {

    @Test
    void mightContainCommonDigits() {
        PhoneProbability probability = new PhoneProbability();
        // 每位的0到8各占1/9, 9占0
        for (int d = 0; d < 9; d++) {
            probability.add(String.valueOf(d).repeat(8));
        }
        probability.finish();
        assertTrue(probability.mightContain("12345678"));
        assertFalse(probability.mightContain("92345678"));
        // add rejects non-digit input with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> probability.add("1234a678"));
    }
}
