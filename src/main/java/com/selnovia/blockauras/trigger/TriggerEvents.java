/*
 * Turns server-side NeoForge block, click, damage and death events into trigger records for placed
 * auras. Auras are looked up in the level's PlacedAuraSavedData, and each match goes to
 * TriggerEvaluator as either recordInteraction, with the acting entity and an item stack or block
 * state, or recordBlockEvent, a named flag only. Every handler returns early outside a
 * ServerLevel. Block changes are matched two ways: against the block an aura sits on, and against
 * the block its face touches, the latter under "touching_" names.
 */
package com.selnovia.blockauras.trigger;

import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.world.PlacedAuraSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Listeners that observe NeoForge events relevant to aura triggers and forward
 * them to {@link TriggerEvaluator}. Only server-side levels are handled.
 */
@EventBusSubscriber(modid = "blockauras")
public final class TriggerEvents {
    private TriggerEvents() {}

    /**
     * Each right click on an aura's exact block and face records right_click. use_item is recorded
     * as well only when the hand holds a non-empty stack, so an empty-hand click yields
     * right_click alone.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockPos pos = event.getPos();
        // A missing face falls back to NORTH, so the lookup can then match only an aura on the
        // north face of that block.
        Direction face = event.getFace() == null ? Direction.NORTH : event.getFace();
        ItemStack stack = event.getItemStack();
        flagMatching(level, pos, face, player, "right_click", stack);
        if (!stack.isEmpty()) {
            flagMatching(level, pos, face, player, "use_item", stack);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The server posts this for the press (START), the finished dig (STOP) and the release
        // (ABORT, sent with face DOWN); only the press is a click on that face.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        BlockPos pos = event.getPos();
        Direction face = event.getFace() == null ? Direction.NORTH : event.getFace();
        flagMatching(level, pos, face, player, "left_click", event.getItemStack());
    }

    /**
     * Records a place_against interaction for each aura face now resting against the newly placed
     * block, passing the placed block state rather than an item as the payload.
     */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        final Entity placer = event.getEntity();
        final BlockPos placed = event.getPos();
        final BlockState placedState = event.getPlacedBlock();
        // Flag "place_against" on every aura face that the placed block now touches.
        for (Direction dir : Direction.values()) {
            // For dir UP this checks the block above the placed one for an aura on its DOWN face,
            // which is the face that now rests on the placed block.
            BlockPos auraPos = placed.relative(dir);
            Direction auraFace = dir.getOpposite();
            WorldPlacedAura aura = find(level, auraPos, auraFace);
            if (aura == null) continue;
            TriggerEvaluator.recordInteraction(aura.faceKey(), "place_against", placer, placedState);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        Entity breaker = event.getPlayer();
        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        // (1) The block this aura was sitting on was broken.
        // The same events are recorded with a "touching_" prefix when the broken block is the one
        // the aura's face touches.
        for (WorldPlacedAura placed : data.all()) {
            // This check runs before the position filter, so an aura whose touched block is broken
            // gets its flag even when its own block stays intact.
            if (touched(placed).equals(pos)) TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_just_broken");
            if (!placed.getPos().equals(pos)) continue;
            // Only auras sitting on the broken block reach this point; each gets both the
            // interaction, carrying the breaking player, and the plain just_broken flag.
            TriggerEvaluator.recordInteraction(placed.faceKey(), "broke_block", breaker, null);
            TriggerEvaluator.recordBlockEvent(placed.faceKey(), "just_broken");
        }
        // (2) Neighbor flags + just_updated for auras on the broken block or its direct neighbors.
        for (Direction dir : Direction.values()) {
            // Each of the six passes rescans every aura. An aura matches when its own or touched
            // block is either that pass's neighbor or the broken block itself, and the
            // broken-block condition holds on all six passes.
            BlockPos n = pos.relative(dir);
            for (WorldPlacedAura placed : data.all()) {
                if (touched(placed).equals(n) || touched(placed).equals(pos)) {
                    TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_neighbor_changed");
                    TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_just_updated");
                }
                if (!placed.getPos().equals(n) && !placed.getPos().equals(pos)) continue;
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "neighbor_changed");
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "just_updated");
            }
        }
    }

    /**
     * Handles the same EntityPlaceEvent as onPlace, but records plain block flags instead of
     * interactions.
     */
    @SubscribeEvent
    public static void onEntityPlaceNotify(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        for (WorldPlacedAura placed : data.all()) {
            if (placed.getPos().equals(pos)) {
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "just_placed");
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "just_updated");
            }
            // closerThan compares squared distance with 1.9 squared (3.61). Face neighbors lie at
            // 1, edge neighbors at about 1.41 and corner neighbors at about 1.73, so all 26
            // surrounding blocks and the placed block itself count, while a block two steps away,
            // at distance 2, does not.
            if (placed.getPos().closerThan(pos, 1.9)) {
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "neighbor_changed");
            }
            // The same rules for the block the aura's face touches, under "touching_" names.
            if (touched(placed).equals(pos)) {
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_just_placed");
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_just_updated");
            }
            // The same 1.9 radius, measured from the touched block instead of the aura's own
            // block.
            if (touched(placed).closerThan(pos, 1.9)) {
                TriggerEvaluator.recordBlockEvent(placed.faceKey(), "touching_neighbor_changed");
            }
        }
    }

    /** The block the aura's face points into, which touching_block triggers read. */
    private static BlockPos touched(WorldPlacedAura placed) {
        // For an aura at (5, 64, 5) on face UP this returns (5, 65, 5).
        return placed.getPos().relative(placed.getFace());
    }

    /**
     * Fires on incoming damage, before it is applied, and flags every aura face the victim is
     * touching at that moment.
     */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        final LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        markTouchingFace(level, victim, "damaged_on_face");
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        final LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        markTouchingFace(level, victim, "died_on_face");
    }

    /**
     * Scans all auras in the level and tests each with TriggerEvaluator.isTouchingFace, so an
     * entity touching several faces flags all of them. No item or block payload is passed.
     */
    private static void markTouchingFace(ServerLevel level, Entity entity, String kind) {
        PlacedAuraSavedData data = PlacedAuraSavedData.get(level);
        for (WorldPlacedAura placed : data.all()) {
            if (TriggerEvaluator.isTouchingFace(entity, placed)) {
                TriggerEvaluator.recordInteraction(placed.faceKey(), kind, entity, null);
            }
        }
    }

    /**
     * Records only for an aura on exactly the given block and face; a click on any other face of
     * the same block finds nothing and returns.
     */
    private static void flagMatching(ServerLevel level, BlockPos pos, Direction face,
                                     Entity actor, String kind, ItemStack stack) {
        WorldPlacedAura aura = find(level, pos, face);
        if (aura == null) return;
        TriggerEvaluator.recordInteraction(aura.faceKey(), kind, actor, stack);
    }

    /**
     * The lookup is keyed by block position and face together, so each face of a block can hold
     * its own aura.
     */
    private static WorldPlacedAura find(ServerLevel level, BlockPos pos, Direction face) {
        return PlacedAuraSavedData.get(level).get(pos, face);
    }
}
