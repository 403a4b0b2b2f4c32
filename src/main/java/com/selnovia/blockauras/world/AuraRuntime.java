/*
 * Keeps per-leaf trigger state across server ticks and turns each tick's active or inactive
 * condition into effect firings according to the leaf's fire mode. State lives in one concurrent
 * map keyed by the face key plus "#" plus the leaf id, so every leaf of a grouped aura cycles on
 * its own. updateCondition must be called once per tick per leaf, because it finds rising and
 * falling edges by comparing against the previous call. notifyTriggered applies either one random
 * effect entry or all of them. clearState and clearAll drop this state and also reset the trigger,
 * effect, redstone and scheduler helpers.
 */
package com.selnovia.blockauras.world;

import com.selnovia.blockauras.BlockAuras;
import com.selnovia.blockauras.Config;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.FireMode;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.effect.AuraRedstoneHelper;
import com.selnovia.blockauras.effect.EffectExecutor;
import com.selnovia.blockauras.effect.TickScheduler;
import com.selnovia.blockauras.trigger.TriggerEvaluator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

public final class AuraRuntime {
    /**
     * Entries are created lazily by updateCondition and are only removed by clearState or
     * clearAll.
     */
    private static final Map<String, RuntimeState> STATES = new ConcurrentHashMap<>();

    private AuraRuntime() {}

    /** Per-leaf state so each leaf in a group cycles its own pulse / hold / toggle. */
    private static final class RuntimeState {
        boolean wasActive;
        /**
         * Starts far in the past so the first cooldown check always passes, yet stays far enough
         * from Long.MIN_VALUE that now minus it cannot overflow to a negative number.
         */
        long lastFireGameTime = Long.MIN_VALUE / 4;
        boolean toggleOn;
        boolean holdActive;
    }

    private static String leafStateKey(WorldPlacedAura placed, AuraDefinition def) {
        return placed.faceKey() + "#" + def.getId();
    }

    public static void clearState(String faceKey) {
        if (faceKey == null) return;
        String prefix = faceKey + "#";
        // The prefix includes "#", so a different face key that merely begins with the same text
        // is not matched.
        STATES.keySet().removeIf(k -> k.equals(faceKey) || k.startsWith(prefix));
        TriggerEvaluator.clearState(faceKey);
        // Held sounds and redstone end with the aura, and so does a set_on under the face's key.
        EffectExecutor.holdEnd(faceKey);
        AuraRedstoneHelper.releaseHold(faceKey + "|redstone");
    }

    public static void clearAll() {
        STATES.clear();
        TriggerEvaluator.clearAll();
        EffectExecutor.clearAll();
        TickScheduler.clearAll();
    }

    /**
     * Called per-tick per-leaf with current condition state and a triggered item/entity
     * context. Only leaves should reach here; groups should be expanded by the caller.
     */
    public static void updateCondition(ServerLevel level, WorldPlacedAura placed, AuraDefinition def, boolean active, AuraTriggerContext ctx) {
        if (level == null || placed == null || def == null || def.isGroup()) return;
        RuntimeState st = STATES.computeIfAbsent(leafStateKey(placed, def), k -> new RuntimeState());
        long now = level.getGameTime();
        // A negative cooldown is treated as zero.
        int cooldown = Math.max(0, def.getLimits().getCooldownTicks());
        FireMode mode = def.getLimits().getFireMode();
        if (mode == null) mode = FireMode.PULSE;
        // Edges are measured against the value stored on the previous call, so skipping a tick can
        // hide an edge.
        boolean rising = active && !st.wasActive;
        boolean falling = !active && st.wasActive;
        AuraTriggerContext context = ctx == null ? AuraTriggerContext.EMPTY : ctx;

        switch (mode) {
            case PULSE -> {
                // A rising edge that arrives inside the cooldown is dropped, not deferred. With
                // cooldown 20, a fire at tick 100 and a new rise at tick 110, 110 - 100 = 10 < 20,
                // so nothing fires, and staying active at 125 is no longer a rising edge.
                if (rising && (now - st.lastFireGameTime) >= cooldown) {
                    notifyTriggered(level, placed, def, context);
                    st.lastFireGameTime = now;
                }
            }
            case RETRIGGER -> {
                // Fires on every active tick once the cooldown has passed; with cooldown 0 this
                // means every call while active.
                if (active && (now - st.lastFireGameTime) >= cooldown) {
                    notifyTriggered(level, placed, def, context);
                    st.lastFireGameTime = now;
                }
            }
            case HOLD -> {
                // Hold ignores the cooldown. On the rising tick it fires and then also runs the
                // first holdTick below.
                if (rising) {
                    notifyTriggered(level, placed, def, context);
                    st.lastFireGameTime = now;
                    st.holdActive = true;
                }
                if (active && st.holdActive) {
                    EffectExecutor.holdTick(level, placed, def, context);
                }
                if (falling && st.holdActive) {
                    EffectExecutor.holdEnd(level, placed, def);
                    st.holdActive = false;
                }
            }
            case TOGGLE -> {
                if (rising) {
                    // Each rising edge flips the toggle, and effects fire only when it turns on.
                    // Turning off does nothing, and the cooldown is ignored.
                    st.toggleOn = !st.toggleOn;
                    if (st.toggleOn) {
                        notifyTriggered(level, placed, def, context);
                        st.lastFireGameTime = now;
                    }
                }
            }
        }

        // This must run after the switch, because every branch reads the previous value to detect
        // edges.
        st.wasActive = active;
    }

    /** A leaf fired (trigger registered): pick / apply its effect(s). */
    public static void notifyTriggered(ServerLevel level, WorldPlacedAura placed, AuraDefinition def, AuraTriggerContext ctx) {
        if (def == null || def.isGroup()) return;
        AuraTriggerContext context = ctx == null ? AuraTriggerContext.EMPTY : ctx;
        if (Config.DEBUG_RUNTIME.get()) BlockAuras.LOGGER.info("Aura triggered: '{}' at {} {} ({})",
                def.getName(), placed.getPos(), placed.getFace(), context.reason());
        List<EffectEntry> entries = def.getEffects().getEntries();
        // A leaf with no effect entries does nothing apart from the optional debug log.
        if (entries.isEmpty()) return;
        if (def.getEffects().isRandomOne()) {
            // Picks uniformly. With 3 entries, nextInt(3) yields 0, 1 or 2.
            EffectEntry pick = entries.get(level.random.nextInt(entries.size()));
            EffectExecutor.apply(level, placed, def, pick, context);
        } else {
            for (EffectEntry e : entries) {
                EffectExecutor.apply(level, placed, def, e, context);
            }
        }
    }
}
