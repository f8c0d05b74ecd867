package app.looper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MethodHandlerTest {

    @Test
    public void runsOnItsLooperThenInlineWhenIdle() throws Exception {
        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        MethodHandler.runOnLooper(() -> {
            thread.set(Thread.currentThread().getName());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("MethodHandler", thread.get());

        Thread.sleep(50);
        String caller = Thread.currentThread().getName();
        MethodHandler.runIfIdle(() -> thread.set(Thread.currentThread().getName()));
        assertEquals(caller, thread.get());
    }
}
