// Stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadableResourceManager: reads assets/<namespace>/<path>
// from the classpath (the mod's own pack) and keeps the reload listeners registered with it.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ReloadableResourceManager.class.getClassLoader();
        URL url = loader.getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    // Host helper: runs each listener in turn on the calling thread; the future completes when all have applied.
    public CompletableFuture<Void> reload() {
        Executor direct = Runnable::run;
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        CompletableFuture<Void> all = CompletableFuture.completedFuture(null);
        for (PreparableReloadListener l : List.copyOf(listeners)) {
            all = all.thenCompose(v -> l.reload(barrier, this, InactiveProfiler.INSTANCE, InactiveProfiler.INSTANCE, direct, direct));
        }
        return all;
    }
}
