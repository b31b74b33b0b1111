package com.torberia;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waits for the app's background threads, running the main looper until done (at most 20 s). */
public final class Await {
    private Await() {
    }

    /** Runs what the main looper holds now, its clock standing still. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        wait(done, 0);
    }

    /** Runs the main looper with its clock moving on, for delayed messages. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        wait(done, 50);
    }

    private static void wait(BooleanSupplier done, long tick) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (tick == 0) {
                ShadowLooper.idleMainLooper();
            } else {
                ShadowLooper.idleMainLooper(tick, TimeUnit.MILLISECONDS);
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
