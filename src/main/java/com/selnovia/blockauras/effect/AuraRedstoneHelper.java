package com.selnovia.blockauras.effect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Shared, generic "fake redstone output" for any block.
 *
 * <p>The target block is briefly swapped for a redstone block (solid, truly emits) or its
 * redstone-wire power is updated, then the original block is put back after a delay — or that
 * state is held indefinitely, keyed so it can be released by id. Everything lives here as a local
 * map plus the {@link TickScheduler}.
 *
 * <p>A pulse to a block that can't be replaced (occupied, not redstone wire) is simply skipped, so
 * the block itself is never broken by a pulse.
 */
public final class AuraRedstoneHelper {
  private AuraRedstoneHelper() {}

  private static final class Active {
    final ServerLevel level;
    final BlockPos pos;
    final BlockState previous; // original state to restore when the pulse ends
    final boolean hold; // a hold rather than a timed pulse
    int remaining; // ticks left when not holding

    Active(ServerLevel level, BlockPos pos, BlockState previous, boolean hold, int remaining) {
      this.level = level;
      this.pos = pos.immutable();
      this.previous = previous;
      this.hold = hold;
      this.remaining = remaining;
    }
  }

  private static final Map<String, Active> ACTIVE = new ConcurrentHashMap<>();

  /** Stable key for a level + position, used as the prefix of generated ids. */
  public static String key(ServerLevel level, BlockPos pos) {
    return level.dimension().location() + "|" + pos.asLong();
  }

  /**
   * Fire a pulse (or start/refresh a hold) at {@code emitPos}.
   *
   * @param power target power level, clamped to 0-15
   * @param durationTicks how long the pulse holds when {@code hold} is false
   * @param hold true to keep the emission until {@link #releaseHold(String)}
   * @param holdKey id used to release a hold; ignored for a timed pulse
   */
  public static void pulse(
      ServerLevel level,
      BlockPos emitPos,
      int power,
      int durationTicks,
      boolean hold,
      String holdKey) {
    // Null level or position is a silent no-op, so callers need no checks of their own.
    if (level == null || emitPos == null) return;
    BlockPos pos = emitPos.immutable();
    // A timed pulse gets a fresh id from the position key plus the current nanoTime, so it only
    // repeats if two calls land on the same nanoTime. Holds reuse the caller's key, so a second
    // call under the same key refreshes instead of placing again.
    String id = hold && holdKey != null ? holdKey : key(level, pos) + "|" + System.nanoTime();

    // Already active: just refresh its deadline.
    Active existing = ACTIVE.get(id);
    if (existing != null) {
      // Only ever extends, never shortens. For a hold, the count is not decremented anyway,
      // because no tick task is scheduled for it.
      existing.remaining = Math.max(existing.remaining, durationTicks);
      return;
    }

    // A block another emission placed here is not the original: take over that one's state.
    BlockState prev = ACTIVE.values().stream().filter(a -> a.level == level && a.pos.equals(pos))
        .map(a -> a.previous).findFirst().orElseGet(() -> level.getBlockState(pos));
    // Clamp, e.g. 20 becomes 15 and -3 becomes 0.
    int p = Math.max(0, Math.min(15, power));
    BlockState place;
    // A redstone block always emits full strength, so power 7 here still yields 15; the clamped
    // value only decides whether anything is placed at all.
    if (prev.isAir() || prev.canBeReplaced()) {
      if (p <= 0) return; // nothing to emit
      place = Blocks.REDSTONE_BLOCK.defaultBlockState(); // pokes in, emits full power
    } else if (prev.is(Blocks.REDSTONE_WIRE)) {
      // Unlike the branch above, power 0 is still written to the wire.
      place = prev.setValue(RedStoneWireBlock.POWER, p); // update the wire in place
    } else {
      // Solid/occupied: a redstone block can't be placed here without breaking this block, so
      // leave it untouched. A pulse is skipped; a hold still tracks the block but drives no
      // redstone.
      if (!hold) return;
      // The hold is registered so a later release finds the key, but the restore just writes back
      // the unchanged state.
      ACTIVE.put(id, new Active(level, pos, prev, true, 536870911));
      return;
    }

    // UPDATE_ALL notifies neighbours and sends the change to clients, so adjacent redstone reacts.
    level.setBlock(pos, place, Block.UPDATE_ALL);
    // Track it; a pulse gets a finite count, a hold holds until released.
    ACTIVE.put(
        id,
        new Active(level, pos, prev, hold, hold ? 536870911 : Math.max(1, durationTicks)));

    if (!hold) {
      TickScheduler.schedule(
          level,
          currentLevel -> {
            Active a = ACTIVE.get(id);
            // Stops the task once setOff, releaseHold or clearAll has already removed the entry.
            if (a == null) return false; // released elsewhere
            // With remaining 1 the block is restored on the first scheduler tick; with 5, on the
            // fifth.
            if (--a.remaining > 0) return true;
            restore(id);
            return false;
          });
    }
  }

  /** Turn a held emission on under {@code holdKey}. */
  public static void setOn(ServerLevel level, BlockPos emitPos, int power, String holdKey) {
    pulse(level, emitPos, power, 20, true, holdKey);
  }

  /** Release {@code holdKey} and every emission whose id starts with {@code emitPos}'s key. */
  public static void setOff(ServerLevel level, BlockPos emitPos, String holdKey) {
    if (holdKey != null) restore(holdKey);
    String k = key(level, emitPos);
    // Iterates over a snapshot of the keys because restore removes entries during the loop. Timed
    // pulses match here because their ids begin with the position key and "|"; holds match only if
    // their key does too. The "|" keeps a position whose key extends this one out.
    for (String id : ACTIVE.keySet().toArray(String[]::new))
      if (id.startsWith(k + "|")) restore(id);
  }

  /** Release one keyed hold and restore its block. */
  public static void releaseHold(String holdKey) {
    if (holdKey != null) restore(holdKey);
  }

  private static void restore(String id) {
    // The entry is removed before the load check, so a position in an unloaded chunk is forgotten
    // and keeps the emitted block. While another emission still holds the position, it is left to
    // that one to restore.
    Active a = ACTIVE.remove(id);
    if (a == null) return;
    if (!a.level.isLoaded(a.pos)
        || ACTIVE.values().stream().anyMatch(o -> o.level == a.level && o.pos.equals(a.pos))) return;
    a.level.setBlock(a.pos, a.previous, Block.UPDATE_ALL);
  }

  /** Restore every active block and forget them all. */
  public static void clearAll() {
    for (String id : ACTIVE.keySet().toArray(String[]::new)) restore(id);
    // Also drops anything added while the loop above was running.
    ACTIVE.clear();
  }
}
