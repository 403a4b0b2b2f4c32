package com.selnovia.blockauras.world;

import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.effect.TickScheduler;
import com.selnovia.blockauras.trigger.TriggerEvaluator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Drives evaluation of condition triggers each server tick and wires up the {@link TickScheduler}.
 * Uses STATIC bus subscription.
 *
 * Redstone-triggered auras are additionally re-sampled when a block update happens near them.
 *
 * Group handling: each {@link WorldPlacedAura} stores its embedded tree as a snapshot.
 * For each aura, we walk to all LEAVES, evaluate each leaf's triggers, and feed the
 * leaf results to {@link AuraRuntime} (which keeps per-leaf state for cycle modes).
 */
@EventBusSubscriber(modid = "blockauras")
public final class AuraRuntimeTicker {
    private AuraRuntimeTicker() {}

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The scheduler advances before any aura is sampled this tick.
        TickScheduler.tickLevel(level);

        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        // Every placed aura is sampled every server tick, whatever its trigger kinds.
        for (WorldPlacedAura placed : data.all()) {
            sampleAndPush(level, placed);
        }
    }

    /**
     * Re-sample any redstone-triggered aura within 2 blocks of a neighbor update.
     */
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        for (WorldPlacedAura placed : data.all()) {
            // closerThan is a strict check on squared distance: offsets of 1, about 1.41 and about
            // 1.73 pass, but a block exactly 2 away in a straight line does not.
            if (!placed.getPos().closerThan(pos, 2.0)) continue;
            if (!auraUsesRedstone(placed)) continue;
            // This can sample an aura a second time in one tick, which also advances its edge
            // state in AuraRuntime.
            sampleAndPush(level, placed);
        }
    }

    private static boolean auraUsesRedstone(WorldPlacedAura placed) {
        AuraDefinition embedded = placed.getEmbedded();
        if (embedded == null) return false;
        for (AuraDefinition leaf : collectLeaves(embedded)) {
            for (TriggerEntry t : leaf.getTriggers().getEntries()) {
                if (t.getCategory() == TriggerCategory.REDSTONE) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sampleAndPush(ServerLevel level, WorldPlacedAura placed) {
        AuraDefinition embedded = placed.getEmbedded();
        if (embedded == null) return;
        for (AuraDefinition leaf : collectLeaves(embedded)) {
            if (leaf.getTriggers().getEntries().isEmpty()) {
                // A leaf with no triggers is never active.
                AuraRuntime.updateCondition(level, placed, leaf, false, AuraTriggerContext.EMPTY);
                continue;
            }
            TriggerEvaluator.EvalResult result = TriggerEvaluator.evaluateAll(level, placed, leaf);
            AuraRuntime.updateCondition(level, placed, leaf, result.active, result.context);
        }
    }

    /** Leaf list for a root aura, in declaration order. Returns just the definition itself if it is not a group. */
    private static List<AuraDefinition> collectLeaves(AuraDefinition def) {
        List<AuraDefinition> out = new ArrayList<>();
        collectLeaves(def, out);
        return out;
    }

    private static void collectLeaves(AuraDefinition def, List<AuraDefinition> out) {
        // Null children are skipped rather than collected.
        if (def == null) return;
        if (def.isGroup()) {
            // Depth-first, so leaves come out in declaration order across nested groups.
            for (AuraDefinition c : def.getChildren()) collectLeaves(c, out);
        } else {
            out.add(def);
        }
    }
}
