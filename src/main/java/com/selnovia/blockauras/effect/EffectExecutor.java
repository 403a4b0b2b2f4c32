/*
 * Carries out aura effects on the server. apply runs one effect entry once, while holdTick and
 * holdEnd keep and release per-face state for an aura that stays held. Each effect reads its
 * settings from the entry's string parameter map and resolves a recipient entity or a position:
 * the aura face, the block beside it, or a bound position. It then acts on the world, on players
 * or on inventories. Item moves either take the items first and deliver them afterwards, or, when
 * the destination is a bound container, measure free space with simulated inserts before taking
 * anything. Two static maps keyed by face key hold the repeating hold sounds and the redstone
 * already fired during a hold; holdEnd and clearAll empty them.
 */
package com.selnovia.blockauras.effect;

import com.selnovia.blockauras.Config;
import com.selnovia.blockauras.compat.backpacks.SophisticatedBackpacksCompat;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.BoundPosParams;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectParamSchema;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.Limits;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.trigger.CompareOps;
import com.selnovia.blockauras.trigger.TriggerZone;
import com.selnovia.blockauras.world.AuraTriggerContext;
import com.selnovia.blockauras.world.BackpackLock;
import com.selnovia.blockauras.world.InventoryLock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Executes individual {@link EffectEntry} actions.
 */
public final class EffectExecutor {

    /**
     * Only static methods are used; no instance is ever made.
     */
    private EffectExecutor() {}

    /**
     * One repeating sound per face key. holdTick starts a hold sound only when none is stored for
     * the face, and doSound replaces any earlier entry for that face. Entries stay until holdEnd
     * or clearAll removes them, so a "loop_gap" sound started by apply keeps playing from holdTick
     * calls.
     */
    private static final Map<String, HoldSoundState> HOLD_SOUNDS = new ConcurrentHashMap<>();
    /**
     * Presence flags keyed "faceKey|serializedTypeName". They make each REDSTONE and
     * REDSTONE_PULSE type fire once per face for the length of a hold. The Boolean value is never
     * read; only the presence of the key counts.
     */
    private static final Map<String, Boolean> HOLD_REDSTONE = new ConcurrentHashMap<>();

    /**
     * Repeat state for a held sound: what to play, where, and the tick countdown until the next
     * play. It is stored right after a play, so the countdown starts at the gap.
     */
    private static final class HoldSoundState {
        final String soundId;
        final float volume;
        final float pitch;
        final Vec3 at;
        final String play;
        final int gap;
        int cooldown;

        HoldSoundState(String soundId, float volume, float pitch, Vec3 at, String play, int gap) {
            this.soundId = soundId;
            this.volume = volume;
            this.pitch = pitch;
            this.at = at;
            this.play = play;
            this.gap = gap;
            // The countdown is floored at 1, so a gap of 0 or less still waits one tick between
            // plays. holdTick counts it down to 0 and plays on the following call.
            this.cooldown = Math.max(1, gap);
        }
    }

    /** One-shot execution. */
    public static void apply(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                             EffectEntry effect, AuraTriggerContext ctx) {
        // Missing core arguments, or an entry with no type, do nothing. A null context is replaced
        // by AuraTriggerContext.EMPTY, so the effect methods below can call ctx.triggerEntity()
        // without a null check.
        if (level == null || placed == null || def == null || effect == null || effect.getType() == null) return;
        AuraTriggerContext c = ctx == null ? AuraTriggerContext.EMPTY : ctx;
        Map<String, String> p = effect.getParams();
        // Each type goes to one do* method. The redstone types run with hold off here, and SOUND
        // runs with hold off too, although a "loop_gap" sound still stores a repeating hold sound.
        // Types with no case fall into the empty default and do nothing.
        switch (effect.getType()) {
            case MESSAGE -> doMessage(level, placed, def, p, c);
            case LAUNCH -> doLaunch(level, placed, p, c);
            case REDSTONE_PULSE -> doRedstonePulse(level, placed, p, false, false);
            case PUSH -> doPushPull(level, placed, p, c, false);
            case PULL -> doPushPull(level, placed, p, c, true);
            case TELEPORT -> doTeleport(level, placed, p, c);
            case FORCE -> doForce(level, placed, p, c);
            case DAMAGE -> doDamage(level, placed, p, c);
            case EXPLODE -> doExplode(level, placed, p, c);
            case MOVE_ITEM -> doMoveItem(level, placed, def, p, c);
            case USE_ITEM -> doUseItem(level, placed, p, c);
            case PLACE_BLOCK -> doPlaceBlock(level, placed, p, c);
            case BREAK_BLOCK -> doBreakBlock(level, placed, p, c);
            case REDSTONE -> doRedstone(level, placed, p, false);
            case TITLE -> doTitle(level, placed, p, c);
            case ACTIONBAR -> doActionbar(level, placed, p, c);
            case SOUND -> doSound(level, placed, p, c, false);
            case PARTICLE -> doParticle(level, placed, p);
            default -> {
            }
        }
    }

    /** Per-tick update while the aura is held: hold sounds and one-time held redstone. */
    public static void holdTick(ServerLevel level, WorldPlacedAura placed, AuraDefinition def, AuraTriggerContext ctx) {
        // Walks every entry of the definition on each tick. SOUND entries start the hold sound
        // once, redstone entries fire once per hold, and all other types are skipped.
        if (level == null || placed == null || def == null) return;
        AuraTriggerContext c = ctx == null ? AuraTriggerContext.EMPTY : ctx;
        String faceKey = placed.faceKey();
        // Trace with two SOUND entries: the first doSound call stores the face's hold sound, so
        // the second entry finds the key present and is skipped. Only the first SOUND entry that
        // resolves a position repeats. A SOUND entry whose bound position is unset stores nothing,
        // so it is tried again on the next tick.
        for (EffectEntry e : def.getEffects().getEntries()) {
            if (e.getType() == EffectType.SOUND) {
                if (!HOLD_SOUNDS.containsKey(faceKey)) doSound(level, placed, e.getParams(), c, true);
                continue;
            }
            if (e.getType() != EffectType.REDSTONE_PULSE && e.getType() != EffectType.REDSTONE) continue;
            // The key joins the face key and the type name, giving one flag per redstone type per
            // face. The flag is set after the call even when that call returned early for lack of
            // a target, so such an entry is not retried during this hold.
            String key = faceKey + "|" + e.getType().getSerializedName();
            if (HOLD_REDSTONE.containsKey(key)) continue;
            if (e.getType() == EffectType.REDSTONE_PULSE) {
                doRedstonePulse(level, placed, e.getParams(), true, false);
            } else {
                doRedstone(level, placed, e.getParams(), true);
            }
            HOLD_REDSTONE.put(key, Boolean.TRUE);
        }
        // This runs after the entry loop, so on the tick a sound starts it is already counted down
        // once. Trace with gap 20: the start tick plays and leaves the cooldown at 19. The next 19
        // ticks bring it to 0, and the 21st tick plays and resets it to 20. From then on the sound
        // plays every 21 ticks.
        HoldSoundState hs = HOLD_SOUNDS.get(faceKey);
        if (hs != null) {
            if (hs.cooldown > 0) {
                hs.cooldown--;
            } else {
                playSoundAt(level, hs.soundId, hs.volume, hs.pitch, hs.at);
                hs.cooldown = Math.max(1, hs.gap);
            }
        }
    }

    /** Ends a hold: stops hold sounds and releases held redstone for this face. */
    public static void holdEnd(ServerLevel level, WorldPlacedAura placed, AuraDefinition def) {
        // Only the face key is used; the level and the definition are not read.
        if (placed != null) holdEnd(placed.faceKey());
    }

    /** Ends every hold on a face, as when its aura is removed. */
    public static void holdEnd(String faceKey) {
        HOLD_SOUNDS.remove(faceKey);
        // Loops over a snapshot of the keys and removes the ones that match. The trailing "|" in
        // the prefix keeps a face key that happens to begin another face key from ending that
        // other face's holds. Each removed key is also passed to AuraRedstoneHelper.releaseHold.
        for (String k : HOLD_REDSTONE.keySet().toArray(String[]::new)) {
            if (k.startsWith(faceKey + "|")) {
                HOLD_REDSTONE.remove(k);
                AuraRedstoneHelper.releaseHold(k);
            }
        }
    }

    /**
     * Empties both hold maps and also calls clearAll on AuraRedstoneHelper and TickScheduler, the
     * helpers that the redstone, force and for_ticks sound effects hand their work to. This
     * affects every face at once.
     */
    public static void clearAll() {
        HOLD_SOUNDS.clear();
        HOLD_REDSTONE.clear();
        AuraRedstoneHelper.clearAll();
        TickScheduler.clearAll();
    }

    // ------------------------------------------------------------------
    // Effect implementations
    // ------------------------------------------------------------------

    private static void doMessage(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                  Map<String, String> p, AuraTriggerContext ctx) {
        // Chat output is on by default. Boolean.parseBoolean treats only "true", in any letter
        // case, as true, so "false", "no" or a typo all turn the message off.
        if (!Boolean.parseBoolean(p.getOrDefault("chat", "true"))) return;
        // A missing or empty text sends the aura's name.
        String msg = p.getOrDefault("text", "");
        if (msg.isEmpty()) msg = "BlockAuras: " + def.getName();
        // The recipient is the trigger entity; failing that, the aura owner if online; and only
        // for an ownerless aura, the nearest player within 64 blocks. A trigger that is not a
        // player, such as an item entity, gets no message.
        ServerPlayer recipient = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
        if (recipient != null) recipient.sendSystemMessage(Component.literal(msg));
    }

    private static void doLaunch(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        Entity target = resolveEntityRecipient(level, placed, ctx, "trigger_entity");
        if (target == null) return;
        // The velocity is added to the entity's current motion, not set. The default is (0, 1, 0),
        // so an entity already falling at vy -0.5 ends with vy +0.5.
        double vx = CompareOps.num(p, "vx", 0);
        double vy = CompareOps.num(p, "vy", 1);
        double vz = CompareOps.num(p, "vz", 0);
        target.setDeltaMovement(target.getDeltaMovement().add(vx, vy, vz));
        // hurtMarked makes the server send the changed motion to the client. Without it a player,
        // whose movement the client drives, would not feel the launch.
        target.hurtMarked = true;
    }

