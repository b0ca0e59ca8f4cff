package fun.hereis.code.utils.probability;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PhoneProbabilityTest {

    @Test
    void mightContainCommonDigits() {
        PhoneProbability probability = new PhoneProbability();
        probability.add("12345678");
        probability.add("12345678");
        probability.add("12345670");
        probability.finish();
        assertTrue(probability.mightContain("12345678"));
        assertFalse(probability.mightContain("92345678"));
        assertThrows(NumberFormatException.class, () -> probability.add("1234a678"));
    }
}
