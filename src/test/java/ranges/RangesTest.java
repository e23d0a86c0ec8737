/*
 * Checks IntRange, the progression builders of RangesKt and ProgressionIterator: the elements a
 * progression yields and its snapped last value, clamping with coerceIn, how ranges compare and
 * hash, and the messages given for a zero step or an inverted clamp range.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.ranges.IntProgression;

import org.junit.Test;

public class RangesTest {

    /**
     * Collects the elements with a for-each loop, so the assertions test iteration rather than the
     * stored bounds.
     */
    private static List<Integer> values(Iterable<Integer> progression) {
        List<Integer> values = new ArrayList<>();
        for (int value : progression) {
            values.add(value);
        }
        return values;
    }

    @Test
    public void progressionsGiveTheirElements() {
        // Stepping 1..10 by 4 yields 1, 5 and 9, and getLast reports 9, the last element reached,
        // not the bound 10.
        IntProgression stepped = RangesKt.step(new IntRange(1, 10), 4);
        assertEquals(Arrays.asList(1, 5, 9), values(stepped));
        assertEquals(9, stepped.getLast());
        assertEquals(Arrays.asList(5, 4, 3, 2), values(RangesKt.downTo(5, 2)));
        // A descending progression stepped by the positive 3 keeps its direction: 10, 7, 4, 1.
        assertEquals(Arrays.asList(10, 7, 4, 1), values(RangesKt.step(RangesKt.downTo(10, 1), 3)));
        // until excludes its end, so until(0, 3) equals 0..2.
        assertEquals(new IntRange(0, 2), RangesKt.until(0, 3));
        // coerceIn clamps to either bound and leaves a value inside the range unchanged.
        assertEquals(0, RangesKt.coerceIn(-3, 0, 10));
        assertEquals(10, RangesKt.coerceIn(12, 0, 10));
        assertEquals(4, RangesKt.coerceIn(4, 0, 10));

        // The arguments are first, last and step; once 9 has been returned, hasNext is false and
        // nextInt throws NoSuchElementException.
        ProgressionIterator iterator = new ProgressionIterator(1, 9, 4);
        assertEquals(1, iterator.nextInt());
        assertEquals(5, iterator.nextInt());
        assertEquals(9, iterator.nextInt());
        assertFalse(iterator.hasNext());
        try {
            iterator.nextInt();
            fail();
        } catch (NoSuchElementException expected) {
        }
        // A first element above the last with a positive step gives no elements.
        assertFalse(new ProgressionIterator(5, 1, 1).hasNext());
    }

    @Test
    public void rangesCompareByBoundsAndAllEmptyOnesAreEqual() {
        // 5..2 starts above its end, so it is empty, equals the shared empty range and hashes to
        // -1.
        IntRange empty = new IntRange(5, 2);
        assertTrue(empty.isEmpty());
        assertEquals(IntRange.Companion.getEmpty(), empty);
        assertEquals(-1, empty.hashCode());
        // until(0, Integer.MIN_VALUE) has no end below MIN_VALUE to use and returns the very same
        // empty instance.
        assertSame(IntRange.getEmpty(), RangesKt.until(0, Integer.MIN_VALUE));
        assertNotEquals(new IntRange(2, 5), new IntRange(2, 6));
        // The hash is 31 * first + last, so 31 * 2 + 5 = 67. Equality and contains use both
        // bounds, and the end is included.
        assertEquals(67, new IntRange(2, 5).hashCode());
        assertEquals("2..5", new IntRange(2, 5).toString());
        assertTrue(new IntRange(2, 5).contains(5));
        assertFalse(new IntRange(2, 5).contains(6));
    }

    @Test
    public void invalidStepsAndBoundsAreRefused() {
        // A zero step is refused with a message that names it, and coerceIn refuses a minimum
        // above its maximum.
        try {
            RangesKt.step(new IntRange(1, 10), 0);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Step must be positive, was: 0.", expected.getMessage());
        }
        try {
            RangesKt.coerceIn(1, 5, 4);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Cannot coerce value to an empty range: maximum 4 is less than minimum 5.", expected.getMessage());
        }
    }
}
