// Stand-in for FML's net.neoforged.fml.DeferredWorkQueue: work enqueued during a loading stage, run afterwards on the main thread.
package net.neoforged.fml;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class DeferredWorkQueue {
    private final String name;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public DeferredWorkQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public CompletableFuture<Void> enqueueWork(ModContainer owner, Runnable work) {
        return enqueueWork(owner, () -> {
            work.run();
            return null;
        });
    }

    /**
     * owner is ignored here; FML makes that mod the active container while the work runs.
     */
    public <T> CompletableFuture<T> enqueueWork(ModContainer owner, Supplier<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                future.complete(work.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
