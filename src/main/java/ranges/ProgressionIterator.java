/*
 * Yields the values of an arithmetic progression from first toward last by step, stopping once
 * last itself has been returned. It ends only when the next value equals last exactly, so last
 * must be first plus a whole number of steps.
 */
package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class ProgressionIterator extends IntIterator {
    private final int finalElement;
    private boolean hasNext;
    private final int step;
    private int next;

    public ProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean hasElements = true;
        // The progression is empty when it points away from last; for example (5, 1, 1) yields
        // nothing.
        if (step > 0 ? first > last : first < last) {
            hasElements = false;
        }
        this.hasNext = hasElements;
        // When empty, next is set to last, so a call to nextInt reaches the exhausted check and
        // throws.
        this.next = hasElements ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // The final element is returned once, after which the iterator is exhausted.
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}
