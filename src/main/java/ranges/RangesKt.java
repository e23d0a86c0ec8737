/*
 * Integer helpers modelled on Kotlin's range functions: maximum and minimum, clamping, and
 * building descending, re-stepped and half-open progressions.
 */
package ranges;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

class RangesKt {
    public static int maxOf(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxOf(long a, long b) {
        return a < b ? b : a;
    }

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }

    public static long minOf(long a, long b) {
        return a > b ? b : a;
    }

    /**
     * Clamps into [min, max]: coerceIn(15, 0, 10) is 10 and coerceIn(-3, 0, 10) is 0; min greater
     * than max throws.
     */
    public static int coerceIn(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * Keeps the direction of the original progression and takes the magnitude from step; for
     * example, 10 downTo 1 with step 3 gives 10, 7, 4, 1.
     */
    public static IntProgression step(IntProgression progression, int step) {
        Intrinsics.checkNotNullParameter(progression, "<this>");
        boolean ascending = false;
        // A step of zero or less throws here, before any progression is built.
        kotlin.ranges.RangesKt.checkStepIsPositive(step > 0, step);
        int first = progression.getFirst();
        int last = progression.getLast();
        if (progression.getStep() > 0) {
            ascending = true;
        }
        return IntProgression.Companion.fromClosedRange(first, last, ascending ? step : -step);
    }

    /**
     * Excludes to: until(0, 3) is 0..2. to = Integer.MIN_VALUE returns the empty range, because to
     * - 1 would overflow.
     */
    public static IntRange until(int from, int to) {
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }
}