    private static void doRedstonePulse(ServerLevel level, WorldPlacedAura placed,
                                        Map<String, String> p, boolean hold, boolean fromMode) {
        // Power defaults to 15 and duration to 20 ticks. Both are handed to AuraRedstoneHelper
        // unchanged.
        int power = CompareOps.numInt(p, "power", 15);
        int duration = CompareOps.numInt(p, "duration_ticks", 20);
        BlockPos emit = resolveEmitPos(level, placed, p, "target");
        // resolveEmitPos returns null only for a bound target whose position is unset, and then
        // nothing fires.
        if (emit == null) return;
        // A pulse during a hold gets the key "faceKey|redstone_pulse", so AuraRedstoneHelper can
        // keep it until the hold is released. A one-shot pulse passes null.
        String holdKey = hold ? placed.faceKey() + "|redstone_pulse" : null;
        AuraRedstoneHelper.pulse(
                level, emit, power, duration, hold, holdKey);
    }

    private static void doRedstone(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, boolean hold) {
        // "set_on" and "set_off" are the named modes. Any other value, including the default
        // "pulse", sends a timed pulse.
        String mode = p.getOrDefault("mode", "pulse");
        int power = CompareOps.numInt(p, "power", 15);
        int duration = CompareOps.numInt(p, "duration_ticks", 20);
        BlockPos emit = resolveEmitPos(level, placed, p, "target");
        if (emit == null) return;
        // set_on and set_off always pass this key, even outside a hold, so both act under the same
        // name for this face. A pulse passes the key only when hold is true.
        String holdKey = placed.faceKey() + "|redstone";
        switch (mode) {
            case "set_on" -> AuraRedstoneHelper.setOn(level, emit, power, holdKey);
            case "set_off" -> AuraRedstoneHelper.setOff(level, emit, holdKey);
            default -> AuraRedstoneHelper.pulse(
                    level, emit, power, duration, hold, hold ? holdKey : null);
        }
    }

    private static void doPushPull(ServerLevel level, WorldPlacedAura placed, Map<String, String> p,
                                   AuraTriggerContext ctx, boolean pull) {
        // Unlike most effects, push and pull let the entry choose its recipient mode, for example
        // "nearest_player" or "aura_owner".
        String recipient = p.getOrDefault("recipient", "trigger_entity");
        Entity target = resolveEntityRecipient(level, placed, ctx, recipient);
        if (target == null) return;
        double power = CompareOps.num(p, "power", 1.0);
        String dir = p.getOrDefault("direction", "away_face");
        Vec3 facePos = faceCenter(placed);
        Vec3 entPos = target.position();
        Vec3 delta;
        // The direction is picked as follows. "toward_bound" aims at the bound block's center and
        // gives up if no position is set. "toward_face", or any pull, aims from the entity to the
        // face center. Everything else pushes from the face center out through the entity.
        if ("toward_bound".equals(dir)) {
            BlockPos tp = readBound(p, "direction");
            if (tp == null) return;
            delta = Vec3.atCenterOf(tp).subtract(entPos);
        } else if ("toward_face".equals(dir) || pull) {
            delta = facePos.subtract(entPos);
        } else {
            delta = entPos.subtract(facePos);
        }
        // For a pull, any direction other than the two "toward" modes, such as the default
        // "away_face", still pulls toward the face.
        if (pull && !"toward_bound".equals(dir) && !"toward_face".equals(dir)) {
            delta = facePos.subtract(entPos);
        }
        // When the entity sits on the target point (squared length under 1e-6), the face normal
        // supplies the direction, so a push out of the face still happens.
        if (delta.lengthSqr() < 1e-6) {
            delta = Vec3.atLowerCornerOf(placed.getFace().getNormal());
        }
        // The direction is normalized and scaled, so power alone sets the added speed. Example: an
        // entity offset (3, 4, 0) from the face gives (0.6, 0.8, 0) × power 1.0 added to its
        // motion.
        delta = delta.normalize().scale(power);
        target.setDeltaMovement(target.getDeltaMovement().add(delta));
        target.hurtMarked = true;
    }

