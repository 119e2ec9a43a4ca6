package com.cyvara.japan.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/**
 * Under Robolectric's PAUSED looper mode the main looper runs only when the test thread idles it, and
 * the clock (SystemClock) moves only when the test advances it. Volley responses, AsyncTask.onPostExecute
 * and ExoPlayer listener calls are posted to the main looper; ExoPlayer's playback thread waits on the
 * fake clock for its delayed work. So the test thread loops: run due main-looper tasks, advance the
 * fake clock by clockStepMs, sleep a little real time so real threads (Volley dispatchers, ExoPlayer
 * loaders, the stub server) get on.
 */
public final class Loopers {
    public static void pumpUntil(BooleanSupplier done, long clockStepMs, long realTimeoutMs) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + realTimeoutMs * 1_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("not done after " + realTimeoutMs + " ms real time");
            if (clockStepMs > 0) main.idleFor(Duration.ofMillis(clockStepMs)); else main.idle();
            Thread.sleep(2);
        }
        main.idle();
    }

    /** Runs blocking work (e.g. RequestFuture.get()) on a background thread while pumping the main looper. */
    public static <T> T onBackground(Callable<T> work, long realTimeoutMs) throws Exception {
        ExecutorService bg = Executors.newSingleThreadExecutor();
        try {
            Future<T> result = bg.submit(work);
            pumpUntil(result::isDone, 0, realTimeoutMs);
            return result.get();
        } finally {
            bg.shutdown();
        }
    }
}
