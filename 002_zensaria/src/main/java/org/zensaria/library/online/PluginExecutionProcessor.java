/*
 * Runs a plugin method on a shared thread pool with a time limit. Subclasses supply
 * executePluginMethod, and execute waits for its result for up to the given number of
 * milliseconds, then cancels the task whatever the outcome.
 */
package org.zensaria.library.online;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.zensaria.util.ZensariaThreadFactory;

public abstract class PluginExecutionProcessor<T> {
    /**
     * One cached pool serves all instances; shutdown stops it for every subclass, after which
     * submissions are rejected.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool(ZensariaThreadFactory.getInstance());

    public static void shutdown() {
        executor.shutdownNow();
    }

    public T execute(int millisecondsTimeout) throws Throwable {
        Future<T> future = executor.submit(new Callable<T>() {
            @Override
            public T call() {
                T result = executePluginMethod();
                return result;
            }
        });
        try {
            T result = future.get(millisecondsTimeout, TimeUnit.MILLISECONDS);
            return result;
        } catch (ExecutionException e) {
            // Rethrows the plugin's own exception rather than the ExecutionException wrapper.
            throw e.getCause();
        } catch (InterruptedException e) {
            throw new RuntimeException("The operation has been interrupted.");
        } catch (CancellationException e) {
            throw new RuntimeException("The operation has been cancelled.");
        } catch (TimeoutException e) {
            // Example: with a 500 ms limit, a plugin that runs for two seconds ends here, and the
            // finally block interrupts it.
            throw new RuntimeException(String.format("The operation took more than %s ms and has been cancelled.", new Object[]{Integer.valueOf(millisecondsTimeout)}));
        } finally {
            // Cancelling a task that has already finished has no effect, so this does not disturb
            // a successful result.
            cancel(future);
        }
    }

    protected abstract T executePluginMethod();

    private void cancel(Future<T> future) {
        future.cancel(true);
    }
}