    private static void doTeleport(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        Entity target = resolveEntityRecipient(level, placed, ctx, "trigger_entity");
        if (target == null) return;
        // Only "relative" offsets from the entity's own position by ox, oy and oz. Any other value
        // reads the bound "dest" position, and the entity stays put if that is unset.
        String dest = p.getOrDefault("dest", "bound_pos");
        Vec3 pos;
        Direction face = placed.getFace();
        if ("relative".equals(dest)) {
            pos = target.position().add(
                    CompareOps.num(p, "ox", 0),
                    CompareOps.num(p, "oy", 0),
                    CompareOps.num(p, "oz", 0));
        } else {
            BlockPos bp = readBound(p, "dest");
            if (bp == null) return;
            // Use the stored destination face, defaulting to north.
            String sideName = p.getOrDefault(BoundPosParams.faceKey("dest"), "north");
            // A stored face name that Direction.byName does not know falls back to north, just
            // like a missing one.
            Direction side = Direction.byName(sideName);
            if (side == null) {
                side = Direction.NORTH;
            }
            face = side;
            // The target point is 0.55 outside the block's center on the chosen side. Example:
            // bound (10, 64, 10) on east gives (11.05, 64.5, 10.5). For up, another 0.01 lifts the
            // feet off the top surface.
            pos = Vec3.atCenterOf(bp).add(
                    side.getStepX() * 0.55, side.getStepY() * 0.55, side.getStepZ() * 0.55);
            if (side == Direction.UP) {
                pos = pos.add(0, 0.01, 0);
            }
            if (side == Direction.DOWN) {
                pos = Vec3.atCenterOf(bp).add(0, -0.55, 0);
            }
        }
        // Avoid stuck spots inside blocks when possible.
        BlockPos feet = BlockPos.containing(pos);
        // If the feet block has a collision shape, the point moves 0.6 along the face's X and Z
        // and 0.6 on Y: downward for a down face, upward otherwise. Example: (11.05, 64.5, 10.5)
        // on east becomes (11.65, 65.1, 10.5). Only one step is tried.
        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) {
            // Try stepping outward/up along the face normal.
            pos = pos.add(face.getStepX() * 0.6, face == Direction.DOWN ? -0.6 : 0.6, face.getStepZ() * 0.6);
        }
        target.teleportTo(pos.x, pos.y, pos.z);
        // Motion is cleared after the teleport unless "kill_velocity" is set to something other
        // than "true", so the entity does not carry its old speed to the destination.
        if (Boolean.parseBoolean(p.getOrDefault("kill_velocity", "true"))) {
            target.setDeltaMovement(Vec3.ZERO);
            target.hurtMarked = true;
        }
    }

    private static void doForce(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        Entity t = resolveEntityRecipient(level, placed, ctx, "trigger_entity");
        // Only players can be forced; any other recipient, or none, makes this a no-op.
        if (!(t instanceof ServerPlayer player)) return;
        String kind = p.getOrDefault("kind", "sneak");
        // The duration is floored at 1, so a zero or negative value still applies the action once.
        int duration = Math.max(1, CompareOps.numInt(p, "duration_ticks", 20));
        // The task captures the player, the kind and the duration. It reports after each tick
        // whether it wants another.
        TickScheduler.schedule(level, new TickScheduler.TickTask() {
            int left = duration;
            @Override
            public boolean tick(ServerLevel lvl) {
                // A dead player ends the task at once, so nothing is applied after death.
                if (!player.isAlive()) return false;
                switch (kind) {
                    case "sprint" -> player.setSprinting(true);
                    case "jump" -> {
                        // A jump is only attempted while the player is on the ground, so a long
                        // duration gives repeated hops, not a climb.
                        if (player.onGround()) player.jumpFromGround();
                    }
                    // Any kind except "sprint" and "jump", including typos, holds sneak.
                    default -> player.setShiftKeyDown(true);
                }
                // The countdown is decremented before the test. With duration 3 the calls return
                // true, true and false, so the action runs on three ticks.
                return --left > 0;
            }
        });
    }

    private static void doDamage(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        String target = p.getOrDefault("target", "trigger_entity");
        // The stored weapon snapshot, loaded with the level's registries, sets only the damage
        // amount. It is not used as the source of the damage.
        ItemStack weapon = ItemStackSnapshot.load(p.getOrDefault("inv_item", ""),
                level.registryAccess());
        float amount;
        // Amounts by weapon: no weapon 1, netherite sword 8, diamond sword 7, iron sword 6, any
        // other sword 5, any axe 6, and anything else 2.
        if (weapon.isEmpty()) {
            amount = 1f;
        } else if (weapon.is(Items.NETHERITE_SWORD)) {
            amount = 8f;
        } else if (weapon.is(Items.DIAMOND_SWORD)) {
            amount = 7f;
        } else if (weapon.is(Items.IRON_SWORD)) {
            amount = 6f;
        } else if (weapon.getItem() instanceof SwordItem) {
            amount = 5f;
        } else if (weapon.getItem() instanceof AxeItem) {
            amount = 6f;
        } else {
            amount = 2f;
        }
        DamageSource src = level.damageSources().generic();
        // "trigger_entity" hits only the trigger entity, and only if it is living. There is no
        // fallback to the owner or the nearest player here, unlike the recipient resolution used
        // elsewhere.
        if ("trigger_entity".equals(target)) {
            Entity e = ctx.triggerEntity();
            if (e instanceof LivingEntity le) le.hurt(src, amount);
            return;
        }
        // "bound_pos" reads the bound "target" position and stops if it is unset. Any other value
        // hits around the aura's own block.
        BlockPos at = "bound_pos".equals(target) ? readBound(p, "target") : placed.getPos();
        if (at == null) return;
        // The block's unit cube grows by 0.6 on every side into a 2.2-wide box. For block (0, 64,
        // 0) that covers x and z from -0.6 to 1.6, so entities standing beside or on the block are
        // hit.
        AABB box = new AABB(at).inflate(0.6);
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box)) {
            le.hurt(src, amount);
        }
    }

    private static void doExplode(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        // The power goes straight to level.explode; the default of 4 is the strength of vanilla
        // TNT.
        float power = (float) CompareOps.num(p, "power", 4);
        String at = p.getOrDefault("at", "aura_face");
        Vec3 pos;
        if ("bound_pos".equals(at)) {
            BlockPos bp = readBound(p, "at");
            if (bp == null) return;
            pos = Vec3.atCenterOf(bp);
        } else {
            pos = faceCenter(placed);
        }
        // The position is resolved first, so an unset bound position returns before any TNT is
        // spent. With the config option on, a missing TNT item cancels the explosion.
        if (Config.EXPLODE_CONSUME_TNT.get()) {
            if (!consumeTnt(level, placed, p, ctx)) {
                return;
            }
        }
        // There is no source entity, and TNT interaction rules apply to block damage.
        level.explode(null, pos.x, pos.y, pos.z, power, Level.ExplosionInteraction.TNT);
    }

    private static boolean consumeTnt(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        // "bound_container" takes one TNT from a block container at the bound "tnt_from" position.
        // Any other value takes it from the recipient player.
        String source = p.getOrDefault("tnt_from", "player_inventory");
        if ("bound_container".equals(source)) {
            BlockPos bp = readBound(p, "tnt_from");
            if (bp == null) return false;
            return takeFromContainer(level, bp, Items.TNT, 1) > 0;
        }
        ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
        if (player == null) return false;
        // Locked inventory stacks are skipped, so a locked TNT stack is never spent.
        return takeFromPlayer(player, Items.TNT, 1, true) > 0;
    }

    private static void doMoveItem(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                   Map<String, String> p, AuraTriggerContext ctx) {
        // The method works on a copy, so whatever migrateMoveItemParams changes stays out of the
        // entry's own parameter map.
        Map<String, String> params = new HashMap<>(p);
        EffectParamSchema.migrateMoveItemParams(params);
        final String from = params.getOrDefault("from", "player_inventory");
        final String to = params.getOrDefault("to", "bound_container");
        final String filter = params.getOrDefault("filter", "any");
        final String filterValue = params.getOrDefault("filter_value", "");
        String countMode = params.getOrDefault("count_mode", "amount");
        // The triggering_item filter hides the count fields, so it moves the whole matched stack.
        if ("triggering_item".equals(filter)) {
            countMode = "all";
        }
        // The count value defaults to 1. How it is used depends on the count mode: an amount to
        // move, an amount to leave behind, or ignored for "all".
        final int countValue = CompareOps.numInt(params, "count_value", 1);

        ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");

        // A bound container destination takes the capacity-aware path. It checks free space before
        // removing items, so a full container leaves the source untouched instead of returning
        // items afterwards.
        if ("bound_container".equals(to)) {
            BlockPos destPos = readBound(p, "to");
            if (destPos == null) return;
            Direction destFace = resolveMoveFace(placed, params, "to_use_face", "to_face");
            String effectiveFilter = filter;
            // A "trigger" source always narrows the filter to the triggering item, whatever filter
            // the entry holds.
            if ("trigger".equals(from) && !"triggering_item".equals(filter)) {
                effectiveFilter = "triggering_item";
            }
            transferIntoBoundContainer(level, placed, def, ctx, params, from, effectiveFilter, filterValue,
                    countMode, countValue, destPos, destFace, player);
            return;
        }

        // A player destination with no player, or a backpack destination that is not there (mod
        // absent, backpack not carried), stops the move before anything is taken, so no items are
        // lost.
        if ("player_inventory".equals(to) && player == null) return;
        if ("player_backpack".equals(to) && (player == null
                || SophisticatedBackpacksCompat.findBackpackStack(player, parseUuid(p.get("backpack_uuid"))).isEmpty())) return;

        // An unrecognized "from" value leaves this list empty, and the method then returns without
        // delivering.
        List<ItemStack> extracted = new ArrayList<>();

        if ("player_inventory".equals(from)) {
            if (player == null) return;
            // The triggering item is found by extractTriggerItem; the other filters scan the
            // player's main inventory slots.
            if ("triggering_item".equals(filter)) {
                // For the triggering item the filter is "any"; countMode is "all" here (set above).
                extracted = extractTriggerItem(player, ctx, "any", "", countMode, countValue);
            } else {
                extracted = extractFromPlayer(player, filter, filterValue, countMode, countValue);
            }
        } else if ("player_backpack".equals(from)) {
            // Each guard returns before anything is taken: the mod not loaded, no stored backpack
            // UUID, the backpack not carried, or no item handler for it.
            if (player == null || !SophisticatedBackpacksCompat.isLoaded()) return;
            UUID backpackUuid = parseUuid(params.get("backpack_uuid"));
            if (backpackUuid == null) return;
            Optional<ItemStack> stackOpt = SophisticatedBackpacksCompat.findBackpackStack(player, backpackUuid);
            if (stackOpt.isEmpty()) return;
            Optional<IItemHandler> handlerOpt = SophisticatedBackpacksCompat.getInventoryForInputOutput(stackOpt.get());
            if (handlerOpt.isEmpty()) return;
            // "unlocked_backpack" skips stacks that BackpackLock reports locked for this player
            // and backpack; the filter itself then matches any stack.
            boolean unlockedOnly = "unlocked_backpack".equals(filter);
            extracted = extractFromHandler(handlerOpt.get(), filter, filterValue, countMode, countValue,
                    player, backpackUuid, unlockedOnly);
        } else if ("bound_container".equals(from)) {
            BlockPos srcPos = readBound(p, "from");
            if (srcPos == null) return;
            Direction srcFace = resolveMoveFace(placed, params, "from_use_face", "from_face");
            extracted = extractFromContainer(level, srcPos, srcFace, filter, filterValue, countMode, countValue);
        } else if ("face".equals(from) || "trigger".equals(from)) {
            String effectiveFilter = filter;
            if ("trigger".equals(from) && !"triggering_item".equals(effectiveFilter)) {
                effectiveFilter = "triggering_item";
            }
            extracted = extractFromFace(level, placed, def, ctx, effectiveFilter, filterValue, countMode, countValue);
        }

        if (extracted.isEmpty()) return;

        // "delete" ends with the extracted stacks already removed from their source, so they are
        // destroyed.
        if ("delete".equals(to)) {
            return;
        }

        if ("player_inventory".equals(to)) {
            if (player == null) return;
            for (ItemStack s : extracted) {
                // Inventory.add shrinks the stack by what it stored and returns false when part is
                // left. The leftover is dropped at the player's feet.
                if (!player.getInventory().add(s) && !s.isEmpty()) {
                    player.drop(s, false);
                }
            }
            return;
        }

        if ("player_backpack".equals(to)) {
            if (player == null || !SophisticatedBackpacksCompat.isLoaded()) return;
            UUID backpackUuid = parseUuid(p.get("backpack_uuid"));
            if (backpackUuid == null) return;
            Optional<ItemStack> stackOpt = SophisticatedBackpacksCompat.findBackpackStack(player, backpackUuid);
            if (stackOpt.isEmpty()) return;
            Optional<IItemHandler> handlerOpt = SophisticatedBackpacksCompat.getInventoryForInputOutput(stackOpt.get());
            if (handlerOpt.isEmpty()) return;
            IItemHandler handler = handlerOpt.get();
            for (ItemStack s : extracted) {
                // Each stack is inserted slot by slot into the backpack's handler. What does not
                // fit goes to the player's inventory, and what still does not fit is dropped.
                ItemStack remainder = insertIntoHandler(handler, s);
                if (!remainder.isEmpty()) {
                    if (!player.getInventory().add(remainder)) {
                        player.drop(remainder, false);
                    }
                }
            }
        }
    }

    private static void doUseItem(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        String itemId = p.getOrDefault("item_id", "minecraft:snowball");
        String mode = p.getOrDefault("mode", "use");
        ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
        // An id without a namespace is read as a vanilla one, so "snowball" becomes
        // "minecraft:snowball". An unknown id resolves to air and stops at the next check.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(
                itemId.contains(":") ? itemId : "minecraft:" + itemId));
        if (item == null || item == Items.AIR) return;

        ItemStack taken = ItemStack.EMPTY;
        String from = p.getOrDefault("from", "player_inventory");
        // One item is taken before use. "bound_storage" takes it from a block container at the
        // bound "from" position. Any other value takes it from the recipient player and skips
        // locked stacks. If nothing is taken, nothing happens.
        if ("bound_storage".equals(from)) {
            BlockPos bp = readBound(p, "from");
            if (bp == null) return;
            if (takeFromContainer(level, bp, item, 1) <= 0) return;
            // taken is a new single-item stack of the plain item, so data components on the stack
            // that was removed are not carried over.
            taken = new ItemStack(item, 1);
        } else {
            if (player == null) return;
            if (takeFromPlayer(player, item, 1, true) <= 0) return;
            taken = new ItemStack(item, 1);
        }

        ItemStack leftovers = ItemStack.EMPTY;
        // "throw" always launches a Snowball entity that shows the taken item. Only "use" can
        // produce leftovers.
        if ("throw".equals(mode)) {
            if (player == null) {
                Vec3 ppos = faceCenter(placed);
                // With no player the projectile spawns at the face center. Unless a bound aim
                // position is set, it gets no starting motion.
                Snowball projectile = new Snowball(level, ppos.x, ppos.y, ppos.z);
                projectile.setItem(taken);
                String aim = p.getOrDefault("throw_aim", "player_vector");
                if ("bound_pos".equals(aim)) {
                    BlockPos bp = readBound(p, "throw_aim");
                    if (bp != null) {
                        Vec3 target = Vec3.atCenterOf(bp);
                        // It aims at the bound block's center at a speed of 1.5 blocks per tick.
                        Vec3 vel = target.subtract(ppos).normalize().scale(1.5);
                        projectile.setDeltaMovement(vel);
                    }
                }
                level.addFreshEntity(projectile);
            } else {
                Snowball projectile = new Snowball(level, player);
                projectile.setItem(taken);
                String aim = p.getOrDefault("throw_aim", "player_vector");
                if ("bound_pos".equals(aim)) {
                    BlockPos bp = readBound(p, "throw_aim");
                    if (bp != null) {
                        Vec3 target = Vec3.atCenterOf(bp);
                        Vec3 vel = target.subtract(player.getEyePosition()).normalize().scale(1.5);
                        projectile.setDeltaMovement(vel);
                    } else {
                        // An aim set to "bound_pos" but with no stored position falls back to the
                        // player's look direction.
                        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.5f, 1f);
                    }
                } else {
                    projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, 1.5f, 1f);
                }
                level.addFreshEntity(projectile);
            }
        } else {
            // "use" needs a player, and uses the item in the main hand, which gets its own stack back
            // afterwards. The result of finishUsingItem becomes the leftovers.
            if (player != null) {
                // Using a copy keeps taken unchanged. Whatever finishUsingItem returns becomes the
                // leftovers to route below.
                ItemStack copy = taken.copy();
                ItemStack held = player.getMainHandItem();
                player.setItemInHand(InteractionHand.MAIN_HAND, copy);
                ItemStack res = copy.finishUsingItem(level, player);
                player.setItemInHand(InteractionHand.MAIN_HAND, held);
                leftovers = res;
            }
        }

        // Leftovers go to the player's inventory by default and are dropped when it is full.
        // "bound_storage" inserts them unsided into the bound container and drops any excess at
        // the player. "delete" discards them. With no player, leftovers outside storage are not
        // placed anywhere.
        String lft = p.getOrDefault("leftovers", "player_inventory");
        if (!leftovers.isEmpty() && !"delete".equals(lft)) {
            if ("bound_storage".equals(lft)) {
                BlockPos bp = readBound(p, "leftovers");
                if (bp != null) leftovers = insertIntoContainer(level, bp, null, leftovers);
                if (!leftovers.isEmpty() && player != null) player.drop(leftovers, false);
            } else if (player != null) {
                if (!player.getInventory().add(leftovers)) player.drop(leftovers, false);
            }
        }
    }

    private static void doPlaceBlock(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        String blockId = p.getOrDefault("block_id", "minecraft:stone");
        // A block id that cannot be parsed, or that resolves to air (as unknown ids do), is
        // replaced by stone.
        ResourceLocation rl = ResourceLocation.tryParse(blockId.contains(":") ? blockId : "minecraft:" + blockId);
        Block block = rl == null ? Blocks.STONE : BuiltInRegistries.BLOCK.get(rl);
        if (block == null || block == Blocks.AIR) block = Blocks.STONE;

        String at = p.getOrDefault("at", "aura_face");
        BlockPos target;
        if ("bound_pos".equals(at)) {
            target = readBound(p, "at");
            if (target == null) return;
        } else {
            // By default the block goes into the neighbour on the aura's face, not into the aura
            // block itself.
            target = placed.getPos().relative(placed.getFace());
        }
        boolean replace = Boolean.parseBoolean(p.getOrDefault("replace", "false"));
        BlockState current = level.getBlockState(target);
        // Without "replace", only air or replaceable blocks such as grass or water are
        // overwritten. With it, any block is.
        if (!replace && !current.canBeReplaced() && !current.isAir()) return;

        String consume = p.getOrDefault("consume_from", "player_inventory");
        Item placeItem = block.asItem();
        // A block with no item form is placed without cost. Consuming from the player passes false
        // for unlockedOnly, so locked inventory stacks can be spent here.
        if (!"none".equals(consume) && placeItem != Items.AIR) {
            if ("bound_storage".equals(consume)) {
                BlockPos bp = readBound(p, "consume_from");
                if (bp == null || takeFromContainer(level, bp, placeItem, 1) <= 0) return;
            } else {
                ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
                if (player == null || takeFromPlayer(player, placeItem, 1, false) <= 0) return;
            }
        }
        // Placement uses the block's default state with UPDATE_ALL, so neighbours and clients are
        // notified.
        level.setBlock(target, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static void doBreakBlock(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        String at = p.getOrDefault("at", "aura_face");
        BlockPos target;
        if ("bound_pos".equals(at)) {
            target = readBound(p, "at");
            if (target == null) return;
        } else {
            // By default the aura's own block is broken, unlike place, which fills the neighbour
            // on the face.
            target = placed.getPos();
        }
        BlockState state = level.getBlockState(target);
        if (state.isAir()) return;

        ItemStack tool = ItemStackSnapshot.load(p.getOrDefault("inv_item", ""),
                level.registryAccess());
        // A stored tool that cannot harvest a block needing the correct tool cancels the break.
        // With no stored tool, any block breaks.
        if (!tool.isEmpty() && !tool.isCorrectToolForDrops(state) && state.requiresCorrectToolForDrops()) {
            return;
        }

        boolean drops = Boolean.parseBoolean(p.getOrDefault("drops", "true"));
        if (drops) {
            // Drops are computed with the trigger entity and the tool, so loot that depends on the
            // tool (such as silk touch) follows it.
            Block.dropResources(state, level, target,
                    level.getBlockEntity(target), ctx.triggerEntity(), tool.isEmpty() ? ItemStack.EMPTY : tool);
        }
        // destroyBlock is called with drops off because any drops were already spawned above.
        // Calling it with drops on would drop the loot twice.
        level.destroyBlock(target, false);
    }

    private static void doTitle(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
        if (player == null) return;
        // Timings in ticks default to a 10 fade-in, 70 stay and 20 fade-out. They are sent before
        // the text packets.
        int fadeIn = CompareOps.numInt(p, "fade_in", 10);
        int stay = CompareOps.numInt(p, "stay", 70);
        int fadeOut = CompareOps.numInt(p, "fade_out", 20);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        // The title and subtitle are both always sent, even when their text is empty, each with
        // its own color.
        String title = colorize(p.getOrDefault("title_text", ""), p.getOrDefault("title_color", "FFFFFF"));
        String sub = colorize(p.getOrDefault("subtitle_text", ""), p.getOrDefault("subtitle_color", "FFFFFF"));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(sub)));
    }

    private static void doActionbar(ServerLevel level, WorldPlacedAura placed, Map<String, String> p, AuraTriggerContext ctx) {
        ServerPlayer player = resolvePlayerRecipient(level, placed, ctx, "trigger_entity");
        if (player == null) return;
        // The action bar text is colored like the titles and defaults to white.
        String text = colorize(p.getOrDefault("text", ""), p.getOrDefault("color", "FFFFFF"));
        player.connection.send(new ClientboundSetActionBarTextPacket(Component.literal(text)));
    }

    private static void doSound(ServerLevel level, WorldPlacedAura placed, Map<String, String> p,
                                AuraTriggerContext ctx, boolean hold) {
        // An id without a namespace is completed in playSoundAt. Volume and pitch default to 1.0.
        String soundId = p.getOrDefault("sound_id", "minecraft:entity.experience_orb.pickup");
        float volume = (float) CompareOps.num(p, "volume", 1.0);
        float pitch = (float) CompareOps.num(p, "pitch", 1.0);
        String at = p.getOrDefault("at", "aura_face");
        Vec3 pos;
        if ("recipient".equals(at)) {
            Entity recipient = resolveEntityRecipient(level, placed, ctx, "trigger_entity");
            // "recipient" plays at the entity's feet and falls back to the face center when no
            // entity resolves.
            pos = recipient != null ? recipient.position() : faceCenter(placed);
        } else if ("bound_pos".equals(at)) {
            BlockPos bp = readBound(p, "at");
            if (bp == null) return;
            pos = Vec3.atCenterOf(bp);
        } else {
            pos = faceCenter(placed);
        }

        String play = p.getOrDefault("play", "once");
        // A hold or "loop_gap" stores the repeating state and plays once now. From then on
        // holdTick repeats the sound until holdEnd removes it.
        if (hold || "loop_gap".equals(play)) {
            int gap = CompareOps.numInt(p, "gap_ticks", 20);
            HOLD_SOUNDS.put(placed.faceKey(), new HoldSoundState(soundId, volume, pitch, pos, play, gap));
            playSoundAt(level, soundId, volume, pitch, pos);
        } else if ("for_ticks".equals(play)) {
            int duration = CompareOps.numInt(p, "duration_ticks", 40);
            int gap = Math.max(1, CompareOps.numInt(p, "gap_ticks", 10));
            // Trace with duration 40 and gap 10: play on tick 1 and set the countdown to 10. The
            // next 10 ticks count it down, and tick 12 plays again. Plays fall on ticks 1, 12, 23
            // and 34, and the task stops after tick 40. A duration of 0 or less still plays once.
            TickScheduler.schedule(level, new TickScheduler.TickTask() {
                int left = duration;
                int cd = 0;
                @Override
                public boolean tick(ServerLevel lvl) {
                    if (cd <= 0) {
                        playSoundAt(lvl, soundId, volume, pitch, pos);
                        cd = gap;
                    } else {
                        cd--;
                    }
                    return --left > 0;
                }
            });
        } else {
            playSoundAt(level, soundId, volume, pitch, pos);
        }
    }

    private static void doParticle(ServerLevel level, WorldPlacedAura placed, Map<String, String> p) {
        String id = p.getOrDefault("particle_id", "minecraft:end_rod");
        // The particle count defaults to 8. The particles spawn at the chosen point with a spread
        // of 0.2 on each axis and a speed of 0.01.
        int count = CompareOps.numInt(p, "count", 8);
        Vec3 pos;
        if ("bound_pos".equals(p.getOrDefault("at", "aura_face"))) {
            BlockPos bp = readBound(p, "at");
            if (bp == null) return;
            pos = Vec3.atCenterOf(bp);
        } else {
            pos = faceCenter(placed);
        }
        // Bare names get the vanilla namespace; an unparseable id shows nothing.
        ResourceLocation rl = ResourceLocation.tryParse(id.contains(":") ? id : "minecraft:" + id);
        if (rl == null) return;
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(rl);
        // Only particle types that are their own options, the simple ones, can be sent. Types that
        // need extra data, such as dust color, are silently skipped.
        if (type instanceof ParticleOptions opts) {
            level.sendParticles(opts, pos.x, pos.y, pos.z, count, 0.2, 0.2, 0.2, 0.01);
        }
    }

    private static void playSoundAt(ServerLevel level, String soundId, float volume, float pitch, Vec3 pos) {
        ResourceLocation rl = ResourceLocation.tryParse(soundId.contains(":") ? soundId : "minecraft:" + soundId);
        // A sound id that cannot be parsed or is not registered plays nothing.
        if (rl == null) return;
        SoundEvent se = BuiltInRegistries.SOUND_EVENT.get(rl);
        if (se == null) return;
        // Passing null as the player means every nearby player hears the sound, and it uses the
        // block sound category.
        level.playSound(null, pos.x, pos.y, pos.z, se, SoundSource.BLOCKS, volume, pitch);
    }

    private static String colorize(String text, String hex) {
        // A blank color, or one that is not six characters after an optional "#", returns the text
        // uncolored; a null text becomes "".
        if (hex == null || hex.isBlank()) return text == null ? "" : text;
        String h = hex.startsWith("#") ? hex.substring(1) : hex;
        if (h.length() != 6) return text == null ? "" : text;
        char[] chars = h.toCharArray();
        // This builds Minecraft's legacy hex color prefix "§x" followed by each digit prefixed by
        // "§". For example, "#FF8800" gives "§x§F§F§8§8§0§0" plus the text. The digits are not
        // checked to be hex.
        return "\u00a7x"
                + "\u00a7" + chars[0] + "\u00a7" + chars[1] + "\u00a7" + chars[2]
                + "\u00a7" + chars[3] + "\u00a7" + chars[4] + "\u00a7" + chars[5]
                + (text == null ? "" : text);
    }

    // ------------------------------------------------------------------
    // Shared helpers
    // ------------------------------------------------------------------

    private static Vec3 faceCenter(WorldPlacedAura placed) {
        // The point lies 0.51 from the block's center toward the face, just outside the surface.
        // Block (0, 64, 0) with face up gives (0.5, 65.01, 0.5).
        BlockPos bp = placed.getPos();
        return Vec3.atCenterOf(bp).add(
                placed.getFace().getStepX() * 0.51,
                placed.getFace().getStepY() * 0.51,
                placed.getFace().getStepZ() * 0.51);
    }

    private static BlockPos resolveEmitPos(ServerLevel level, WorldPlacedAura placed,
                                           Map<String, String> p, String field) {
        // "bound_pos" emits at the bound block and "bound_face" at that block's neighbour on the
        // stored face, which defaults to north. Any other value emits into the neighbour on the
        // aura's face. Null is returned only when a bound position is unset.
        String target = p.getOrDefault(field, "aura_face");
        if ("bound_pos".equals(target) || "bound_face".equals(target)) {
            BlockPos bp = readBound(p, field);
            if (bp == null) return null;
            if ("bound_face".equals(target)) {
                String faceName = p.getOrDefault(BoundPosParams.faceKey(field), "north");
                Direction f = Direction.byName(faceName);
                return bp.relative(f == null ? Direction.NORTH : f);
            }
            return bp;
        }
        return placed.getPos().relative(placed.getFace());
    }

    private static BlockPos readBound(Map<String, String> p, String field) {
        // Null means no usable position. Either the field is not marked set, or a coordinate is
        // missing or not an integer, in which case parseInt throws and the exception is caught.
        if (!BoundPosParams.isSet(p, field)) return null;
        try {
            int x = Integer.parseInt(p.get(BoundPosParams.xKey(field)));
            int y = Integer.parseInt(p.get(BoundPosParams.yKey(field)));
            int z = Integer.parseInt(p.get(BoundPosParams.zKey(field)));
            return new BlockPos(x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    private static ServerPlayer resolvePlayerRecipient(ServerLevel level, WorldPlacedAura placed,
                                                       AuraTriggerContext ctx, String mode) {
        Entity e = resolveEntityRecipient(level, placed, ctx, mode);
        // Narrows the entity resolution to players; any other entity type gives null.
        return e instanceof ServerPlayer sp ? sp : null;
    }

    private static Entity resolveEntityRecipient(ServerLevel level, WorldPlacedAura placed,
                                                 AuraTriggerContext ctx, String mode) {
        // "nearest_player" searches 64 blocks from the face center. "aura_owner" returns the owner
        // only while online. Any other mode uses the trigger entity, then falls back as below.
        if (mode == null || mode.isBlank()) mode = "trigger_entity";
        return switch (mode) {
            case "nearest_player" -> nearestPlayer(level, faceCenter(placed), 64.0);
            case "aura_owner" -> {
                UUID owner = placed.getOwnerUuid();
                yield owner == null ? null : level.getServer().getPlayerList().getPlayer(owner);
            }
            default -> {
                Entity t = ctx.triggerEntity();
                if (t != null) yield t;
                UUID owner = placed.getOwnerUuid();
                // Without a trigger entity, an ownerless aura picks the nearest player. An aura
                // with an owner uses only that owner, which is null while the owner is offline.
                yield owner == null ? nearestPlayer(level, faceCenter(placed), 64.0)
                        : level.getServer().getPlayerList().getPlayer(owner);
            }
        };
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, Vec3 center, double radius) {
        // Squared distances avoid a square root. A radius of 64 compares against 4096, and ties
        // keep the player found first.
        double r2 = radius * radius;
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            // Players whose level reports another dimension are skipped.
            if (!p.level().dimension().equals(level.dimension())) continue;
            double d = p.distanceToSqr(center);
            if (d <= r2 && d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    private static int playerMovableSlotCount(Inventory inv) {
        // Player.Inventory.INVENTORY_SIZE is 36, the hotbar plus main grid. Capping at it keeps
        // armor and offhand slots out of every item take and move.
        return Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize());
    }

    /**
     * Shrinks matching stacks in place across as many slots as needed and returns how many items
     * were taken. For example, asking for 1 when the only TNT sits in slot 20 returns 1 with that
     * slot one smaller. With unlockedOnly, locked stacks are passed over.
     */
    private static int takeFromPlayer(ServerPlayer player, Item item, int count, boolean unlockedOnly) {
        int left = count;
        for (int i = 0; i < playerMovableSlotCount(player.getInventory()) && left > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (unlockedOnly && InventoryLock.isItemLocked(player.getUUID(), s, player.registryAccess())) {
                continue;
            }
            if (s.is(item)) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
        return count - left;
    }

    /**
     * Only block entities that are plain Containers are searched; a capability-only inventory
     * yields 0. setChanged marks the container for saving after each change.
     */
    private static int takeFromContainer(ServerLevel level, BlockPos pos, Item item, int count) {
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof Container c)) return 0;
        int left = count;
        for (int i = 0; i < c.getContainerSize() && left > 0; i++) {
            ItemStack s = c.getItem(i);
            if (s.is(item)) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
                c.setChanged();
            }
        }
        return count - left;
    }

    private static List<ItemStack> extractFromPlayer(ServerPlayer player, String filter, String filterValue,
                                                     String countMode, int countValue) {
        // unlocked_inventory does not filter by item; it only skips locked stacks, since
        // matchesFilter matches any non-empty stack for it.
        List<ItemStack> out = new ArrayList<>();
        boolean unlockedOnly = "unlocked_inventory".equals(filter);
        int remaining;
        // Count modes: "all" takes every match; "leave_amount" takes the total minus the value, so
        // 40 matching with value 16 takes 24; anything else takes the value with a floor of 1.
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = countMatchingPlayer(player, filter, filterValue, unlockedOnly);
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        for (int i = 0; i < playerMovableSlotCount(player.getInventory()) && remaining > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (unlockedOnly && InventoryLock.isItemLocked(player.getUUID(), s, player.registryAccess())) {
                continue;
            }
            if (matchesFilter(s, filter, filterValue)) {
                int take = Math.min(remaining, s.getCount());
                // split removes the taken items from the inventory slot itself and returns them as
                // a new stack.
                ItemStack part = s.split(take);
                out.add(part);
                remaining -= take;
            }
        }
        return out;
    }

    /**
     * Sums the same matching stacks that extractFromPlayer would take, with the same lock
     * skipping, so "leave_amount" measures what is actually movable.
     */
    private static int countMatchingPlayer(ServerPlayer player, String filter, String filterValue, boolean unlockedOnly) {
        int n = 0;
        for (int i = 0; i < playerMovableSlotCount(player.getInventory()); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (unlockedOnly && InventoryLock.isItemLocked(player.getUUID(), s, player.registryAccess())) {
                continue;
            }
            if (matchesFilter(s, filter, filterValue)) n += s.getCount();
        }
        return n;
    }

    @Nullable
    private static Direction resolveMoveFace(WorldPlacedAura placed, Map<String, String> p,
                                             String useKey, String faceKey) {
        // Unless the use flag is "true" (any letter case), null is returned, which means an
        // unsided capability lookup and unsided container access. "aura_face" borrows the aura's
        // own face, and an unknown name gives north.
        if (!"true".equalsIgnoreCase(p.getOrDefault(useKey, "false"))) {
            return null;
        }
        String sideName = p.getOrDefault(faceKey, "north");
        if ("aura_face".equals(sideName)) {
            return placed.getFace();
        }
        Direction side = Direction.byName(sideName);
        return side == null ? Direction.NORTH : side;
    }

    @Nullable
    private static IItemHandler itemHandler(ServerLevel level, BlockPos pos, @Nullable Direction face) {
        // Looks up the NeoForge item handler capability at the position for the given side. A null
        // side asks for the unsided handler.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, face);
    }

    private static List<ItemStack> extractFromFace(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                                   AuraTriggerContext ctx, String filter, String filterValue,
                                                   String countMode, int countValue) {
        List<ItemStack> out = new ArrayList<>();
        // A null definition gets default limits, so the zone is still computed.
        Limits limits = def != null ? def.getLimits() : new Limits();
        Vec3 center = TriggerZone.center(placed, limits);
        AABB box = TriggerZone.searchBox(placed, limits);
        List<ItemEntity> items = new ArrayList<>();
        // The search box is a coarse query; TriggerZone.contains then keeps only items inside the
        // aura's actual zone.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            if (!item.isAlive() || item.getItem().isEmpty()) {
                continue;
            }
            if (TriggerZone.contains(placed, limits, item.position())) {
                items.add(item);
            }
        }
        // Nearest first, so a limited count takes from the items closest to the zone center.
        items.sort(Comparator.comparingDouble(e -> e.distanceToSqr(center)));

        ItemStack probe = ctx != null ? ctx.triggerItem() : ItemStack.EMPTY;
        Entity triggerEnt = ctx != null ? ctx.triggerEntity() : null;

        List<ItemEntity> candidates = new ArrayList<>();
        for (ItemEntity item : items) {
            // For the triggering item, an entity matches if it is the trigger entity itself (same
            // object or UUID), or if it carries the same item and components as the context's
            // trigger item. So matching stacks lying nearby are collected too.
            if ("triggering_item".equals(filter)) {
                if (triggerEnt instanceof ItemEntity trig && (item == trig || item.getUUID().equals(trig.getUUID()))) {
                    candidates.add(item);
                } else if (!probe.isEmpty() && ItemStack.isSameItemSameComponents(item.getItem(), probe)) {
                    candidates.add(item);
                }
            } else if (matchesFilter(item.getItem(), filter, filterValue)) {
                candidates.add(item);
            }
        }
        if (candidates.isEmpty()) {
            return out;
        }
        // The same count modes as the player extract, except that "leave_amount" sums the stacks
        // of all matched entities.
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int total = 0;
            for (ItemEntity item : candidates) {
                total += item.getItem().getCount();
            }
            remaining = Math.max(0, total - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }

        for (ItemEntity item : candidates) {
            if (remaining <= 0) {
                break;
            }
            if (!item.isAlive()) {
                continue;
            }
            ItemStack stack = item.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            if (take <= 0) {
                continue;
            }
            // split shrinks the entity's own stack. An emptied entity is discarded, and otherwise
            // setItem stores the smaller stack back so the change reaches clients.
            ItemStack part = stack.split(take);
            out.add(part);
            remaining -= take;
            if (stack.isEmpty()) {
                item.discard();
            } else {
                item.setItem(stack);
            }
        }
        return out;
    }

    private static List<ItemStack> extractTriggerItem(ServerPlayer player, AuraTriggerContext ctx, String filter,
                                                      String filterValue, String countMode, int countValue) {
        List<ItemStack> out = new ArrayList<>();
        Entity triggerEnt = ctx != null ? ctx.triggerEntity() : null;
        // When the trigger is an item entity, items come only from that entity, and the player's
        // inventory is left alone.
        if (triggerEnt instanceof ItemEntity itemEnt && itemEnt.isAlive() && !itemEnt.getItem().isEmpty()) {
            ItemStack stack = itemEnt.getItem();
            if (!matchesFilter(stack, filter, filterValue)) {
                return out;
            }
            int want;
            if ("all".equals(countMode)) {
                want = stack.getCount();
            } else if ("leave_amount".equals(countMode)) {
                // Here "leave_amount" keeps that many in the entity: a stack of 10 with value 3
                // gives 7.
                want = Math.max(0, stack.getCount() - Math.max(0, countValue));
            } else {
                want = Math.min(stack.getCount(), Math.max(1, countValue));
            }
            if (want <= 0) {
                return out;
            }
            ItemStack part = stack.split(want);
            out.add(part);
            if (stack.isEmpty()) {
                itemEnt.discard();
            } else {
                itemEnt.setItem(stack);
            }
            return out;
        }

        // Without an item entity, the context's trigger item, or else the main-hand stack, names
        // the item to take. A player is still needed to take from.
        ItemStack probe = ctx != null ? ctx.triggerItem() : ItemStack.EMPTY;
        if (probe.isEmpty() && player != null) {
            probe = player.getMainHandItem();
        }
        if (probe.isEmpty()) {
            return out;
        }
        if (!matchesFilter(probe, filter, filterValue)) {
            return out;
        }
        if (player == null) {
            return out;
        }

        int want;
        if ("all".equals(countMode)) {
            want = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            // This "leave_amount" is counted from the probe stack alone, not from the player's
            // total: a probe of 10 with value 3 wants 7.
            want = Math.max(0, probe.getCount() - Math.max(0, countValue));
        } else {
            want = Math.max(1, countValue);
        }

        // Hands are drained first, main hand before offhand, and then the main inventory slots.
        // Only stacks with the same item and components as the probe are taken.
        ItemStack[] hands = {player.getMainHandItem(), player.getOffhandItem()};
        for (ItemStack hand : hands) {
            if (want <= 0) {
                break;
            }
            if (hand.isEmpty() || !ItemStack.isSameItemSameComponents(hand, probe)) {
                continue;
            }
            if (!matchesFilter(hand, filter, filterValue)) {
                continue;
            }
            int take = Math.min(want, hand.getCount());
            out.add(hand.split(take));
            want -= take;
        }
        if (want > 0) {
            for (int i = 0; i < playerMovableSlotCount(player.getInventory()) && want > 0; i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (s.isEmpty() || !ItemStack.isSameItemSameComponents(s, probe)) {
                    continue;
                }
                if (!matchesFilter(s, filter, filterValue)) {
                    continue;
                }
                int take = Math.min(want, s.getCount());
                out.add(s.split(take));
                want -= take;
            }
        }
        return out;
    }

    private static List<ItemStack> extractFromContainer(ServerLevel level, BlockPos pos, @Nullable Direction face,
                                                        String filter, String filterValue,
                                                        String countMode, int countValue) {
        List<ItemStack> out = new ArrayList<>();
        // An item handler capability takes priority. It gets no player and unlockedOnly false, so
        // the lock checks, which need a player, are never reached.
        IItemHandler handler = itemHandler(level, pos, face);
        if (handler != null) {
            return extractFromHandler(handler, filter, filterValue, countMode, countValue, null,
                    null, false);
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof Container c)) {
            return out;
        }
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = 0;
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (matchesFilter(s, filter, filterValue)) matching += s.getCount();
            }
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        // A sided container with a face given is read only through the slots exposed on that face,
        // and each slot must allow taking through it. Otherwise every slot is scanned.
        if (c instanceof WorldlyContainer worldly && face != null) {
            for (int slot : worldly.getSlotsForFace(face)) {
                if (remaining <= 0) break;
                ItemStack s = c.getItem(slot);
                if (matchesFilter(s, filter, filterValue) && worldly.canTakeItemThroughFace(slot, s, face)) {
                    int take = Math.min(remaining, s.getCount());
                    out.add(s.split(take));
                    remaining -= take;
                    c.setChanged();
                }
            }
            return out;
        }
        for (int i = 0; i < c.getContainerSize() && remaining > 0; i++) {
            ItemStack s = c.getItem(i);
            if (matchesFilter(s, filter, filterValue)) {
                int take = Math.min(remaining, s.getCount());
                out.add(s.split(take));
                remaining -= take;
                c.setChanged();
            }
        }
        return out;
    }

    /** Item-id / tag / mod filter; other filter modes match any non-empty stack. */
    private static boolean matchesFilter(ItemStack s, String filter, String filterValue) {
        // Empty stacks never match. A blank filter, "any", and the three lock or trigger filters
        // match every other stack; those filters are enforced by their callers.
        if (s == null || s.isEmpty()) return false;
        if (filter == null || filter.isBlank() || "any".equals(filter)) return true;
        if ("unlocked_inventory".equals(filter)
                || "unlocked_backpack".equals(filter)
                || "triggering_item".equals(filter)) {
            return true;
        }
        if ("item_id".equals(filter)) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(s.getItem());
            if (key == null) return false;
            String fv = filterValue == null ? "" : filterValue;
            // A bare value matches by path in any namespace. For example, "diamond" matches both
            // minecraft:diamond and examplemod:diamond. A value with a colon must equal the full
            // id; both comparisons ignore letter case.
            if (!fv.contains(":")) {
                return key.getPath().equalsIgnoreCase(fv)
                        || key.toString().equalsIgnoreCase("minecraft:" + fv);
            }
            return key.toString().equalsIgnoreCase(fv);
        }
        if ("tag".equals(filter)) {
            // A tag name without a namespace is read as vanilla, so "logs" means minecraft:logs.
            ResourceLocation rl = ResourceLocation.tryParse(
                    filterValue != null && filterValue.contains(":") ? filterValue : "minecraft:" + filterValue);
            if (rl == null) return false;
            return s.is(TagKey.create(Registries.ITEM, rl));
        }
        if ("from_mod".equals(filter)) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(s.getItem());
            if (key == null) return false;
            // Only the namespace counts. "examplemod" and "examplemod:anything" both match every
            // item of that namespace, and a blank value matches nothing.
            String fv = filterValue == null ? "" : filterValue.trim();
            if (fv.isEmpty()) return false;
            int colon = fv.indexOf(':');
            if (colon >= 0) {
                fv = fv.substring(0, colon);
            }
            return key.getNamespace().equalsIgnoreCase(fv);
        }
        // An unrecognized filter name matches every non-empty stack.
        return true;
    }

    @Nullable
    private static UUID parseUuid(@Nullable String raw) {
        // Blank or malformed text gives null instead of throwing, so callers treat it as no
        // backpack chosen.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Inserts into a world container, ignoring locks. */
    private static ItemStack insertIntoContainer(ServerLevel level, BlockPos pos, @Nullable Direction face,
                                                 ItemStack stack) {
        // Inserts for real and returns what did not fit.
        return insertIntoContainer(level, pos, face, stack, false);
    }

    private static ItemStack insertIntoContainer(ServerLevel level, BlockPos pos, @Nullable Direction face,
                                                 ItemStack stack, boolean simulate) {
        // An empty stack returns at once. A position with neither an item handler nor a Container
        // returns the whole stack as not inserted.
        if (stack.isEmpty()) {
            return stack;
        }
        IItemHandler handler = itemHandler(level, pos, face);
        if (handler != null) {
            return insertIntoHandler(handler, stack, simulate);
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof Container c)) {
            return stack;
        }
        // The caller's stack is never changed on the Container path; all counting runs on this
        // copy.
        ItemStack remaining = stack.copy();
        // A sided container with a face accepts items only into that face's slots, and only where
        // canPlaceItemThroughFace allows.
        if (c instanceof WorldlyContainer worldly && face != null) {
            for (int slot : worldly.getSlotsForFace(face)) {
                if (remaining.isEmpty()) break;
                if (!worldly.canPlaceItemThroughFace(slot, remaining, face)) continue;
                ItemStack slotStack = c.getItem(slot);
                if (slotStack.isEmpty()) {
                    // An empty slot takes up to the item's max stack size. A simulated insert only
                    // shrinks the copy, so the container is untouched.
                    int place = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                    if (!simulate) {
                        c.setItem(slot, remaining.split(place));
                        c.setChanged();
                    } else {
                        remaining.shrink(place);
                    }
                } else if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                    // A slot holding the same item and components is topped up to the item's max
                    // stack size. For example, 50 in a slot with 20 offered takes 14 and leaves 6.
                    int space = Math.min(slotStack.getMaxStackSize() - slotStack.getCount(), remaining.getCount());
                    if (space > 0) {
                        if (!simulate) {
                            slotStack.grow(space);
                            c.setChanged();
                        }
                        remaining.shrink(space);
                    }
                }
            }
            return remaining;
        }
        // Without a face, or for a container that is not sided, every slot is tried in order.
        for (int i = 0; i < c.getContainerSize() && !remaining.isEmpty(); i++) {
            ItemStack slotStack = c.getItem(i);
            if (slotStack.isEmpty()) {
                int place = Math.min(remaining.getCount(), remaining.getMaxStackSize());
                if (!simulate) {
                    c.setItem(i, remaining.split(place));
                    c.setChanged();
                } else {
                    remaining.shrink(place);
                }
            } else if (ItemStack.isSameItemSameComponents(slotStack, remaining)) {
                int space = Math.min(slotStack.getMaxStackSize() - slotStack.getCount(), remaining.getCount());
                if (space > 0) {
                    if (!simulate) {
                        slotStack.grow(space);
                        c.setChanged();
                    }
                    remaining.shrink(space);
                }
            }
        }
        return remaining;
    }

    /** How many items of {@code stack} fit into a container without inserting. */
    private static int insertableCount(ServerLevel level, BlockPos pos, @Nullable Direction face, ItemStack stack) {
        // Example: offering 64 when 40 fit leaves a simulated leftover of 24, so 40 is returned.
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        ItemStack leftover = insertIntoContainer(level, pos, face, stack, true);
        return Math.max(0, stack.getCount() - leftover.getCount());
    }

    private static List<ItemStack> extractFromHandler(IItemHandler handler, String filter, String filterValue,
                                                      String countMode, int countValue,
                                                      ServerPlayer player, UUID backpackUuid, boolean unlockedOnly) {
        List<ItemStack> out = new ArrayList<>();
        if (handler == null) {
            return out;
        }
        // Count modes as in extractFromPlayer; a player is only needed here when unlockedOnly is
        // set.
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (unlockedOnly && BackpackLock.isItemLocked(player.getUUID(), backpackUuid, s, player.registryAccess())) {
                    continue;
                }
                if (matchesFilter(s, filter, filterValue)) {
                    matching += s.getCount();
                }
            }
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (unlockedOnly && BackpackLock.isItemLocked(player.getUUID(), backpackUuid, s, player.registryAccess())) {
                continue;
            }
            if (matchesFilter(s, filter, filterValue)) {
                int take = Math.min(remaining, s.getCount());
                // The handler may give fewer than asked, so remaining drops by what was actually
                // extracted.
                ItemStack extracted = handler.extractItem(i, take, false);
                if (!extracted.isEmpty()) {
                    out.add(extracted);
                    remaining -= extracted.getCount();
                }
            }
        }
        return out;
    }

    private static ItemStack insertIntoHandler(IItemHandler handler, ItemStack stack) {
        return insertIntoHandler(handler, stack, false);
    }

    private static ItemStack insertIntoHandler(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack == null || stack.isEmpty()) {
            return stack == null ? ItemStack.EMPTY : stack;
        }
        // Slots are tried in order, each insert returning the new remainder. The handler sees
        // copies, so the caller's stack is not changed here.
        ItemStack remaining = stack.copy();
        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
            remaining = handler.insertItem(i, remaining, simulate);
        }
        return remaining;
    }

    private static void transferIntoBoundContainer(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                                   AuraTriggerContext ctx, Map<String, String> p,
                                                   String from, String filter, String filterValue,
                                                   String countMode, int countValue,
                                                   BlockPos destPos, @Nullable Direction destFace,
                                                   @Nullable ServerPlayer player) {
        // "face" and "trigger" collect item entities. Any other "from" value not handled below
        // moves nothing.
        if ("face".equals(from) || "trigger".equals(from)) {
            transferFaceIntoContainer(level, placed, def, ctx, filter, filterValue, countMode, countValue,
                    destPos, destFace);
            return;
        }
        if ("player_inventory".equals(from)) {
            if (player == null) return;
            if ("triggering_item".equals(filter)) {
                transferTriggerItemIntoContainer(player, ctx, countMode, countValue, level, destPos, destFace);
            } else {
                transferPlayerIntoContainer(player, filter, filterValue, countMode, countValue,
                        level, destPos, destFace);
            }
            return;
        }
        if ("player_backpack".equals(from)) {
            if (player == null || !SophisticatedBackpacksCompat.isLoaded()) return;
            UUID backpackUuid = parseUuid(p.get("backpack_uuid"));
            if (backpackUuid == null) return;
            Optional<ItemStack> stackOpt = SophisticatedBackpacksCompat.findBackpackStack(player, backpackUuid);
            if (stackOpt.isEmpty()) return;
            Optional<IItemHandler> handlerOpt = SophisticatedBackpacksCompat.getInventoryForInputOutput(stackOpt.get());
            if (handlerOpt.isEmpty()) return;
            boolean unlockedOnly = "unlocked_backpack".equals(filter);
            transferHandlerIntoContainer(handlerOpt.get(), filter, filterValue, countMode, countValue,
                    player, backpackUuid, unlockedOnly, level, destPos, destFace);
            return;
        }
        if ("bound_container".equals(from)) {
            BlockPos srcPos = readBound(p, "from");
            if (srcPos == null) return;
            Direction srcFace = resolveMoveFace(placed, p, "from_use_face", "from_face");
            transferContainerIntoContainer(level, srcPos, srcFace, filter, filterValue, countMode, countValue,
                    destPos, destFace);
        }
    }

    /** Capacity-aware item-entity collection into a container. */
    private static void transferFaceIntoContainer(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                                  AuraTriggerContext ctx, String filter, String filterValue,
                                                  String countMode, int countValue,
                                                  BlockPos destPos, @Nullable Direction destFace) {
        // A null definition gets default limits, as in extractFromFace.
        Limits limits = def != null ? def.getLimits() : new Limits();
        Vec3 center = TriggerZone.center(placed, limits);
        AABB box = TriggerZone.searchBox(placed, limits);

        List<ItemEntity> entities = new ArrayList<>();
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            if (!item.isAlive() || item.getItem().isEmpty()) {
                continue;
            }
            if (TriggerZone.contains(placed, limits, item.position())) {
                entities.add(item);
            }
        }

        ItemStack probe = ctx != null ? ctx.triggerItem() : ItemStack.EMPTY;
        Entity triggerEnt = ctx != null ? ctx.triggerEntity() : null;

        List<ItemEntity> matched = new ArrayList<>();
        for (ItemEntity item : entities) {
            if ("triggering_item".equals(filter)) {
                if (triggerEnt instanceof ItemEntity trig && (item == trig || item.getUUID().equals(trig.getUUID()))) {
                    matched.add(item);
                } else if (!probe.isEmpty() && ItemStack.isSameItemSameComponents(item.getItem(), probe)) {
                    matched.add(item);
                }
            } else if (matchesFilter(item.getItem(), filter, filterValue)) {
                matched.add(item);
            }
        }
        if (matched.isEmpty()) {
            return;
        }
        // Entities whose stacks could fit at least partly come first, then the nearest. Stacks
        // that fit nowhere sort to the end.
        matched.sort(Comparator
                .comparingInt((ItemEntity e) -> insertableCount(level, destPos, destFace, e.getItem()) > 0 ? 0 : 1)
                .thenComparingDouble(e -> e.distanceToSqr(center)));

        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int total = 0;
            for (ItemEntity item : matched) {
                total += insertableCount(level, destPos, destFace, item.getItem());
            }
            remaining = Math.max(0, total - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }

        for (ItemEntity item : matched) {
            if (remaining <= 0) {
                break;
            }
            if (!item.isAlive()) {
                continue;
            }
            ItemStack stack = item.getItem();
            if (stack.isEmpty()) {
                continue;
            }
            int want = Math.min(remaining, stack.getCount());
            if (want <= 0) {
                continue;
            }
            // Each stack is measured against the destination before it is split, so only what fits
            // leaves the entity. If nothing fits, the entity stays untouched.
            ItemStack trial = stack.copyWithCount(want);
            int can = insertableCount(level, destPos, destFace, trial);
            if (can <= 0) {
                continue;
            }
            ItemStack take = stack.split(can);
            ItemStack leftover = insertIntoContainer(level, destPos, destFace, take, false);
            // If an insert still leaves items, they go back: into the emptied entity, added onto
            // its remaining stack if it is the same item, or otherwise into a new item entity at
            // the same spot. Nothing is lost.
            if (!leftover.isEmpty()) {
                if (stack.isEmpty()) {
                    item.setItem(leftover);
                } else if (ItemStack.isSameItemSameComponents(stack, leftover)) {
                    stack.grow(leftover.getCount());
                    item.setItem(stack);
                } else {
                    item.setItem(stack);
                    level.addFreshEntity(new ItemEntity(level, item.getX(), item.getY(), item.getZ(), leftover));
                }
            } else {
                if (stack.isEmpty()) {
                    item.discard();
                } else {
                    item.setItem(stack);
                }
            }
            // remaining drops by the measured amount, even if the real insert left some behind.
            remaining -= can;
        }
    }

    /** Capacity-aware player inventory collection into a container. */
    private static void transferPlayerIntoContainer(ServerPlayer player, String filter, String filterValue,
                                                    String countMode, int countValue,
                                                    ServerLevel level, BlockPos destPos, @Nullable Direction destFace) {
        boolean unlockedOnly = "unlocked_inventory".equals(filter);
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = countMatchingPlayer(player, filter, filterValue, unlockedOnly);
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        for (int i = 0; i < playerMovableSlotCount(player.getInventory()) && remaining > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (unlockedOnly && InventoryLock.isItemLocked(player.getUUID(), s, player.registryAccess())) {
                continue;
            }
            if (!matchesFilter(s, filter, filterValue)) {
                continue;
            }
            int want = Math.min(remaining, s.getCount());
            // Only what the destination can take is split off the slot, so a full container leaves
            // the player's stacks untouched.
            int can = insertableCount(level, destPos, destFace, s.copyWithCount(want));
            if (can <= 0) {
                continue;
            }
            ItemStack part = s.split(can);
            ItemStack leftover = insertIntoContainer(level, destPos, destFace, part, false);
            if (!leftover.isEmpty()) {
                // A leftover rejoins its slot when it matches what remains there. Otherwise it
                // goes to the inventory and is dropped if full.
                if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, leftover)) {
                    s.grow(leftover.getCount());
                } else if (!player.getInventory().add(leftover)) {
                    player.drop(leftover, false);
                }
            }
            remaining -= can;
        }
    }

    private static void transferTriggerItemIntoContainer(ServerPlayer player, AuraTriggerContext ctx, String countMode,
                                                         int countValue, ServerLevel level,
                                                         BlockPos destPos, @Nullable Direction destFace) {
        Entity triggerEnt = ctx != null ? ctx.triggerEntity() : null;
        // The item entity path works like transferFaceIntoContainer for one entity. Example: a
        // stack of 10 in "amount" mode with value 4 when 3 fit moves 3 and leaves 7 on the ground.
        if (triggerEnt instanceof ItemEntity itemEnt && itemEnt.isAlive() && !itemEnt.getItem().isEmpty()) {
            ItemStack stack = itemEnt.getItem();
            int want;
            if ("all".equals(countMode)) {
                want = stack.getCount();
            } else if ("leave_amount".equals(countMode)) {
                want = Math.max(0, stack.getCount() - Math.max(0, countValue));
            } else {
                want = Math.min(stack.getCount(), Math.max(1, countValue));
            }
            if (want <= 0) {
                return;
            }
            int can = insertableCount(level, destPos, destFace, stack.copyWithCount(want));
            if (can <= 0) {
                return;
            }
            ItemStack part = stack.split(can);
            ItemStack leftover = insertIntoContainer(level, destPos, destFace, part, false);
            if (!leftover.isEmpty()) {
                if (stack.isEmpty()) {
                    itemEnt.setItem(leftover);
                } else if (ItemStack.isSameItemSameComponents(stack, leftover)) {
                    stack.grow(leftover.getCount());
                    itemEnt.setItem(stack);
                } else {
                    itemEnt.setItem(stack);
                    level.addFreshEntity(new ItemEntity(level, itemEnt.getX(), itemEnt.getY(), itemEnt.getZ(), leftover));
                }
            } else if (stack.isEmpty()) {
                itemEnt.discard();
            } else {
                itemEnt.setItem(stack);
            }
            return;
        }
        // Without an item entity the trigger item, or else the main-hand stack, names the item
        // moved from the player's inventory, as extractTriggerItem does.
        ItemStack probe = ctx != null && !ctx.triggerItem().isEmpty() ? ctx.triggerItem() : player.getMainHandItem();
        if (probe.isEmpty()) return;
        // The move is delegated with an item_id filter on the probe's registry id. Components are
        // not compared, so every stack of that item in the main inventory can move.
        transferPlayerIntoContainer(player, "item_id", BuiltInRegistries.ITEM.getKey(probe.getItem()).toString(),
                countMode, countValue, level, destPos, destFace);
    }

    private static void transferHandlerIntoContainer(IItemHandler handler, String filter, String filterValue,
                                                     String countMode, int countValue,
                                                     ServerPlayer player, UUID backpackUuid, boolean unlockedOnly,
                                                     ServerLevel level, BlockPos destPos, @Nullable Direction destFace) {
        // A handler with no slots or items moves nothing; the count modes follow the backpack lock
        // rules.
        if (handler == null) {
            return;
        }
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = 0;
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack s = handler.getStackInSlot(i);
                if (unlockedOnly && BackpackLock.isItemLocked(player.getUUID(), backpackUuid, s, player.registryAccess())) {
                    continue;
                }
                if (matchesFilter(s, filter, filterValue)) {
                    matching += s.getCount();
                }
            }
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (unlockedOnly && BackpackLock.isItemLocked(player.getUUID(), backpackUuid, s, player.registryAccess())) {
                continue;
            }
            if (!matchesFilter(s, filter, filterValue)) {
                continue;
            }
            int want = Math.min(remaining, s.getCount());
            int can = insertableCount(level, destPos, destFace, s.copyWithCount(want));
            if (can <= 0) {
                continue;
            }
            // Only the measured amount is extracted from the handler, so what it hands out should
            // fit the destination.
            ItemStack extracted = handler.extractItem(i, can, false);
            if (extracted.isEmpty()) {
                continue;
            }
            ItemStack leftover = insertIntoContainer(level, destPos, destFace, extracted, false);
            if (!leftover.isEmpty()) {
                // An insert leftover goes back into the source handler first, then into the
                // player's inventory, and is dropped as a last resort.
                leftover = insertIntoHandler(handler, leftover, false);
                if (!leftover.isEmpty() && player != null) {
                    if (!player.getInventory().add(leftover)) {
                        player.drop(leftover, false);
                    }
                }
            }
            remaining -= can;
        }
    }

    private static void transferContainerIntoContainer(ServerLevel level, BlockPos srcPos, @Nullable Direction srcFace,
                                                       String filter, String filterValue,
                                                       String countMode, int countValue,
                                                       BlockPos destPos, @Nullable Direction destFace) {
        // A source item handler capability takes priority over a plain Container.
        IItemHandler src = itemHandler(level, srcPos, srcFace);
        if (src != null) {
            int remaining;
            if ("all".equals(countMode)) {
                remaining = Integer.MAX_VALUE;
            } else if ("leave_amount".equals(countMode)) {
                int matching = 0;
                for (int i = 0; i < src.getSlots(); i++) {
                    ItemStack s = src.getStackInSlot(i);
                    if (matchesFilter(s, filter, filterValue)) {
                        matching += s.getCount();
                    }
                }
                remaining = Math.max(0, matching - Math.max(0, countValue));
            } else {
                remaining = Math.max(1, countValue);
            }
            for (int i = 0; i < src.getSlots() && remaining > 0; i++) {
                ItemStack s = src.getStackInSlot(i);
                if (!matchesFilter(s, filter, filterValue)) {
                    continue;
                }
                int want = Math.min(remaining, s.getCount());
                int can = insertableCount(level, destPos, destFace, s.copyWithCount(want));
                if (can <= 0) {
                    continue;
                }
                ItemStack extracted = src.extractItem(i, can, false);
                if (extracted.isEmpty()) {
                    continue;
                }
                ItemStack leftover = insertIntoContainer(level, destPos, destFace, extracted, false);
                if (!leftover.isEmpty()) {
                    // Leftovers that fit neither the destination nor the source again drop as an
                    // item entity at the source block's center.
                    leftover = insertIntoHandler(src, leftover, false);
                    if (!leftover.isEmpty()) {
                        level.addFreshEntity(new ItemEntity(level, srcPos.getX() + 0.5, srcPos.getY() + 0.5,
                                srcPos.getZ() + 0.5, leftover));
                    }
                }
                remaining -= can;
            }
            return;
        }

        // Without a handler, the source must be a Container block entity; otherwise nothing moves.
        BlockEntity be = level.getBlockEntity(srcPos);
        if (!(be instanceof Container c)) {
            return;
        }
        int remaining;
        if ("all".equals(countMode)) {
            remaining = Integer.MAX_VALUE;
        } else if ("leave_amount".equals(countMode)) {
            int matching = 0;
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (matchesFilter(s, filter, filterValue)) {
                    matching += s.getCount();
                }
            }
            remaining = Math.max(0, matching - Math.max(0, countValue));
        } else {
            remaining = Math.max(1, countValue);
        }
        // A sided source with a face yields only that face's slots, and only those that allow
        // taking through the face.
        if (c instanceof WorldlyContainer worldly && srcFace != null) {
            for (int slot : worldly.getSlotsForFace(srcFace)) {
                if (remaining <= 0) {
                    break;
                }
                ItemStack s = c.getItem(slot);
                if (!matchesFilter(s, filter, filterValue)) {
                    continue;
                }
                if (!worldly.canTakeItemThroughFace(slot, s, srcFace)) {
                    continue;
                }
                int want = Math.min(remaining, s.getCount());
                int can = insertableCount(level, destPos, destFace, s.copyWithCount(want));
                if (can <= 0) {
                    continue;
                }
                // The split shrinks the slot's stack directly, so setChanged marks the source
                // before the destination is changed.
                ItemStack take = s.split(can);
                c.setChanged();
                ItemStack leftover = insertIntoContainer(level, destPos, destFace, take, false);
                if (!leftover.isEmpty()) {
                    // A leftover fills its emptied slot, rejoins a matching remainder, or
                    // otherwise drops as an item entity at the source block's center.
                    if (s.isEmpty()) {
                        c.setItem(slot, leftover);
                    } else if (ItemStack.isSameItemSameComponents(s, leftover)) {
                        s.grow(leftover.getCount());
                        c.setItem(slot, s);
                    } else {
                        c.setItem(slot, s);
                        level.addFreshEntity(new ItemEntity(level, srcPos.getX() + 0.5, srcPos.getY() + 0.5,
                                srcPos.getZ() + 0.5, leftover));
                    }
                    c.setChanged();
                }
                remaining -= can;
            }
            return;
        }
        // Unsided or non-sided sources are scanned slot by slot in order, with the same
        // measure-split-insert-return steps.
        for (int i = 0; i < c.getContainerSize() && remaining > 0; i++) {
            ItemStack s = c.getItem(i);
            if (!matchesFilter(s, filter, filterValue)) {
                continue;
            }
            int want = Math.min(remaining, s.getCount());
            int can = insertableCount(level, destPos, destFace, s.copyWithCount(want));
            if (can <= 0) {
                continue;
            }
            ItemStack take = s.split(can);
            c.setChanged();
            ItemStack leftover = insertIntoContainer(level, destPos, destFace, take, false);
            if (!leftover.isEmpty()) {
                if (s.isEmpty()) {
                    c.setItem(i, leftover);
                } else if (ItemStack.isSameItemSameComponents(s, leftover)) {
                    s.grow(leftover.getCount());
                    c.setItem(i, s);
                } else {
                    c.setItem(i, s);
                    level.addFreshEntity(new ItemEntity(level, srcPos.getX() + 0.5, srcPos.getY() + 0.5,
                            srcPos.getZ() + 0.5, leftover));
                }
                c.setChanged();
            }
            remaining -= can;
        }
    }
}
