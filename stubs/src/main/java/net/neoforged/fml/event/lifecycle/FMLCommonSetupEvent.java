// Stand-in for net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: common setup; the loader runs the queued work after the post.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /** Stand-in: runs the queued work in order (the loader calls it on the main thread). */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
