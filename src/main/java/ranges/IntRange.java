/*
 * Closed integer range with step 1 built on Kotlin's IntProgression, giving value equality,
 * hashing, membership and the empty range.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);
    /**
     * 1..0 is empty because its first value is greater than its last.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }
    }

    /**
     * All empty ranges are equal whatever their bounds, so 5..2 equals 1..0; non-empty ranges must
     * match on both ends.
     */
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                if (getFirst() != ((IntRange) other).getFirst() || getLast() != ((IntRange) other).getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * -1 for every empty range keeps hashing consistent with equals; 2..5 hashes to 2*31+5 = 67.
     */
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    /**
     * An empty range contains nothing, since no value can be both at least first and at most a
     * smaller last.
     */
    public boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    public Integer getEndInclusive() {
        return Integer.valueOf(getLast());
    }

    public Integer getStart() {
        return Integer.valueOf(getFirst());
    }

    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }
}
