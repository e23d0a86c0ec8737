package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import ac.a_2;

import yb.k;

public final class ThreadLocalRandomProvider extends a_2 {
    @Override
    public Random c() {
        // Returns the calling thread's generator; it must not be shared across threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        k.d(current, "current()");
        return current;
    }
}
