/*
 * Builds a per-position digit frequency table from eight-digit strings and scores new strings
 * against it. Callers add samples, call finish once to turn counts into fractions of the total,
 * then query mightContain, which multiplies the eight fractions and accepts when the product
 * reaches the threshold.
 */
package fun.hereis.code.utils.probability;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.RandomUtils;

/**
 * Per-position digit frequencies of eight-digit numbers, used to estimate
 * whether a number is likely to belong to the sampled set.
 */
public class PhoneProbability {
    /**
     * One array per digit position, indexed by digit value 0 to 9; it holds counts until finish
     * and fractions afterwards.
     */
    private List<BigDecimal[]> probabilities = Lists.newArrayList(
            new BigDecimal[10], new BigDecimal[10],
            new BigDecimal[10], new BigDecimal[10],
            new BigDecimal[10], new BigDecimal[10],
            new BigDecimal[10], new BigDecimal[10]
            );
    private BigDecimal total;
    private BigDecimal threshold;

    public PhoneProbability() {
        for (BigDecimal[] decimals : probabilities) {
            for (int i = 0; i < decimals.length; i++) {
                decimals[i] = BigDecimal.ZERO;
            }
        }
        total = BigDecimal.ZERO;
        threshold = new BigDecimal("0.00000001");
    }

    /**
     * Each character must be a digit and the string at most eight long, otherwise parsing or the
     * list lookup throws.
     */
    public void add(String eightNumber) {
        for (int i = 0; i < eightNumber.length(); i++) {
            int index = Integer.valueOf(eightNumber.substring(i, i + 1));
            probabilities.get(i)[index] = probabilities.get(i)[index].add(BigDecimal.ONE);
        }
        total = total.add(BigDecimal.ONE);
    }

    public void finish() {
        for (BigDecimal[] probability : probabilities) {
            for (int i = 0; i < probability.length; i++) {
                if (probability[i] != null) {
                    // A zero total makes this divide throw; with three decimals, a digit seen in
                    // about one sample in ten stores 0.100.
                    probability[i] = probability[i].divide(total, 3, RoundingMode.HALF_UP);
                }
            }
        }
    }

    public boolean mightContain(String eightNumber) {
        BigDecimal probability = BigDecimal.ONE;
        for (int i = 0; i < eightNumber.length(); i++) {
            int index = Integer.valueOf(eightNumber.substring(i, i + 1));
            // Example: eight fractions of 0.100 multiply to 1E-8, exactly the threshold, so the
            // number is accepted; any zero fraction forces rejection.
            probability = probability.multiply(probabilities.get(i)[index]);
        }
        probability = probability.setScale(threshold.scale(), RoundingMode.HALF_UP);
        return threshold.compareTo(probability) <= 0;
    }

    public static void main(String[] args) {
        PhoneProbability probability = new PhoneProbability();
        String[] numbers = new String[110000];
        for (int i = 0; i < numbers.length; i++) {
            // The leading digit is never 0 here, so digit 0 gets fraction 0 at the first position.
            numbers[i] = RandomUtils.nextInt(10000000, 99999999) + "";
            if (i < 100000) {
                probability.add(numbers[i]);
            }
        }
        probability.finish();
        probability.probabilities.forEach(ps -> {
            for (int j = 0; j < ps.length; j++) {
                System.out.print(ps[j] + ",");
            }
            System.out.println(";");
        });
        int contain = 0;
        for (int i = 0; i < numbers.length; i++) {
            System.out.println(numbers[i]);
            if (probability.mightContain(numbers[i])) {
                contain++;
            }
        }
        System.out.println(contain);
    }
}
