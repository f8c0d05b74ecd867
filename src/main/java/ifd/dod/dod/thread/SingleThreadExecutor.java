/*
 * Wraps Executors.newSingleThreadExecutor, so tasks passed to execute run one at a time, in
 * submission order, on a single worker thread.
 */
package ifd.dod.dod.thread;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SingleThreadExecutor implements Executor {

    private final Executor executor;

    public SingleThreadExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void execute(@NonNull Runnable r) {
        executor.execute(r);
    }
}
