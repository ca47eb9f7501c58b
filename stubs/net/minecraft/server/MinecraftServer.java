// Stands in for the game's integrated MinecraftServer, with only the members the mod and the stand-in game use.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;

/**
 * The single-player server. It shares the client's world, and runs tasks handed to
 * {@link #execute(Runnable)} at the start of the next client tick (its own tick).
 */
public class MinecraftServer implements Executor {
    private final class_3218 world;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(class_3218 world) {
        this.world = world;
    }

    public class_3218 method_30002() {
        return world;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task; tasks queued while running wait for the next tick. */
    public void runTasks() {
        List<Runnable> batch;
        synchronized (this) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
    }
}
