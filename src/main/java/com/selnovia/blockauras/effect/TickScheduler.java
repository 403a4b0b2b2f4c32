package com.selnovia.blockauras.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;

/**
 * Tiny per-level tick scheduler for lightweight, delayed world effects. {@link
 * #schedule(ServerLevel, TickTask)} registers a self-cancelling per-tick task, {@link
 * #scheduleDelayed} a one-shot; both run from {@link #tickLevel(ServerLevel)}.
 */
public final class TickScheduler {
  private TickScheduler() {}

  private static final class Entry {
    final ServerLevel level;
    final TickTask task;

    Entry(ServerLevel level, TickTask task) {
      this.level = level;
      this.task = task;
    }
  }

  /**
   * A copy-on-write list lets a task schedule another task while tickLevel is iterating. A task
   * added mid-tick first runs on the following tick.
   */
  private static final List<Entry> TASKS = new CopyOnWriteArrayList<>();

  /** A per-tick task: return {@code true} to keep running next tick, {@code false} to stop. */
  public interface TickTask {
    boolean tick(ServerLevel level);
  }

  /** Run {@code task} once per tick until it returns false. */
  public static void schedule(ServerLevel level, TickTask task) {
    if (level == null || task == null) return;
    TASKS.add(new Entry(level, task));
  }

  /** Run {@code run} once, {@code delayTicks} ticks from now. */
  public static void scheduleDelayed(ServerLevel level, int delayTicks, Runnable run) {
    if (level == null || run == null) return;
    schedule(
        level,
        new TickTask() {
          int left = Math.max(0, delayTicks);

          @Override
          public boolean tick(ServerLevel t) {
            // delayTicks 2 keeps the task alive for two ticks and runs it on the third. With 0 or
            // a negative value it runs on the first tickLevel call.
            if (left-- > 0) return true;
            run.run();
            return false;
          }
        });
  }

  /** Tick all of {@code level}'s tasks. */
  public static void tickLevel(ServerLevel level) {
    // Skips allocating the dead list when nothing is scheduled.
    if (level == null || TASKS.isEmpty()) return;
    List<Entry> dead = new ArrayList<>();
    for (Entry e : TASKS) {
      // Compared by identity, so tasks belonging to other levels are neither run nor removed here.
      if (e.level != level) continue;
      boolean keep;
      try {
        keep = e.task.tick(level);
      } catch (RuntimeException ex) {
        // A throwing task is dropped rather than retried every tick.
        keep = false; // don't let one bad task break the tick
      }
      if (!keep) dead.add(e);
    }
    // Removal happens after the loop so the entries being iterated are not changed mid-pass.
    TASKS.removeAll(dead);
  }

  /** Drop all pending tasks. */
  public static void clearAll() {
    TASKS.clear();
  }
}
