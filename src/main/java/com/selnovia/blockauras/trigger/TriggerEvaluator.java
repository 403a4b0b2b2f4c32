/*
 * Decides, each time a placed aura is sampled, whether its definition's triggers hold in the live
 * server world, and which entity or item caused it. evaluateAll loops over a definition's trigger
 * entries and calls evaluate for each one. evaluate dispatches by category to a category
 * evaluator, which finds the nearest candidate inside the trigger zone (or reads redstone or block
 * data) and then tests the subcategory string in a large switch. All runtime state sits in one
 * static map of FaceState objects. A face key holds the interaction flags and block events that
 * other code pushes in through recordInteraction and recordBlockEvent. A key of the form face key,
 * "#", definition id holds that definition's edge, hold-counter and redstone pulse state.
 * evaluateAll also ages and drops the flags and events, so those signals last only as long as it
 * keeps being called tick after tick.
 */
package com.selnovia.blockauras.trigger;

import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.BoundPosParams;
import com.selnovia.blockauras.data.Limits;
import com.selnovia.blockauras.data.MatchMode;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.world.AuraTriggerContext;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ComparatorBlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Evaluates {@link TriggerEntry}s against the live world. Edge-detected subs compare the current
 * tick to a stored per-(placement,trigger) snapshot held in {@link FaceState#prevBool}.
 */
public final class TriggerEvaluator {
    /**
     * Every member is static, so the class is never instantiated.
     */
    private TriggerEvaluator() {}

    // ---------- per-face transient state ----------

    private static final class FaceState {
        // redstone edge state
        int redstonePower = -1;
        int prevRedstonePower = -1;
        /**
         * A quarter of Long.MIN_VALUE keeps the sentinel far in the past without overflow: now
         * minus it still fits in a long, whereas now minus Long.MIN_VALUE would wrap negative.
         * Until the first change, time_since_last_change therefore reads as a huge positive
         * number.
         */
        long lastRedstoneChangeTick = Long.MIN_VALUE / 4;
        /**
         * Counts the samples taken while the power stayed above zero, starting at 1 on the rising
         * sample. It is left untouched after the pulse ends, so the pulse subs can read the
         * finished length on the falling tick.
         */
        int pulseLength = 0;
        /**
         * True from the sample where the power rises from zero or below until the sample where it
         * drops back to zero or below.
         */
        boolean inPulse = false;
        long lastPulseEndTick = Long.MIN_VALUE / 4;
        /**
         * Increments each time a pulse ends and is never reset here, so repeating_pulse depends on
         * it together with the time of the last pulse end.
         */
        int repeatingPulseCount = 0;

        // held-condition counters: key -> ticks
        final Map<String, Integer> counters = new ConcurrentHashMap<>();
        // previous boolean for edge-triggered (started/stopped) detection: key -> last value
        final Map<String, Boolean> prevBool = new ConcurrentHashMap<>();
        // recorded interaction/event flags: kind -> flag
        final Map<String, InteractionFlag> interactions = new ConcurrentHashMap<>();
        // one-tick block event flags for just_placed/just_broken/just_updated/neighbor_changed:
        // kind -> game time of the first evaluation that saw it, -1 until then
        final Map<String, Long> blockEvents = new ConcurrentHashMap<>();
    }

    /**
     * Holds one recorded interaction. data carries whatever the recorder passed: the code reads an
     * ItemStack for the item kinds and a BlockState for place_against. gameTime is the actor's
     * server game time, or 0 when there is no actor or it is not in a ServerLevel.
     */
    private static final class InteractionFlag {
        final Entity actor;
        final Object data;
        final long gameTime;
        InteractionFlag(Entity actor, Object data, long gameTime) { this.actor = actor; this.data = data; this.gameTime = gameTime; }
    }

    /**
     * Shared by every level and every aura on the server. Face keys hold interaction flags and
     * block events. Keys with "#" plus a definition id hold per-definition counters, edge booleans
     * and redstone state. Concurrent maps let the recorder methods and the evaluators touch
     * entries without extra locking.
     */
    private static final Map<String, FaceState> FACES = new ConcurrentHashMap<>();

    /**
     * Clear the runtime state ({@link FaceState}) of one placement: its own key and every key
     * prefixed with {@code faceKey + "#"}.
     */
    public static void clearState(String faceKey) {
        if (faceKey == null) return;
        // The "#" separator stops similar keys from being swept up: clearing "f1" removes "f1" and
        // "f1#anything" but leaves "f10" and "f10#anything" alone.
        String prefix = faceKey + "#";
        FACES.keySet().removeIf(k -> k.equals(faceKey) || k.startsWith(prefix));
    }

    /** Per-definition state key under this face, so each definition gets its own counter/edge state. */
    private static String leafKey(WorldPlacedAura placed, AuraDefinition def) {
        // Built from the face key, so clearState on the face also removes this state. Two
        // definitions on the same face keep separate counters, and two triggers of one definition
        // share this FaceState, keyed further by sub.
        return placed.faceKey() + "#" + def.getId();
    }

    public static void clearAll() {
        // Drops every face and definition state at once. Later reads recreate blank FaceState
        // objects on demand, so every edge and pulse sub starts again from its first-sample
        // behavior.
        FACES.clear();
    }

    private static FaceState state(String faceKey) {
        // Creates the entry on first access, so plain lookups such as recordedFlag also leave an
        // empty FaceState behind for that key.
        return FACES.computeIfAbsent(faceKey, k -> new FaceState());
    }

    /** Records a player/entity interaction flag for this face, stamped with the actor's game time. */
    public static void recordInteraction(String faceKey, String kind, Entity actor, Object data) {
        if (faceKey == null || kind == null) return;
        // A null actor, or one outside a server level, gets time 0. At the end of the next
        // evaluateAll that game time minus 0 exceeds 1, so such a flag is read by that one
        // evaluation and then dropped.
        long t = actor != null && actor.level() instanceof ServerLevel sl ? sl.getGameTime() : 0L;
        // A later interaction of the same kind replaces the earlier one, so each face keeps only
        // the newest flag per kind.
        state(faceKey).interactions.put(kind, new InteractionFlag(actor, data, t));
    }

    /** Records a block event ("just_placed" etc) for this face/block. */
    public static void recordBlockEvent(String faceKey, String kind) {
        if (faceKey == null || kind == null) return;
        // -1 marks the event as not yet evaluated; evaluateAll stamps it and later drops it.
        state(faceKey).blockEvents.put(kind, -1L);
    }

    // ---------- shared predicates usable from subcategory dispatch ----------

    /** Treat the face as a thin slab on that side of its block. */
    public static boolean isTouchingFace(Entity entity, WorldPlacedAura placed) {
        if (entity == null || placed == null) return false;
        // The slab is 0.15 thick on the inner side of the face plane and then grown by 0.02 on
        // every side, so an entity pressed flat against the face still intersects it.
        AABB face = faceBox(placed, 0.15);
        return entity.getBoundingBox().intersects(face);
    }

    public static Vec3 faceCenter(WorldPlacedAura placed) {
        BlockPos pos = placed.getPos();
        // The 0.51 step puts the point just past the face plane. For block (10, 64, 5) and face UP
        // the center is (10.5, 65.01, 5.5), 0.01 above the top surface.
        return Vec3.atCenterOf(pos).add(placed.getFace().getStepX() * 0.51,
                placed.getFace().getStepY() * 0.51, placed.getFace().getStepZ() * 0.51);
    }

    private static AABB faceBox(WorldPlacedAura placed, double thickness) {
        BlockPos pos = placed.getPos();
        Direction f = placed.getFace();
        double minX = pos.getX(), minY = pos.getY(), minZ = pos.getZ();
        double maxX = minX + 1, maxY = minY + 1, maxZ = minZ + 1;
        // Only the axis of the face is narrowed; the other two stay the full block width. For
        // block x = 10 and face EAST the slab spans x 10.85 to 11 before the inflate.
        switch (f) {
            case EAST  -> minX = maxX - thickness;
            case WEST  -> maxX = minX + thickness;
            case UP    -> minY = maxY - thickness;
            case DOWN  -> maxY = minY + thickness;
            case SOUTH -> minZ = maxZ - thickness;
            case NORTH -> maxZ = minZ + thickness;
        }
        // After the inflate the EAST example spans x 10.83 to 11.02 and each other axis reaches
        // 0.02 beyond the block, so the box pokes slightly outside the face.
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ).inflate(0.02);
    }

    // ---------- result container ----------

    public static final class Sample {
        /**
         * The outcome of one trigger before inversion. entity and item feed the aura context, and
         * reason names the category and sub that matched.
         */
        public final boolean matched;
        public final Entity entity;
        public final String reason;
        public final ItemStack item;

        public Sample(boolean matched, Entity entity, String reason) {
            this(matched, entity, reason, ItemStack.EMPTY);
        }

        public Sample(boolean matched, Entity entity, String reason, ItemStack item) {
            this.matched = matched;
            this.entity = entity;
            // A null reason is stored as "", so readers of reason never need a null check.
            this.reason = reason == null ? "" : reason;
            // An empty or null stack becomes the shared EMPTY constant, and any other stack is
            // copied, so the sample does not follow later changes to the stack in the world.
            this.item = item == null || item.isEmpty() ? ItemStack.EMPTY : item.copy();
        }

        /**
         * The negative sample carries no entity or item, so even an inverted trigger that passes
         * through it adds no context.
         */
        public static Sample no() { return new Sample(false, null, "none"); }

        public static Sample yes(Entity e, String reason) { return new Sample(true, e, reason); }

        public static Sample yes(Entity e, String reason, ItemStack item) { return new Sample(true, e, reason, item); }
    }

    /** Outcome of evaluating a definition's triggers (honoring the match mode + inverted). */
    public static final class EvalResult {
        public final boolean active;
        public final AuraTriggerContext context;

        public EvalResult(boolean active, AuraTriggerContext context) {
            this.active = active;
            // A null context is replaced by AuraTriggerContext.EMPTY, so callers can read context
            // without a null check.
            this.context = context == null ? AuraTriggerContext.EMPTY : context;
        }
    }

    /**
     * Evaluate all of a definition's triggers together, honoring the definition's match mode
     * (ANY, otherwise all must match) and each trigger's inverted flag. Returns whether the aura
     * is active and the {@link AuraTriggerContext} of the first matching trigger that supplied
     * an entity or item.
     */
    public static EvalResult evaluateAll(ServerLevel level, WorldPlacedAura placed, AuraDefinition def) {
        MatchMode match = def.getTriggers().getMatchMode();
        boolean any = match == MatchMode.ANY;
        boolean accumulated = !any; // all-must-match starts true; ANY starts false
        Entity contextEntity = null;
        ItemStack contextItem = ItemStack.EMPTY;
        String reason = "triggers";
        // Set once the match mode's outcome can no longer change: on the first true result under
        // ANY, or the first false one under all-must-match.
        boolean decided = false;
        // Block events seen by an evaluation in an earlier tick have had their tick and are
        // dropped before this definition reads them.
        state(placed.faceKey()).blockEvents.values().removeIf(t -> t >= 0 && t < level.getGameTime());
        // With no entries the starting values stand: all-must-match returns active and ANY returns
        // inactive, both with empty context apart from the interaction-item fallback.
        for (TriggerEntry trigger : def.getTriggers().getEntries()) {
            Sample sample = evaluate(level, placed, def, trigger);
            // Every trigger is sampled on each pass, so its edge, hold and pulse state advances.
            // Once the first decisive trigger settles the result, later ones add no context.
            if (decided) continue;
            // Inversion happens here, after the category evaluator, so the evaluator's edge and
            // counter state is updated from the raw condition whether or not the trigger is
            // inverted.
            boolean result = sample.matched;
            if (trigger.isInverted()) result = !result;
            // Under all-must-match every passing trigger before the first failure can supply
            // context. The earliest passing trigger with an entity wins the entity and reason, and
            // the earliest one with an item wins the item.
            if (result && sample.entity != null && contextEntity == null) {
                // First matching trigger that carries an entity supplies the context
                contextEntity = sample.entity;
                reason = sample.reason;
            }
            if (result && contextItem.isEmpty() && sample.item != null && !sample.item.isEmpty()) {
                contextItem = sample.item.copy();
            }
            // Example with ANY and triggers A false, B true, C true: A leaves accumulated false, B
            // sets it true with B's context and marks the result decided, and C is still sampled
            // but skipped.
            if (any) {
                if (result) {
                    accumulated = true;
                    if (contextEntity == null) {
                        contextEntity = sample.entity;
                        reason = sample.reason;
                    }
                    // If this result provides item context and we don't have any yet, use it
                    if (contextItem.isEmpty() && sample.item != null && !sample.item.isEmpty()) {
                        contextItem = sample.item.copy();
                    }
                    decided = true;
                }
            } else {
                // Example with all-must-match and triggers A true, B false, C true: A keeps
                // accumulated true, B sets it false and marks the result decided, and C is sampled
                // only to advance its state.
                if (!result) { accumulated = false; decided = true; continue; }
                accumulated = true;
            }
        }
        // If no trigger provided item context, try falling back to any recorded interaction's item
        if (contextItem.isEmpty()) {
            FaceState stItem = state(placed.faceKey());
            // The order sets priority: a use_item stack wins over a right_click stack, which wins
            // over a left_click stack. Flags whose data is not a non-empty ItemStack are skipped.
            for (String kind : new String[]{"use_item", "right_click", "left_click"}) {
                var f = stItem.interactions.get(kind);
                if (f != null && f.data instanceof ItemStack stack && !stack.isEmpty()) {
                    contextItem = stack.copy();
                    break;
                }
            }
        }
        // Block events are one-tick signals: stamp this face's new events with this tick, and drop
        // interaction flags older than one tick.
        FaceState st = state(placed.faceKey());
        // Every definition evaluated on this face in the same tick sees the same block events;
        // the first evaluation in a later tick drops them.
        st.blockEvents.replaceAll((k, t) -> t < 0 ? level.getGameTime() : t);
        // Pruning runs after the triggers have read the flags. A flag stamped at tick 100 is kept
        // by evaluations at ticks 100 and 101, and is still read by one at tick 102 before being
        // removed there. Any definition evaluated later in tick 102 no longer sees it.
        st.interactions.entrySet().removeIf(e -> {
            long now = level.getGameTime();
            return (now - e.getValue().gameTime) > 1L;
        });
        // accumulated is already final here, because every branch above either fixes it or leaves
        // the mode's starting value.
        return new EvalResult(accumulated, new AuraTriggerContext(contextEntity, reason, contextItem));
    }

    public static Sample evaluate(ServerLevel level, WorldPlacedAura placed, AuraDefinition def, TriggerEntry trigger) {
        // Null input yields a non-matching sample rather than an exception, which evaluateAll
        // treats like any other miss.
        if (level == null || placed == null || def == null || trigger == null) return Sample.no();
        TriggerCategory cat = trigger.getCategory();
        // A null subcategory becomes "", which no case of any sub switch matches, so the trigger
        // evaluates to false.
        String sub = trigger.getSubcategory() == null ? "" : trigger.getSubcategory();
        Map<String, String> params = trigger.getParams();
        Limits limits = def.getLimits();

        // REDSTONE and the two block categories take no Limits, since they read the aura's block
        // and neighbors rather than searching the zone. THIS_BLOCK and TOUCHING_BLOCK share one
        // evaluator and differ only in the touching flag.
        return switch (cat) {
            case PLAYER    -> evalPlayer(level, placed, def, params, sub, limits);
            case NON_PLAYER -> evalNonPlayer(level, placed, def, params, sub, limits);
            case ITEM      -> evalItem(level, placed, def, params, sub, limits);
            case REDSTONE  -> evalRedstone(level, placed, def, params, sub);
            case THIS_BLOCK -> evalBlock(level, placed, def, params, sub, false);
            case TOUCHING_BLOCK -> evalBlock(level, placed, def, params, sub, true);
        };
    }

    // ---------- PLAYER ----------

    private static Sample evalPlayer(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                     Map<String, String> params, String sub, Limits limits) {
        // Only the nearest player inside the zone is tested. If that player fails the sub, a
        // farther player who would pass is not tried.
        ServerPlayer player = findBestPlayer(level, placed, limits, params, sub);
        if (player == null) {
            // event/interaction subs with no player in view can still be satisfied by a recorded flag
            if (sub.startsWith("right_clicked") || sub.startsWith("left_clicked")
                    || sub.startsWith("used_") || sub.startsWith("placed_")
                    || sub.equals("broke_block_this_face_belongs_to")
                    || sub.equals("stopped_touching_this_face")) {
                // A sub without a case in interactionKindFor, such as stopped_touching_this_face,
                // looks up a flag stored under its own name.
                InteractionFlag flag = recordedFlag(placed, interactionKindFor(sub));
                if (flag != null && flag.actor instanceof ServerPlayer sp) {
                    // The sub is still checked against the recorded player. For flag subs this
                    // compares the flag's actor with itself, so any player flag of that kind
                    // matches even when the player has left the zone.
                    return checkPlayerSub(level, placed, def, sp, params, sub) ? Sample.yes(sp, "player:" + sub) : Sample.no();
                }
            }
            return Sample.no();
        }
        boolean ok = checkPlayerSub(level, placed, def, player, params, sub);
        return ok ? Sample.yes(player, "player:" + sub) : Sample.no();
    }

    /**
     * Maps the sub names used in triggers to the kind names that recordInteraction stores flags
     * under.
     */
    private static String interactionKindFor(String sub) {
        return switch (sub) {
            case "right_clicked_this_face" -> "right_click";
            case "left_clicked_this_face" -> "left_click";
            case "used_item_on_this_face", "used_specific_item_on_this_face" -> "use_item";
            case "placed_block_against_this_face", "placed_specific_block_against_this_face" -> "place_against";
            case "broke_block_this_face_belongs_to" -> "broke_block";
            case "damaged_on_this_face" -> "damaged_on_face";
            case "died_on_this_face" -> "died_on_face";
            default -> sub;
        };
    }

    private static InteractionFlag recordedFlag(WorldPlacedAura placed, String kind) {
        // Goes through state, so looking up a face with no history creates an empty FaceState for
        // it.
        FaceState st = state(placed.faceKey());
        return st.interactions.get(kind);
    }

    private static boolean checkPlayerSub(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                          ServerPlayer p, Map<String, String> params, String sub) {
        // Interaction flags live on the face key and are seen by every definition on the face.
        // Edge and hold counters live on the leaf key, so definitions do not disturb each other's
        // counts.
        FaceState faceSt = state(placed.faceKey());
        FaceState leafSt = state(leafKey(placed, def));
        // The key carries no player id, so edge and hold state follow whichever player is sampled.
        // If one touching player replaces another between ticks, the state carries over unchanged.
        String ck = "p:" + sub;
        return switch (sub) {
            // actor / existence
            case "exists" -> true;
            // The distance is compared squared: the default radius of 5 becomes 25, so a player 4
            // blocks from the face center (16) passes and one 6 away (36) does not.
            case "within_x_blocks_of_this_face" -> p.distanceToSqr(faceCenter(placed)) <= Math.pow(CompareOps.num(params, "value", 5), 2);
            // The value may be a profile name, compared without case, or a UUID string; see
            // matchesPlayerId.
            case "is_specific_player" -> matchesPlayerId(p, CompareOps.str(params, "value", ""));
            case "has_custom_name" -> p.hasCustomName();
            case "is_on_team" -> p.getTeam() != null;
            case "is_on_specific_team" -> p.getTeam() != null && teamMatches(p.getTeam(), CompareOps.str(params, "value", ""));
            case "is_op" -> level.getServer().getPlayerList().isOp(p.getGameProfile());
            case "is_aura_owner" -> placed.getOwnerUuid() != null && placed.getOwnerUuid().equals(p.getUUID());
            case "survival" -> p.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SURVIVAL;
            case "creative" -> p.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.CREATIVE;
            case "adventure" -> p.gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.ADVENTURE;
            case "spectator" -> p.isSpectator();
            case "any_non_spectator" -> !p.isSpectator();
            case "has_flying_enabled" -> p.getAbilities().mayfly || p.getAbilities().flying;
            case "is_sleeping" -> p.isSleeping();
            case "is_in_vehicle" -> p.isPassenger();
            case "riding_specific_entity_type" -> p.isPassenger() && entityTypeMatches(p.getVehicle(), CompareOps.str(params, "value", ""));
            // health / vitals
            case "health_below_above" -> CompareOps.compare(CompareOps.op(params), p.getHealth(), CompareOps.num(params, "value", 10));
            // Maximum health at or below zero gives 0 percent rather than a division by zero. For
            // 6 of 20 health the value is 30, so "below 50" with the default passes.
            case "health_percent_below_above" -> CompareOps.compare(CompareOps.op(params),
                    p.getMaxHealth() <= 0 ? 0 : (p.getHealth() / p.getMaxHealth()) * 100.0,
                    CompareOps.num(params, "value", 50));
            case "at_full_health" -> p.getHealth() >= p.getMaxHealth();
            case "dying" -> p.getHealth() <= 1.0f;
            case "hunger_below_above" -> CompareOps.compare(CompareOps.op(params), p.getFoodData().getFoodLevel(), CompareOps.num(params, "value", 10));
            case "saturation_below_above" -> CompareOps.compare(CompareOps.op(params), p.getFoodData().getSaturationLevel(), CompareOps.num(params, "value", 5));
            case "armor_below_above" -> CompareOps.compare(CompareOps.op(params), p.getAttributeValue(Attributes.ARMOR), CompareOps.num(params, "value", 0));
            case "armor_toughness_below_above" -> CompareOps.compare(CompareOps.op(params), p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), CompareOps.num(params, "value", 0));
            case "xp_level_below_above" -> CompareOps.compare(CompareOps.op(params), p.experienceLevel, CompareOps.num(params, "value", 0));
            case "total_xp_below_above" -> CompareOps.compare(CompareOps.op(params), p.totalExperience, CompareOps.num(params, "value", 0));
            case "air_supply_below_above" -> CompareOps.compare(CompareOps.op(params), p.getAirSupply(), CompareOps.num(params, "value", 0));
            case "is_drowning" -> p.getAirSupply() <= 0 && p.isInWater();
            case "absorption_below_above" -> CompareOps.compare(CompareOps.op(params), p.getAbsorptionAmount(), CompareOps.num(params, "value", 0));
            // movement / state
            case "sneaking" -> p.isCrouching();
            case "sprinting" -> p.isSprinting();
            // The 0.05 upward threshold keeps small vertical jitter from counting as a jump.
            case "jumping" -> !p.onGround() && p.getDeltaMovement().y > 0.05;
            case "swimming" -> p.isSwimming();
            case "sprint_swimming" -> p.isSwimming() && p.isSprinting();
            case "crawling" -> p.isVisuallyCrawling();
            case "flying" -> p.getAbilities().flying;
            case "gliding" -> p.isFallFlying();
            case "on_ground" -> p.onGround();
            case "in_air" -> !p.onGround();
            case "falling" -> !p.onGround() && p.getDeltaMovement().y < -0.08;
            case "falling_farther_than" -> p.fallDistance >= CompareOps.num(params, "value", 3);
            case "climbing" -> p.onClimbable();
            case "blocking" -> p.isBlocking();
            case "using_item" -> p.isUsingItem();
            case "eating_drinking" -> p.isUsingItem() && isFoodOrDrink(p.getUseItem());
            case "riptide" -> p.isAutoSpinAttack();
            // walking excludes sprinting and crouching and needs more than 0.03 horizontal motion
            // on the ground, while standing_still needs under 0.01 on both the horizontal and
            // vertical axes. A slow shuffle between the two thresholds matches neither.
            case "walking" -> p.onGround() && horizontalSpeed(p) > 0.03 && !p.isSprinting() && !p.isCrouching();
            case "standing_still" -> horizontalSpeed(p) < 0.01 && Math.abs(p.getDeltaMovement().y) < 0.01;
            case "moving_faster_slower_than" -> CompareOps.compare(CompareOps.op(params), p.getDeltaMovement().horizontalDistance(), CompareOps.num(params, "value", 0.2));
            case "moving_in_direction" -> movingInDirection(p, CompareOps.enumId(params));
            case "facing_cardinal" -> facingMatches(p, CompareOps.enumId(params));
            // Both subs share one dot-product test. Between the two thresholds a player counts as
            // neither looking at nor away from the face.
            case "looking_at_this_face" -> lookingAtFace(p, placed, true);
            case "looking_away_from_this_face" -> lookingAtFace(p, placed, false);
            case "pitch_above_below" -> CompareOps.compare(CompareOps.op(params), p.getXRot(), CompareOps.num(params, "value", 0));
            // Defaults of -45 and 45 accept yaw within 45 degrees of 0. A yaw of 350 wraps to -10
            // and passes.
            case "yaw_in_range" -> yawInRange(p.getYRot(), CompareOps.num(params, "value", -45), CompareOps.num(params, "value2", 45));
            // Besides the block directly below, any block within 1.1 of the one below counts while
            // the player is on the ground. That includes the four horizontal neighbors but not the
            // diagonals.
            case "standing_on_this_block" -> standingOn(p, placed.getPos());
            case "touching_this_face" -> isTouchingFace(p, placed);
            // Uses the full block cube, not its real shape, so standing in a slab's empty half
            // still counts as inside.
            case "inside_this_block" -> p.getBoundingBox().intersects(new AABB(placed.getPos()));
            // location
            case "in_specific_biome" -> biomeMatches(level, p.blockPosition(), CompareOps.str(params, "value", ""));
            case "in_specific_dimension" -> dimensionMatches(level, CompareOps.str(params, "value", ""));
            case "below_above_y" -> CompareOps.compare(CompareOps.op(params), p.getY(), CompareOps.num(params, "value", 64));
            case "in_water" -> p.isInWater();
            case "in_lava" -> p.isInLava();
            case "in_rain" -> level.isRainingAt(p.blockPosition());
            case "in_powder_snow" -> p.isInPowderSnow;
            case "light_level_below_above" -> CompareOps.compare(CompareOps.op(params), level.getMaxLocalRawBrightness(p.blockPosition()), CompareOps.num(params, "value", 7));
            case "in_darkness" -> level.getMaxLocalRawBrightness(p.blockPosition()) <= 0;
            // equipment / items
            case "wearing_specific_armor_piece" -> wearingItem(p, CompareOps.str(params, "value", ""), CompareOps.enumId(params));
            case "wearing_full_armor_set" -> wearingFullSet(p, CompareOps.str(params, "value", ""));
            case "wearing_elytra" -> p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).is(net.minecraft.world.item.Items.ELYTRA);
            // Both count across every slot the inventory reports, summing stack sizes. With value
            // "diamond" and value2 = 5, stacks of 3 and 2 reach 5 and pass.
            case "inventory_contains_item" -> inventoryCount(p, CompareOps.str(params, "value", "")) > 0;
            case "inventory_contains_at_least" -> inventoryCount(p, CompareOps.str(params, "value", "")) >= CompareOps.numInt(params, "value2", 1);
            case "has_empty_inventory_slot" -> hasEmptySlot(p);
            case "hotbar_contains_item" -> hotbarContains(p, CompareOps.str(params, "value", ""));
            // The slot number is read from the "enum" param, falling back to "value" and then to
            // 0.
            case "selected_hotbar_slot" -> p.getInventory().selected == CompareOps.numInt(params, "enum", CompareOps.numInt(params, "value", 0));
            // The "enum" param picks an armor slot; see heldOrArmor. A stack that cannot be
            // damaged never matches, whatever the operator.
            case "held_armor_durability_below_above" -> durabilityCompare(heldOrArmor(p, params), CompareOps.op(params), CompareOps.num(params, "value", 0), false);
            case "durability_percent_below_above" -> durabilityCompare(heldOrArmor(p, params), CompareOps.op(params), CompareOps.num(params, "value", 50), true);
            // interactions / events
            case "right_clicked_this_face" -> flagMatches(faceSt, "right_click", p);
            case "left_clicked_this_face" -> flagMatches(faceSt, "left_click", p);
            // Both subs read one entry stored under ck, so a definition using both subs shares one
            // memory of the previous touch sample.
            case "started_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(p, placed), true);
            case "stopped_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(p, placed), false);
            // The count goes up once per sample while touching and resets on the first sample
            // without touching. With the default of 20 the trigger fires from the 20th consecutive
            // touching sample on.
            case "touching_this_face_for_ticks" -> heldFor(leafSt, ck, isTouchingFace(p, placed), CompareOps.numInt(params, "value", 20));
            case "looked_at_this_face_for_ticks" -> heldFor(leafSt, ck, lookingAtFace(p, placed, true), CompareOps.numInt(params, "value", 20));
            case "used_item_on_this_face" -> flagMatches(faceSt, "use_item", p);
            // The flag must come from this exact player object, not just a matching UUID, and its
            // data must be an ItemStack whose id matches the value. Other data types are treated
            // as an empty stack and fail.
            case "used_specific_item_on_this_face" -> {
                InteractionFlag f = faceSt.interactions.get("use_item");
                yield f != null && f.actor == p && itemStackMatches(f.data instanceof ItemStack s ? s : ItemStack.EMPTY, CompareOps.str(params, "value", ""));
            }
            case "placed_block_against_this_face" -> flagMatches(faceSt, "place_against", p);
            case "placed_specific_block_against_this_face" -> {
                InteractionFlag f = faceSt.interactions.get("place_against");
                // A flag whose data is not a BlockState passes null, which blockStateMatches
                // rejects.
                yield f != null && f.actor == p && blockStateMatches(f.data instanceof BlockState s ? s : null, CompareOps.str(params, "value", ""));
            }
            case "broke_block_this_face_belongs_to" -> flagMatches(faceSt, "broke_block", p);
            // data
            case "scoreboard_value_below_above" -> scoreCompare(level, p.getScoreboardName(), CompareOps.str(params, "value", ""), CompareOps.op(params), CompareOps.num(params, "value2", 0));
            case "has_scoreboard_tag" -> p.getTags().contains(CompareOps.str(params, "value", ""));
            case "has_advancement" -> hasAdvancement(p, CompareOps.str(params, "value", ""));
            case "custom_nbt_equals" -> nbtEquals(p, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            case "custom_nbt_exists" -> nbtExists(p, CompareOps.str(params, "value", ""));
            // detection
            case "is_alone" -> playersNear(level, p.position(), CompareOps.num(params, "value", 8), p) == 0;
            case "another_player_within" -> playersNear(level, p.position(), CompareOps.num(params, "value", 8), p) > 0;
            case "a_mob_within" -> mobsNear(level, p.position(), CompareOps.num(params, "value", 8), null) > 0;
            // An unknown sub, including the "" made from a null subcategory, evaluates to false.
            default -> false;
        };
    }

    // ---------- NON-PLAYER ----------

    private static Sample evalNonPlayer(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                        Map<String, String> params, String sub, Limits limits) {
        // Players, item entities and dead entities are filtered out before the zone test, and the
        // nearest remaining entity is the only one checked.
        Entity entity = findBestNonPlayer(level, placed, limits, params, sub);
        if (entity == null) {
            if (sub.equals("damaged_on_this_face") || sub.equals("died_on_this_face")
                    || sub.equals("stopped_touching_this_face") || sub.equals("collided_with_this_face")) {
                // A collision has no flag kind of its own here, so it is looked up under the
                // damaged_on_face flag.
                InteractionFlag flag = recordedFlag(placed, interactionKindFor(sub.equals("collided_with_this_face") ? "damaged_on_this_face" : sub));
                // Flags left by players or item entities are ignored, so this category only falls
                // back to the actors it would have searched for.
                if (flag != null && !(flag.actor instanceof ServerPlayer) && !(flag.actor instanceof ItemEntity)) {
                    return checkNonPlayerSub(level, placed, def, flag.actor, params, sub) ? Sample.yes(flag.actor, "non_player:" + sub) : Sample.no();
                }
            }
            return Sample.no();
        }
        boolean ok = checkNonPlayerSub(level, placed, def, entity, params, sub);
        return ok ? Sample.yes(entity, "non_player:" + sub) : Sample.no();
    }

    private static boolean checkNonPlayerSub(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                             Entity e, Map<String, String> params, String sub) {
        FaceState faceSt = state(placed.faceKey());
        FaceState leafSt = state(leafKey(placed, def));
        // The key includes the entity UUID, so each entity keeps its own touch and hold state.
        // An entry stays only while its last sample was true; a false sample drops it.
        String ck = "np:" + e.getUUID() + ":" + sub;
        // Held once so that health, armor and equipment subs can fail quickly for entities that
        // are not living, such as boats or armor stands.
        LivingEntity living = e instanceof LivingEntity le ? le : null;
        return switch (sub) {
            case "exists" -> true;
            case "within_x_blocks_of_this_face" -> e.distanceToSqr(faceCenter(placed)) <= Math.pow(CompareOps.num(params, "value", 5), 2);
            case "is_type" -> entityIsType(e, CompareOps.enumId(params));
            case "is_specific_entity_type" -> entityTypeMatches(e, CompareOps.str(params, "value", ""));
            case "has_custom_name" -> e.hasCustomName();
            // hasCustomName is checked first so getCustomName is never read when no name is set.
            // The name text is compared without case.
            case "has_specific_custom_name" -> e.hasCustomName() && e.getCustomName().getString().equalsIgnoreCase(CompareOps.str(params, "value", ""));
            case "is_on_team" -> e.getTeam() != null;
            case "is_on_specific_team" -> e.getTeam() != null && teamMatches(e.getTeam(), CompareOps.str(params, "value", ""));
            case "tamed_by_aura_owner" -> isOwnedBy(e, placed.getOwnerUuid());
            case "tamed_by_triggering_player" -> false; // not supported: always false
            case "specific_variant" -> variantMatches(e, CompareOps.str(params, "value", ""));
            case "specific_nbt" -> nbtEquals(e, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            // Appending ":" sends the check to entityTypeMatches' namespace branch, so a value of
            // "minecraft" matches every entity type in that namespace.
            case "from_specific_mod" -> entityTypeMatches(e, CompareOps.str(params, "value", "") + ":");
            case "health_below_above" -> living != null && CompareOps.compare(CompareOps.op(params), living.getHealth(), CompareOps.num(params, "value", 10));
            // As for players, a maximum health at or below zero counts as 0 percent.
            case "health_percent_below_above" -> living != null && CompareOps.compare(CompareOps.op(params),
                    living.getMaxHealth() <= 0 ? 0 : (living.getHealth() / living.getMaxHealth()) * 100.0, CompareOps.num(params, "value", 50));
            case "at_full_health" -> living != null && living.getHealth() >= living.getMaxHealth();
            case "dying" -> living != null && living.getHealth() <= 1.0f;
            case "armor_below_above" -> living != null && CompareOps.compare(CompareOps.op(params), living.getAttributeValue(Attributes.ARMOR), CompareOps.num(params, "value", 0));
            case "air_supply_below_above" -> living != null && CompareOps.compare(CompareOps.op(params), living.getAirSupply(), CompareOps.num(params, "value", 0));
            case "absorption_below_above" -> living != null && CompareOps.compare(CompareOps.op(params), living.getAbsorptionAmount(), CompareOps.num(params, "value", 0));
            case "on_ground" -> e.onGround();
            case "in_air" -> !e.onGround();
            case "falling" -> !e.onGround() && e.getDeltaMovement().y < -0.08;
            case "falling_farther_than" -> e.fallDistance >= CompareOps.num(params, "value", 3);
            case "standing_still" -> horizontalSpeed(e) < 0.01 && Math.abs(e.getDeltaMovement().y) < 0.01;
            case "moving" -> horizontalSpeed(e) > 0.01 || Math.abs(e.getDeltaMovement().y) > 0.01;
            case "faster_slower_than" -> CompareOps.compare(CompareOps.op(params), e.getDeltaMovement().horizontalDistance(), CompareOps.num(params, "value", 0.2));
            case "moving_in_direction" -> movingInDirection(e, CompareOps.enumId(params));
            case "sprinting" -> living != null && living.isSprinting();
            case "swimming" -> e.isSwimming() || e.isInWater();
            // Treats as flying anything off the ground that moves vertically faster than 0.05
            // while its fall distance stays under 0.1.
            case "flying" -> !e.onGround() && Math.abs(e.getDeltaMovement().y) > 0.05 && e.fallDistance < 0.1;
            case "climbing" -> living != null && living.onClimbable();
            case "gliding" -> living != null && living.isFallFlying();
            case "jumping" -> !e.onGround() && e.getDeltaMovement().y > 0.05;
            // Living entities may match by crouching. Wolves and cats also match by being ordered
            // to sit, through isSitting.
            case "crouching_sitting" -> (living != null && living.isCrouching()) || isSitting(e);
            case "facing_cardinal" -> facingMatches(e, CompareOps.enumId(params));
            case "looking_at_this_face" -> lookingAtFace(e, placed, true);
            case "looking_away_from_this_face" -> lookingAtFace(e, placed, false);
            case "touching_this_face" -> isTouchingFace(e, placed);
            case "standing_on_this_block" -> standingOn(e, placed.getPos());
            case "inside_this_block" -> e.getBoundingBox().intersects(new AABB(placed.getPos()));
            case "specific_biome" -> biomeMatches(level, e.blockPosition(), CompareOps.str(params, "value", ""));
            case "specific_dimension" -> dimensionMatches(level, CompareOps.str(params, "value", ""));
            case "below_above_y" -> CompareOps.compare(CompareOps.op(params), e.getY(), CompareOps.num(params, "value", 64));
            case "in_water" -> e.isInWater();
            case "in_lava" -> e.isInLava();
            case "in_rain" -> level.isRainingAt(e.blockPosition());
            case "in_powder_snow" -> e.isInPowderSnow;
            case "light_level_below_above" -> CompareOps.compare(CompareOps.op(params), level.getMaxLocalRawBrightness(e.blockPosition()), CompareOps.num(params, "value", 7));
            case "in_darkness" -> level.getMaxLocalRawBrightness(e.blockPosition()) <= 0;
            case "holding_specific_item" -> living != null && (itemStackMatches(living.getMainHandItem(), CompareOps.str(params, "value", ""))
                    || itemStackMatches(living.getOffhandItem(), CompareOps.str(params, "value", "")));
            case "wearing_specific_armor_piece" -> living != null && wearingItem(living, CompareOps.str(params, "value", ""), CompareOps.enumId(params));
            // Any non-empty item in the chosen slot passes. An unrecognised enum falls back to the
            // chest slot; see slotFromEnum.
            case "armor_in_specific_slot" -> living != null && !living.getItemBySlot(slotFromEnum(CompareOps.enumId(params))).isEmpty();
            case "full_armor_set" -> living != null && wearingFullSet(living, CompareOps.str(params, "value", ""));
            case "chest_saddle_horse_armor" -> hasChestSaddleOrArmor(e, CompareOps.str(params, "value", ""));
            // Both durability subs read the main hand only; armor slots are not considered.
            case "durability_below_above" -> living != null && durabilityCompare(living.getMainHandItem(), CompareOps.op(params), CompareOps.num(params, "value", 0), false);
            case "durability_percent_below_above" -> living != null && durabilityCompare(living.getMainHandItem(), CompareOps.op(params), CompareOps.num(params, "value", 50), true);
            // Animals compare their breeding age, other mobs and all other entities compare their
            // tick count; see ageCompare.
            case "age_below_above" -> ageCompare(e, CompareOps.op(params), CompareOps.num(params, "value", 0));
            case "can_pick_up_loot" -> e instanceof Mob mob && mob.canPickUpLoot();
            case "can_despawn" -> e instanceof Mob mob && !mob.isPersistenceRequired();
            case "spawn_persistency" -> e instanceof Mob mob && mob.isPersistenceRequired();
            // The regex strips any namespace prefix, so "minecraft:farmer" and "farmer" both
            // compare against a profession name of "farmer", without case.
            case "villager_profession" -> e instanceof net.minecraft.world.entity.npc.Villager v
                    && v.getVillagerData().getProfession().name().equalsIgnoreCase(CompareOps.str(params, "value", "").replaceFirst("^.*:", ""));
            case "villager_level_below_above" -> e instanceof net.minecraft.world.entity.npc.Villager v
                    && CompareOps.compare(CompareOps.op(params), v.getVillagerData().getLevel(), CompareOps.num(params, "value", 1));
            case "converting_zombie_villager" -> e instanceof net.minecraft.world.entity.monster.ZombieVillager zv && zv.isConverting();
            case "creeper_charged" -> e instanceof net.minecraft.world.entity.monster.Creeper c && c.isPowered();
            // The fuse fraction from getSwelling(0) is scaled by 30 before the comparison against
            // the default of 10.
            case "creeper_fuse_below_above" -> e instanceof net.minecraft.world.entity.monster.Creeper c
                    && CompareOps.compare(CompareOps.op(params), c.getSwelling(0) * 30, CompareOps.num(params, "value", 10));
            case "wolf_cat_sitting" -> isSitting(e);
            // A cat has no anger, so only an angry wolf matches.
            case "wolf_cat_angry" -> e instanceof Wolf w && w.isAngry();
            case "slime_magma_size_below_above" -> sizeCompare(e, CompareOps.op(params), CompareOps.num(params, "value", 1));
            case "phantom_size_below_above" -> e instanceof Phantom ph && CompareOps.compare(CompareOps.op(params), ph.getPhantomSize(), CompareOps.num(params, "value", 0));
            case "enderman_screaming" -> e instanceof net.minecraft.world.entity.monster.EnderMan em && em.isCreepy();
            case "guardian_laser" -> e instanceof net.minecraft.world.entity.monster.Guardian g && g.getActiveAttackTarget() != null;
            case "hoglin_piglin_immune_zombification" -> e instanceof net.minecraft.world.entity.monster.hoglin.Hoglin
                    || e instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin;
            // events
            case "started_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(e, placed), true);
            case "stopped_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(e, placed), false);
            case "touching_this_face_for_ticks" -> heldFor(leafSt, ck, isTouchingFace(e, placed), CompareOps.numInt(params, "value", 20));
            // Touching alone is not enough: the entity must also be moving faster than 0.05
            // horizontally or vertically on this sample.
            case "collided_with_this_face" -> isTouchingFace(e, placed)
                    && (horizontalSpeed(e) > 0.05 || Math.abs(e.getDeltaMovement().y) > 0.05);
            // Both death and damage subs read face flags and match by UUID, or match any flag
            // recorded without an actor.
            case "damaged_on_this_face" -> flagMatches(faceSt, "damaged_on_face", e);
            case "died_on_this_face" -> flagMatches(faceSt, "died_on_face", e);
            // data & detection
            case "scoreboard_value_below_above" -> scoreCompare(level, e.getScoreboardName(), CompareOps.str(params, "value", ""), CompareOps.op(params), CompareOps.num(params, "value2", 0));
            case "scoreboard_tag" -> e.getTags().contains(CompareOps.str(params, "value", ""));
            case "custom_nbt_equals" -> nbtEquals(e, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            case "custom_nbt_exists" -> nbtExists(e, CompareOps.str(params, "value", ""));
            case "player_within" -> playersNear(level, e.position(), CompareOps.num(params, "value", 8), null) > 0;
            // Here the radius comes from "value2" (default 8) and the player id from "value", the
            // reverse of the plain radius subs.
            case "specific_player_within" -> specificPlayerWithin(level, e.position(), CompareOps.num(params, "value2", 8), CompareOps.str(params, "value", ""));
            case "another_mob_within" -> mobsNear(level, e.position(), CompareOps.num(params, "value", 8), e) > 0;
            case "specific_mob_within" -> specificMobWithin(level, e.position(), CompareOps.num(params, "value2", 8), CompareOps.str(params, "value", ""), e);
            // Both counts use the same radius. The mob count leaves out this entity, while the
            // player count includes every player in range.
            case "is_alone" -> mobsNear(level, e.position(), CompareOps.num(params, "value", 8), e) == 0
                    && playersNear(level, e.position(), CompareOps.num(params, "value", 8), null) == 0;
            case "has_passengers" -> e.isVehicle();
            case "passenger_count_below_above" -> CompareOps.compare(CompareOps.op(params), e.getPassengers().size(), CompareOps.num(params, "value", 1));
            default -> false;
        };
    }

    // ---------- ITEM ----------

    private static Sample evalItem(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                   Map<String, String> params, String sub, Limits limits) {
        // Only the nearest item entity in the zone is tested, so a matching stack farther away is
        // missed while a nearer one fails.
        ItemEntity item = findBestItem(level, placed, limits);
        if (item == null) return Sample.no();
        boolean ok = checkItemSub(level, placed, def, item, params, sub);
        // On a match the item entity's stack goes into the sample, so item triggers always supply
        // item context to evaluateAll.
        return ok ? Sample.yes(item, "item:" + sub, item.getItem()) : Sample.no();
    }

    private static boolean checkItemSub(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                        ItemEntity item, Map<String, String> params, String sub) {
        FaceState leafSt = state(leafKey(placed, def));
        // Keyed by the item entity's UUID and the sub. A new drop of the same item gets fresh edge
        // and hold state.
        String ck = "i:" + item.getUUID() + ":" + sub;
        ItemStack stack = item.getItem();
        return switch (sub) {
            case "exists" -> true;
            case "within_x_blocks_of_this_face" -> item.distanceToSqr(faceCenter(placed)) <= Math.pow(CompareOps.num(params, "value", 5), 2);
            case "is_type" -> itemIsType(stack, CompareOps.enumId(params));
            // Two sub names share one id test. As with the other id checks, an unqualified id such
            // as "stick" matches the path in any namespace or "minecraft:stick".
            case "is_specific_item", "specific_item_id" -> itemStackMatches(stack, CompareOps.str(params, "value", ""));
            case "is_in_item_tag" -> itemInTag(stack, CompareOps.str(params, "value", ""));
            case "has_custom_name" -> stack.get(DataComponents.CUSTOM_NAME) != null;
            case "has_specific_custom_name" -> {
                Component name = stack.get(DataComponents.CUSTOM_NAME);
                yield name != null && name.getString().equalsIgnoreCase(CompareOps.str(params, "value", ""));
            }
            case "from_specific_mod" -> {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // Compares only the registry namespace, without case, so "minecraft" matches every
                // vanilla item.
                yield id != null && id.getNamespace().equalsIgnoreCase(CompareOps.str(params, "value", ""));
            }
            case "specific_nbt" -> itemNbtEquals(stack, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            // Also passes for a stack with just a custom name and no custom data.
            case "data_component_exists" -> stack.has(DataComponents.CUSTOM_DATA) || stack.get(DataComponents.CUSTOM_NAME) != null;
            case "has_specific_enchant" -> hasEnchant(stack, CompareOps.str(params, "value", ""));
            case "enchant_level_below_above" -> CompareOps.compare(CompareOps.op(params),
                    enchantLevel(stack, CompareOps.str(params, "value", "")), CompareOps.num(params, "value2", 1));
            // The count is compared with the operator from the params. For a stack of 16, "above
            // 10" passes and "equals 1" does not.
            case "count_below_above_equals" -> CompareOps.compare(CompareOps.op(params), stack.getCount(), CompareOps.num(params, "value", 1));
            case "number_of_item_stacks" -> true; // single stack per aura evaluation
            case "is_full_stack" -> stack.getCount() >= stack.getMaxStackSize();
            case "max_stack_size_below_above" -> CompareOps.compare(CompareOps.op(params), stack.getMaxStackSize(), CompareOps.num(params, "value", 64));
            case "durability_below_above" -> durabilityCompare(stack, CompareOps.op(params), CompareOps.num(params, "value", 0), false);
            case "durability_percent_below_above" -> durabilityCompare(stack, CompareOps.op(params), CompareOps.num(params, "value", 50), true);
            // Items that cannot be damaged count as fully repaired. about_to_break needs one or
            // fewer uses left: a maximum of 250 with damage 249 passes.
            case "fully_repaired" -> !stack.isDamageableItem() || stack.getDamageValue() == 0;
            case "about_to_break" -> stack.isDamageableItem() && (stack.getMaxDamage() - stack.getDamageValue()) <= 1;
            case "has_been_damaged" -> stack.isDamageableItem() && stack.getDamageValue() > 0;
            // The owner must be a ServerPlayer; an owner that has not resolved to an entity gives
            // null and fails.
            case "thrown_by_player" -> item.getOwner() instanceof ServerPlayer;
            case "thrown_by_aura_owner" -> item.getOwner() != null && placed.getOwnerUuid() != null
                    && item.getOwner().getUUID().equals(placed.getOwnerUuid());
            case "thrown_by_specific_player" -> item.getOwner() instanceof ServerPlayer sp
                    && matchesPlayerId(sp, CompareOps.str(params, "value", ""));
            case "thrown_by_non_player" -> item.getOwner() != null && !(item.getOwner() instanceof ServerPlayer);
            case "has_no_thrower" -> item.getOwner() == null;
            case "can_be_picked_up" -> !item.hasPickUpDelay();
            case "pickup_delay_below_above" -> CompareOps.compare(CompareOps.op(params), item.hasPickUpDelay() ? 40 : 0, CompareOps.num(params, "value", 0));
            case "age_below_above" -> CompareOps.compare(CompareOps.op(params), item.tickCount, CompareOps.num(params, "value", 0));
            // Counts down from 6000 ticks of age and clamps at 0. An item aged 5000 has 1000 left,
            // so "below 1200" passes.
            case "despawn_time_below_above" -> CompareOps.compare(CompareOps.op(params), Math.max(0, 6000 - item.tickCount), CompareOps.num(params, "value", 0));
            // Fires once the item is 5900 ticks old, 100 ticks before the 6000 used above.
            case "about_to_despawn" -> item.tickCount >= 5900;
            case "on_ground" -> item.onGround();
            case "in_air" -> !item.onGround();
            case "falling" -> !item.onGround() && item.getDeltaMovement().y < -0.08;
            case "standing_still" -> horizontalSpeed(item) < 0.01 && Math.abs(item.getDeltaMovement().y) < 0.01;
            case "moving" -> horizontalSpeed(item) > 0.01 || Math.abs(item.getDeltaMovement().y) > 0.01;
            // Unlike the other categories, which use horizontal speed for this sub, items compare
            // the full three-axis speed, so a falling item counts as fast.
            case "faster_slower_than" -> CompareOps.compare(CompareOps.op(params), item.getDeltaMovement().length(), CompareOps.num(params, "value", 0.2));
            case "in_water" -> item.isInWater();
            case "in_lava" -> item.isInLava();
            case "on_fire" -> item.isOnFire();
            case "glowing" -> item.isCurrentlyGlowing();
            case "invisible" -> item.isInvisible();
            case "touching_this_face" -> isTouchingFace(item, placed);
            case "inside_this_block" -> item.getBoundingBox().intersects(new AABB(placed.getPos()));
            case "specific_biome" -> biomeMatches(level, item.blockPosition(), CompareOps.str(params, "value", ""));
            case "specific_dimension" -> dimensionMatches(level, CompareOps.str(params, "value", ""));
            case "below_above_y" -> CompareOps.compare(CompareOps.op(params), item.getY(), CompareOps.num(params, "value", 64));
            case "in_rain" -> level.isRainingAt(item.blockPosition());
            case "in_powder_snow" -> item.isInPowderSnow;
            case "light_level_below_above" -> CompareOps.compare(CompareOps.op(params), level.getMaxLocalRawBrightness(item.blockPosition()), CompareOps.num(params, "value", 7));
            case "player_within" -> playersNear(level, item.position(), CompareOps.num(params, "value", 8), null) > 0;
            case "specific_player_within" -> specificPlayerWithin(level, item.position(), CompareOps.num(params, "value2", 8), CompareOps.str(params, "value", ""));
            case "mob_within" -> mobsNear(level, item.position(), CompareOps.num(params, "value", 8), null) > 0;
            case "specific_mob_within" -> specificMobWithin(level, item.position(), CompareOps.num(params, "value2", 8), CompareOps.str(params, "value", ""), null);
            case "is_alone" -> playersNear(level, item.position(), CompareOps.num(params, "value", 8), null) == 0
                    && mobsNear(level, item.position(), CompareOps.num(params, "value", 8), null) == 0;
            case "started_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(item, placed), true);
            case "stopped_touching_this_face" -> edgeTouch(leafSt, ck, isTouchingFace(item, placed), false);
            case "touching_this_face_for_ticks" -> heldFor(leafSt, ck, isTouchingFace(item, placed), CompareOps.numInt(params, "value", 20));
            // For items a collision is just touching the face, with no speed condition as in the
            // non-player version.
            case "collided_with_this_face" -> isTouchingFace(item, placed);
            default -> false;
        };
    }

    // ---------- REDSTONE ----------

    private static Sample evalRedstone(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                       Map<String, String> params, String sub) {
        // Redstone state is per definition. Every REDSTONE trigger of the same definition reads
        // and advances this one state on each sample.
        FaceState st = state(leafKey(placed, def));
        BlockPos pos = placed.getPos();
        // The strongest signal arriving from any neighbor, 0 to 15. Every sub below that reads cur
        // compares against this value.
        int power = level.getBestNeighborSignal(pos);
        long now = level.getGameTime();
        // pulse tracking updates each sample
        if (st.redstonePower < 0) {
            st.redstonePower = power;
            st.prevRedstonePower = power;
        } else if (power != st.redstonePower) {
            st.prevRedstonePower = st.redstonePower;
            st.redstonePower = power;
            st.lastRedstoneChangeTick = now;
            if (st.prevRedstonePower <= 0 && power > 0) {
                st.inPulse = true;
                st.pulseLength = 1;
            } else if (st.inPulse && power > 0) {
                st.pulseLength++;
            } else if (st.inPulse && power <= 0) {
                st.inPulse = false;
                st.lastPulseEndTick = now;
                st.repeatingPulseCount++;
            }
        } else if (st.inPulse && power > 0) {
            st.pulseLength++;
        }

        // Every sub reads these values after the update above, so the comparisons see this
        // sample's transition.
        int cur = st.redstonePower;
        int prev = st.prevRedstonePower;

        boolean ok = switch (sub) {
            // exists and has_any_signal differ only in that has_any_signal also accepts
            // level.hasNeighborSignal when the best neighbor signal reads 0.
            case "exists" -> cur > 0;
            case "has_any_signal" -> cur > 0 || level.hasNeighborSignal(pos);
            case "has_no_signal" -> cur <= 0 && !level.hasNeighborSignal(pos);
            case "power_equals_below_above" -> CompareOps.compare(CompareOps.op(params), cur, CompareOps.num(params, "value", 0));
            // A strong signal is any direct signal into the block. A weak one has some neighbor
            // signal but no direct signal.
            case "signal_is_strong" -> level.getDirectSignalTo(pos) > 0;
            case "signal_is_weak" -> cur > 0 && level.getDirectSignalTo(pos) <= 0;
            case "comes_from_specific_side" -> sideHasSignal(level, pos, directionFrom(CompareOps.enumId(params)));
            case "comes_from_this_face" -> sideHasSignal(level, pos, placed.getFace());
            case "comparator_output_equals_below_above" -> {
                BlockEntity be = level.getBlockEntity(pos);
                // If the aura's block is not a comparator, its best neighbor signal is used in
                // place of the comparator output.
                int out = be instanceof ComparatorBlockEntity c ? c.getOutputSignal() : level.getBestNeighborSignal(pos);
                yield CompareOps.compare(CompareOps.op(params), out, CompareOps.num(params, "value", 0));
            }
            // Requiring the change tick to equal now limits each edge to the single tick of the
            // change. A later sample in the same tick still sees it, since nothing moves the stamp
            // until the power changes again.
            case "just_turned_on" -> prev <= 0 && cur > 0 && st.lastRedstoneChangeTick == now;
            case "just_turned_off" -> prev > 0 && cur <= 0 && st.lastRedstoneChangeTick == now;
            // Works for any level change. A drop from 15 to 8 fires fell but not just_turned_off,
            // which needs the power to reach zero.
            case "rose" -> cur > prev && st.lastRedstoneChangeTick == now;
            case "fell" -> cur < prev && st.lastRedstoneChangeTick == now;
            case "changed" -> cur != prev && st.lastRedstoneChangeTick == now;
            // Uses the size of the step: with value 5 a move from 3 to 10 passes and a move from 3
            // to 5 does not.
            case "changed_by_at_least" -> Math.abs(cur - prev) >= CompareOps.numInt(params, "value", 1) && st.lastRedstoneChangeTick == now;
            case "pulse_started" -> prev <= 0 && cur > 0 && st.lastRedstoneChangeTick == now;
            case "pulse_ended" -> prev > 0 && cur <= 0 && st.lastRedstoneChangeTick == now;
            // The pulse length is readable only on the tick the pulse ended. The default of 2 is
            // compared with the operator from the params.
            case "pulse_length_below_above" -> !st.inPulse && st.lastPulseEndTick == now
                    && CompareOps.compare(CompareOps.op(params), st.pulseLength, CompareOps.num(params, "value", 2));
            // The thresholds are in samples: short is 1 or 2 while powered, long is 10 or more,
            // and lengths 3 to 9 are neither.
            case "short_pulse" -> !st.inPulse && st.lastPulseEndTick == now && st.pulseLength > 0 && st.pulseLength <= 2;
            case "long_pulse" -> !st.inPulse && st.lastPulseEndTick == now && st.pulseLength >= 10;
            // Needs at least two ended pulses, and the most recent one ended at most 40 ticks ago.
            // Example: two pulses ending at ticks 100 and 120 keep it true up to tick 160.
            case "repeating_pulse" -> st.repeatingPulseCount >= 2 && (now - st.lastPulseEndTick) <= 40;
            // With no change yet the difference is huge (see the sentinel in FaceState), so
            // "below" fails and "above" passes.
            case "time_since_last_change_below_above" -> CompareOps.compare(CompareOps.op(params), (now - st.lastRedstoneChangeTick), CompareOps.num(params, "value", 20));
            case "powered_block_is_specific" -> poweredNeighborIs(level, pos, CompareOps.str(params, "value", ""), false);
            case "powered_block_in_tag" -> poweredNeighborIs(level, pos, CompareOps.str(params, "value", ""), true);
            case "source_is" -> sourceIs(level, pos, CompareOps.enumId(params), CompareOps.str(params, "value", ""));
            case "source_from_specific_mod" -> sourceFromMod(level, pos, CompareOps.str(params, "value", ""));
            case "source_has_block_state" -> sourceHasState(level, pos, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            case "daytime" -> level.isDay();
            case "nighttime" -> level.isNight();
            // Works on day time taken modulo one day, with the bounds swapped if reversed; see
            // timeInRange. The default 0 to 12000 covers the first half of each day.
            case "time_of_day_in_range" -> timeInRange(level.getDayTime() % Level.TICKS_PER_DAY, CompareOps.num(params, "value", 0), CompareOps.num(params, "value2", 12000));
            case "weather_clear_rain_thunder" -> weatherMatches(level, CompareOps.enumId(params));
            // The phase number is read from the "enum" param, falling back to "value" and then to
            // 0.
            case "moon_phase_equals" -> level.getMoonPhase() == CompareOps.numInt(params, "enum", CompareOps.numInt(params, "value", 0));
            // The chance value is a percentage, so the default 50 passes about half the samples. A
            // new random draw is made on every sample.
            case "random_chance" -> level.random.nextFloat() * 100 < CompareOps.num(params, "value", 50);
            case "every_x_ticks" -> {
                // The floor of 1 avoids a modulo by zero. With 20 the sub is true when game time
                // is 0, 20, 40 and so on, not counted from placement.
                int every = Math.max(1, CompareOps.numInt(params, "value", 20));
                yield (now % every) == 0;
            }
            // The day number is day time divided by ticks per day, cast to int, so day time 50000
            // is day 2.
            case "on_specific_game_day" -> (int) (level.getDayTime() / Level.TICKS_PER_DAY) == CompareOps.numInt(params, "value", 0);
            case "signal_at_this_face" -> sideHasSignal(level, pos, placed.getFace());
            case "signal_at_bound_location" -> {
                // Each bound sub reads the position under the "bound" field; see readBound for the
                // fallbacks. A null position makes the sub false.
                BlockPos bp = readBound(def, params, "bound");
                yield bp != null && level.getBestNeighborSignal(bp) > 0;
            }
            case "bound_location_loaded" -> {
                BlockPos bp = readBound(def, params, "bound");
                yield bp != null && level.isLoaded(bp);
            }
            case "bound_location_specific_block" -> {
                BlockPos bp = readBound(def, params, "bound");
                yield bp != null && blockStateMatches(level.getBlockState(bp), CompareOps.str(params, "value", ""));
            }
            case "bound_location_power_equals_below_above" -> {
                BlockPos bp = readBound(def, params, "bound");
                yield bp != null && CompareOps.compare(CompareOps.op(params), level.getBestNeighborSignal(bp), CompareOps.num(params, "value", 0));
            }
            default -> false;
        };
        return ok ? Sample.yes(null, "redstone:" + sub) : Sample.no();
    }

    // ---------- THIS_BLOCK / TOUCHING_BLOCK ----------

    private static Sample evalBlock(ServerLevel level, WorldPlacedAura placed, AuraDefinition def,
                                    Map<String, String> params, String sub, boolean touching) {
        // TOUCHING_BLOCK reads the block one step out from the face, and THIS_BLOCK reads the
        // block the face is on.
        BlockPos pos = touching ? placed.getPos().relative(placed.getFace()) : placed.getPos();
        BlockState state = level.getBlockState(pos);
        // Block events are looked up on the face key; TOUCHING_BLOCK reads those recorded for the
        // touching block, under names starting with "touching_".
        FaceState st = state(placed.faceKey());
        String eventPrefix = touching ? "touching_" : "";
        boolean ok = switch (sub) {
            case "exists" -> true;
            case "is_specific_block" -> blockStateMatches(state, CompareOps.str(params, "value", ""));
            case "is_in_block_tag" -> blockInTag(state, CompareOps.str(params, "value", ""));
            case "from_specific_mod" -> {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                yield id != null && id.getNamespace().equalsIgnoreCase(CompareOps.str(params, "value", ""));
            }
            case "has_specific_block_state" -> hasBlockProperty(state, CompareOps.str(params, "value", ""), CompareOps.str(params, "value2", ""));
            case "is_air" -> state.isAir();
            case "is_replaceable" -> state.canBeReplaced();
            // Solid render, full collision cube and occlusion are separate checks, so glass, for
            // example, can match some of them without the others.
            case "is_solid" -> state.isSolidRender(level, pos);
            case "is_full_cube" -> Block.isShapeFullBlock(state.getCollisionShape(level, pos));
            case "can_be_occluded" -> state.canOcclude();
            case "has_block_entity" -> state.hasBlockEntity();
            case "is_waterlogged" -> state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED);
            // Either the neighbor-signal check or a best neighbor signal above zero is enough for
            // the block to count as powered.
            case "is_powered" -> level.hasNeighborSignal(pos) || level.getBestNeighborSignal(pos) > 0;
            case "direct_signal_equals_below_above" -> CompareOps.compare(CompareOps.op(params), level.getDirectSignalTo(pos), CompareOps.num(params, "value", 0));
            case "weak_power_equals_below_above" -> CompareOps.compare(CompareOps.op(params), level.getBestNeighborSignal(pos), CompareOps.num(params, "value", 0));
            case "comparator_override_equals_below_above" -> {
                // Blocks without an analog output read as 0, so "equals 0" passes for any plain
                // block. The fill sub below uses the same reading.
                int sig = state.hasAnalogOutputSignal() ? state.getAnalogOutputSignal(level, pos) : 0;
                yield CompareOps.compare(CompareOps.op(params), sig, CompareOps.num(params, "value", 0));
            }
            // Only the presence of the key is checked. Events waiting with -1 or stamped with this
            // tick both count; see evaluateAll for when they are dropped.
            case "just_placed" -> st.blockEvents.containsKey(eventPrefix + "just_placed");
            case "just_broken" -> st.blockEvents.containsKey(eventPrefix + "just_broken");
            case "just_updated" -> st.blockEvents.containsKey(eventPrefix + "just_updated");
            case "neighbor_changed" -> st.blockEvents.containsKey(eventPrefix + "neighbor_changed");
            // Every container test returns false or 0 when there is no Container block entity at
            // the position.
            case "is_empty" -> containerEmpty(level, pos);
            case "is_full" -> containerFull(level, pos);
            case "contains_specific_item" -> containerCount(level, pos, CompareOps.str(params, "value", "")) > 0;
            case "contains_at_least" -> containerCount(level, pos, CompareOps.str(params, "value", "")) >= CompareOps.numInt(params, "value2", 1);
            case "slot_count_used_below_above" -> CompareOps.compare(CompareOps.op(params), containerUsedSlots(level, pos), CompareOps.num(params, "value", 0));
            case "comparator_fill_equals_below_above" -> {
                int sig = state.hasAnalogOutputSignal() ? state.getAnalogOutputSignal(level, pos) : 0;
                yield CompareOps.compare(CompareOps.op(params), sig, CompareOps.num(params, "value", 0));
            }
            case "bee_count_below_above" -> {
                BlockEntity be = level.getBlockEntity(pos);
                // A block that is not a beehive reads as zero bees, so "equals 0" passes for any
                // other block.
                int bees = be instanceof BeehiveBlockEntity hive ? hive.getOccupantCount() : 0;
                yield CompareOps.compare(CompareOps.op(params), bees, CompareOps.num(params, "value", 0));
            }
            case "jukebox_playing" -> {
                BlockEntity be = level.getBlockEntity(pos);
                yield be instanceof JukeboxBlockEntity j && j.getSongPlayer().isPlaying();
            }
            case "lectern_page_equals_below_above" -> {
                BlockEntity be = level.getBlockEntity(pos);
                // A missing lectern gives page -1, which fails before any comparison, so "below"
                // cannot pass for a non-lectern.
                int page = be instanceof LecternBlockEntity lectern ? lectern.getPage() : -1;
                yield page >= 0 && CompareOps.compare(CompareOps.op(params), page, CompareOps.num(params, "value", 0));
            }
            case "specific_biome" -> biomeMatches(level, pos, CompareOps.str(params, "value", ""));
            case "specific_dimension" -> dimensionMatches(level, CompareOps.str(params, "value", ""));
            case "below_above_y" -> CompareOps.compare(CompareOps.op(params), pos.getY(), CompareOps.num(params, "value", 64));
            case "light_level_below_above" -> CompareOps.compare(CompareOps.op(params), level.getMaxLocalRawBrightness(pos), CompareOps.num(params, "value", 7));
            // Tests rain at the block above, since the block's own space is usually solid.
            case "in_rain" -> level.isRainingAt(pos.above());
            default -> false;
        };
        // Block samples carry no entity or item, so they never supply context to evaluateAll.
        return ok ? Sample.yes(null, (touching ? "touching_block:" : "this_block:") + sub) : Sample.no();
    }

    // =====================================================================
    //  Search / predicate helpers
    // =====================================================================

    private static ServerPlayer findBestPlayer(ServerLevel level, WorldPlacedAura placed, Limits limits,
                                               Map<String, String> params, String sub) {
        // The nearest player to the zone center wins. A player exactly as far as the current best
        // does not replace it, so ties go to the one listed first.
        Vec3 center = TriggerZone.center(placed, limits);
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            // Players whose level dimension differs from this level's are skipped before the zone
            // test.
            if (!player.level().dimension().equals(level.dimension())) continue;
            if (!TriggerZone.contains(placed, limits, player.position())) continue;
            double d = player.distanceToSqr(center);
            if (d < bestDist) { bestDist = d; best = player; }
        }
        return best;
    }

    private static Entity findBestNonPlayer(ServerLevel level, WorldPlacedAura placed, Limits limits,
                                            Map<String, String> params, String sub) {
        Vec3 center = TriggerZone.center(placed, limits);
        AABB box = TriggerZone.searchBox(placed, limits);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        // The bounding-box query narrows the candidates before the finer TriggerZone.contains
        // test. Entities outside the search box are never seen, even if contains would accept
        // them.
        for (Entity e : level.getEntities((Entity) null, box,
                ent -> !(ent instanceof ServerPlayer) && !(ent instanceof ItemEntity) && ent.isAlive())) {
            if (!TriggerZone.contains(placed, limits, e.position())) continue;
            double d = e.distanceToSqr(center);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    private static ItemEntity findBestItem(ServerLevel level, WorldPlacedAura placed, Limits limits) {
        Vec3 center = TriggerZone.center(placed, limits);
        AABB box = TriggerZone.searchBox(placed, limits);
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Only item entities are queried here; players and mobs are handled by the other finders.
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, box)) {
            if (!TriggerZone.contains(placed, limits, e.position())) continue;
            double d = e.distanceToSqr(center);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        return best;
    }

    private static boolean edgeTouch(FaceState st, String key, boolean now, boolean wantStart) {
        // A missing entry reads as false, so a brand-new key has a previous value of false.
        // Example samples false, true, true, false: started fires on the second, stopped on the
        // fourth.
        boolean prev = Boolean.TRUE.equals(st.prevBool.get(key));
        // Stored on every call, so the next call compares against this sample. A false sample
        // removes the key, which reads the same, so holders that have moved on leave no entry.
        if (now) st.prevBool.put(key, true); else st.prevBool.remove(key);
        // Starts and stops are mutually exclusive on a given sample, because one needs now true
        // and the other needs now false.
        if (wantStart) return now && !prev;
        return !now && prev;
    }

    private static boolean heldFor(FaceState st, String key, boolean now, int ticks) {
        // Any sample without the condition resets the count to 0 by removing the key.
        if (!now) { st.counters.remove(key); return false; }
        // Counts consecutive true samples. With ticks 0 or below the floor of 1 makes the first
        // true sample pass.
        int c = st.counters.getOrDefault(key, 0) + 1;
        st.counters.put(key, c);
        return c >= Math.max(1, ticks);
    }

    private static boolean flagMatches(FaceState st, String kind, Entity actor) {
        InteractionFlag f = st.interactions.get(kind);
        if (f == null) return false;
        // A null actor on either side matches anything. Otherwise the UUIDs must agree, so a
        // different entity of the same type does not match.
        return actor == null || f.actor == null || f.actor.getUUID().equals(actor.getUUID());
    }

    private static double horizontalSpeed(Entity e) {
        return e.getDeltaMovement().horizontalDistance();
    }

    // ---------- matching helpers ----------

    private static boolean matchesPlayerId(ServerPlayer p, String value) {
        // Blank or null values never match. The name is tried first without case, then the value
        // is parsed as a UUID; a value that is neither gives false.
        if (value == null || value.isBlank()) return false;
        if (p.getGameProfile().getName().equalsIgnoreCase(value)) return true;
        try { return p.getUUID().equals(java.util.UUID.fromString(value.trim())); }
        catch (IllegalArgumentException ex) { return false; }
    }

    private static boolean teamMatches(net.minecraft.world.scores.Team team, String value) {
        return team != null && team.getName().equalsIgnoreCase(value);
    }

    private static boolean entityTypeMatches(Entity e, String value) {
        if (e == null || value == null || value.isBlank()) return false;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        if (id == null) return false;
        // A trailing colon asks for a namespace match: "minecraft:" matches every vanilla entity
        // type.
        if (value.endsWith(":")) return id.getNamespace().equalsIgnoreCase(value.substring(0, value.length() - 1));
        // An unqualified value matches the path in any namespace or the vanilla id. "zombie"
        // therefore matches "minecraft:zombie" and a zombie type in any other namespace.
        if (!value.contains(":")) return id.getPath().equalsIgnoreCase(value) || id.toString().equalsIgnoreCase("minecraft:" + value);
        return id.toString().equalsIgnoreCase(value);
    }

    private static boolean entityIsType(Entity e, String type) {
        if (type == null) return false;
        return switch (type) {
            case "living" -> e instanceof LivingEntity;
            case "mob" -> e instanceof Mob;
            case "animal" -> e instanceof Animal;
            // Also accepts anything implementing Enemy, which covers hostile mobs that are not
            // Monster subclasses.
            case "monster" -> e instanceof Monster || e instanceof Enemy;
            case "boss" -> e instanceof EnderDragon || e instanceof WitherBoss;
            case "villager_trader" -> e instanceof Villager || e instanceof WanderingTrader;
            case "golem" -> e instanceof IronGolem || e instanceof SnowGolem;
            case "armor_stand" -> e instanceof ArmorStand;
            case "projectile" -> e instanceof Projectile;
            case "vehicle" -> e instanceof Boat || e instanceof AbstractMinecart;
            case "baby" -> e instanceof LivingEntity le && le.isBaby();
            case "adult" -> e instanceof LivingEntity le && !le.isBaby();
            // Any ownable entity with an owner UUID counts, whether or not that owner is online.
            case "tamed" -> e instanceof OwnableEntity own && own.getOwnerUUID() != null;
            default -> false;
        };
    }

    private static boolean isOwnedBy(Entity e, java.util.UUID owner) {
        if (owner == null) return false;
        // Only ownable entities can match; every other entity is treated as not owned.
        if (e instanceof OwnableEntity own) return owner.equals(own.getOwnerUUID());
        return false;
    }

    private static boolean variantMatches(Entity e, String value) {
        // A blank value accepts every entity, unlike most other matchers here, which reject blank
        // input.
        if (value == null || value.isBlank()) return true;
        if (e instanceof net.minecraft.world.entity.npc.Villager v) {
            // A villager may match by profession name or by the text form of its villager type,
            // both without case.
            return v.getVillagerData().getProfession().name().equalsIgnoreCase(value)
                    || v.getVillagerData().getType().toString().equalsIgnoreCase(value);
        }
        if (e instanceof Cat cat) {
            // Cats compare the full registry id of their variant, so the value must include the
            // namespace.
            return net.minecraft.core.registries.BuiltInRegistries.CAT_VARIANT.getKey(cat.getVariant().value()).toString().equalsIgnoreCase(value);
        }
        return entityTypeMatches(e, value);
    }

    private static boolean isSitting(Entity e) {
        // Only wolves and cats are checked, and only for the ordered-to-sit state.
        if (e instanceof Wolf w) return w.isOrderedToSit();
        if (e instanceof Cat c) return c.isOrderedToSit();
        return false;
    }

    private static boolean ageCompare(Entity e, String op, double value) {
        // The checks run from the most specific class to the least: Animal first, then Mob, then
        // any entity's tick count.
        if (e instanceof Animal a) return CompareOps.compare(op, a.getAge(), value);
        if (e instanceof Mob m) return CompareOps.compare(op, m.tickCount, value);
        return CompareOps.compare(op, e.tickCount, value);
    }

    private static boolean sizeCompare(Entity e, String op, double value) {
        // Entities of other types never match, whatever the operator.
        if (e instanceof net.minecraft.world.entity.monster.Slime s) return CompareOps.compare(op, s.getSize(), value);
        if (e instanceof net.minecraft.world.entity.monster.MagmaCube m) return CompareOps.compare(op, m.getSize(), value);
        return false;
    }

    private static boolean isFoodOrDrink(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Food is anything with a FOOD component. Potion items are added because they are used by
        // drinking.
        return stack.get(DataComponents.FOOD) != null || stack.getItem() instanceof net.minecraft.world.item.PotionItem;
    }

    private static boolean movingInDirection(Entity e, String dir) {
        Vec3 m = e.getDeltaMovement();
        // Motion with squared length under 1.0E-4, a speed below 0.01, counts as no movement in
        // any direction.
        if (m.lengthSqr() < 1.0E-4) return false;
        return switch (dir == null ? "" : dir) {
            // A compass direction needs more than 0.02 along its axis, and that axis must be at
            // least as large as the other horizontal one. Motion of (0.05, 0, -0.03) counts as
            // east, not north.
            case "north" -> m.z < -0.02 && Math.abs(m.z) >= Math.abs(m.x);
            case "south" -> m.z > 0.02 && Math.abs(m.z) >= Math.abs(m.x);
            case "east"  -> m.x > 0.02 && Math.abs(m.x) >= Math.abs(m.z);
            case "west"  -> m.x < -0.02 && Math.abs(m.x) >= Math.abs(m.z);
            case "up"    -> m.y > 0.02;
            case "down"  -> m.y < -0.02;
            // Forward and backward compare the motion against the look vector. A dot above 0.5 is
            // within 60 degrees of the look direction, and below -0.5 within 60 degrees of the
            // opposite direction.
            case "forward" -> {
                Vec3 look = e.getLookAngle();
                yield m.normalize().dot(look) > 0.5;
            }
            case "backward" -> {
                Vec3 look = e.getLookAngle();
                yield m.normalize().dot(look) < -0.5;
            }
            default -> false;
        };
    }

    private static boolean facingMatches(Entity e, String dir) {
        if (dir == null) return false;
        // Pitch beyond 60 degrees decides up or down, with negative pitch meaning up. Every other
        // case falls through to the horizontal yaw direction.
        if ("up".equals(dir)) return e.getXRot() < -60;
        if ("down".equals(dir)) return e.getXRot() > 60;
        // The horizontal direction nearest the yaw is compared by its serialized name, such as
        // "north".
        Direction facing = Direction.fromYRot(e.getYRot());
        return facing.getSerializedName().equalsIgnoreCase(dir);
    }

    private static boolean lookingAtFace(Entity e, WorldPlacedAura placed, boolean toward) {
        // Non-living entities have no eye position, so the middle of their bounding-box height
        // stands in for it.
        Vec3 eye = e instanceof LivingEntity le ? le.getEyePosition() : e.position().add(0, e.getBbHeight() * 0.5, 0);
        Vec3 look = e.getLookAngle().normalize();
        Vec3 to = faceCenter(placed).subtract(eye).normalize();
        double dot = look.dot(to);
        // A dot above 0.7 is within about 46 degrees of the face center. Below 0.2 is more than
        // about 78 degrees away, and angles in between match neither test.
        return toward ? dot > 0.7 : dot < 0.2;
    }

    private static boolean yawInRange(float yaw, double min, double max) {
        // wrapDegrees maps the yaw into the -180 to 180 range, and reversed bounds are swapped. A
        // range therefore cannot wrap across 180, so 170 to -170 becomes -170 to 170.
        float y = Mth.wrapDegrees(yaw);
        double a = Math.min(min, max), b = Math.max(min, max);
        return y >= a && y <= b;
    }

    private static boolean standingOn(Entity e, BlockPos pos) {
        BlockPos below = e.blockPosition().below();
        // closerThan is strict and uses block-position distance. The four side neighbors, at
        // distance 1, pass, while diagonals at about 1.41 fail.
        return below.equals(pos) || (e.onGround() && below.closerThan(pos, 1.1));
    }

    private static boolean biomeMatches(ServerLevel level, BlockPos pos, String value) {
        if (value == null || value.isBlank()) return false;
        Holder<Biome> biome = level.getBiome(pos);
        // The biome id comes from the level's biome registry, so data-driven biomes resolve too. A
        // biome with no key fails.
        ResourceLocation id = level.registryAccess().registryOrThrow(Registries.BIOME).getKey(biome.value());
        if (id == null) return false;
        // "plains" matches a plains path in any namespace and "minecraft:plains". A qualified
        // value needs the full id, compared without case.
        if (!value.contains(":")) return id.getPath().equalsIgnoreCase(value) || id.toString().equalsIgnoreCase("minecraft:" + value);
        return id.toString().equalsIgnoreCase(value);
    }

    private static boolean dimensionMatches(ServerLevel level, String value) {
        if (value == null || value.isBlank()) return false;
        String id = level.dimension().location().toString();
        // Without a colon only the path is compared, so "overworld" matches an overworld path in
        // any namespace.
        if (!value.contains(":")) return level.dimension().location().getPath().equalsIgnoreCase(value);
        return id.equalsIgnoreCase(value);
    }

    private static net.minecraft.world.entity.EquipmentSlot slotFromEnum(String id) {
        return switch (id == null ? "" : id) {
            case "head" -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case "chest" -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case "legs" -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case "feet" -> net.minecraft.world.entity.EquipmentSlot.FEET;
            // An unknown or null enum falls back to the chest slot rather than failing.
            default -> net.minecraft.world.entity.EquipmentSlot.CHEST;
        };
    }

    private static boolean wearingItem(LivingEntity e, String itemId, String slotEnum) {
        // A blank, null or "any" slot checks the four armor slots in turn. The hands are never
        // scanned.
        if (slotEnum == null || slotEnum.isBlank() || "any".equals(slotEnum)) {
            for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                    net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                    net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
                if (itemStackMatches(e.getItemBySlot(slot), itemId)) return true;
            }
            return false;
        }
        return itemStackMatches(e.getItemBySlot(slotFromEnum(slotEnum)), itemId);
    }

    private static boolean wearingFullSet(LivingEntity e, String materialHint) {
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
            ItemStack s = e.getItemBySlot(slot);
            // All four slots must hold armor items. The hint is lowercased and must appear in each
            // item's path, so "iron" matches "iron_helmet" and "iron_boots".
            if (s.isEmpty() || !(s.getItem() instanceof net.minecraft.world.item.ArmorItem)) return false;
            if (materialHint != null && !materialHint.isBlank()) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
                if (id == null || !id.getPath().contains(materialHint.toLowerCase(java.util.Locale.ROOT))) return false;
            }
        }
        return true;
    }

    private static int inventoryCount(ServerPlayer p, String itemId) {
        int c = 0;
        // Loops over the inventory's full container size, which can include slots beyond the main
        // item list that hasEmptySlot scans.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (itemStackMatches(s, itemId)) c += s.getCount();
        }
        return c;
    }

    private static boolean hasEmptySlot(ServerPlayer p) {
        // Only the main item list is scanned, so a free armor or offhand slot does not count.
        for (int i = 0; i < p.getInventory().items.size(); i++) {
            if (p.getInventory().items.get(i).isEmpty()) return true;
        }
        return false;
    }

    private static boolean hotbarContains(ServerPlayer p, String itemId) {
        // Indexes 0 through 8 are taken as the hotbar.
        for (int i = 0; i < 9; i++) {
            if (itemStackMatches(p.getInventory().getItem(i), itemId)) return true;
        }
        return false;
    }

    private static ItemStack heldOrArmor(ServerPlayer p, Map<String, String> params) {
        String slot = CompareOps.enumId(params);
        // Only the four armor names select an armor slot. Any other or missing enum reads the main
        // hand.
        if (slot != null && (slot.equals("head") || slot.equals("chest") || slot.equals("legs") || slot.equals("feet"))) {
            return p.getItemBySlot(slotFromEnum(slot));
        }
        return p.getMainHandItem();
    }

    private static boolean durabilityCompare(ItemStack stack, String op, double value, boolean percent) {
        if (stack == null || stack.isEmpty() || !stack.isDamageableItem()) return false;
        int max = stack.getMaxDamage();
        // left is the uses remaining. With a maximum of 250 and damage 200, left is 50 and the
        // percent is 20.
        int left = max - stack.getDamageValue();
        double actual = percent ? (max <= 0 ? 0 : (left * 100.0 / max)) : left;
        return CompareOps.compare(op, actual, value);
    }

    private static boolean itemStackMatches(ItemStack stack, String id) {
        if (stack == null || stack.isEmpty() || id == null || id.isBlank()) return false;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key == null) return false;
        // Unqualified ids match the path in any namespace or the vanilla id, without case. A stack
        // that is null or empty never matches.
        if (!id.contains(":")) return key.getPath().equalsIgnoreCase(id) || key.toString().equalsIgnoreCase("minecraft:" + id);
        return key.toString().equalsIgnoreCase(id);
    }

    private static boolean blockStateMatches(BlockState state, String id) {
        if (state == null || id == null || id.isBlank()) return false;
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (key == null) return false;
        if (!id.contains(":")) return key.getPath().equalsIgnoreCase(id) || key.toString().equalsIgnoreCase("minecraft:" + id);
        return key.toString().equalsIgnoreCase(id);
    }

    private static boolean itemInTag(ItemStack stack, String tag) {
        if (stack.isEmpty() || tag == null || tag.isBlank()) return false;
        // Unqualified tags get the vanilla namespace. tryParse returns null for text that is not a
        // valid id, and the check then fails.
        ResourceLocation rl = ResourceLocation.tryParse(tag.contains(":") ? tag : "minecraft:" + tag);
        if (rl == null) return false;
        return stack.is(net.minecraft.tags.TagKey.create(Registries.ITEM, rl));
    }

    private static boolean blockInTag(BlockState state, String tag) {
        if (tag == null || tag.isBlank()) return false;
        ResourceLocation rl = ResourceLocation.tryParse(tag.contains(":") ? tag : "minecraft:" + tag);
        if (rl == null) return false;
        return state.is(net.minecraft.tags.TagKey.create(Registries.BLOCK, rl));
    }

    private static boolean itemIsType(ItemStack stack, String type) {
        if (stack.isEmpty() || type == null) return false;
        var item = stack.getItem();
        return switch (type) {
            case "block_item" -> item instanceof net.minecraft.world.item.BlockItem;
            case "tool" -> item instanceof net.minecraft.world.item.TieredItem || item instanceof net.minecraft.world.item.AxeItem;
            case "weapon" -> item instanceof net.minecraft.world.item.SwordItem || item instanceof net.minecraft.world.item.BowItem
                    || item instanceof net.minecraft.world.item.CrossbowItem || item instanceof net.minecraft.world.item.AxeItem;
            case "armor" -> item instanceof net.minecraft.world.item.ArmorItem;
            case "food" -> stack.get(DataComponents.FOOD) != null;
            case "potion" -> item instanceof net.minecraft.world.item.PotionItem
                    || item == net.minecraft.world.item.Items.POTION
                    || item == net.minecraft.world.item.Items.SPLASH_POTION
                    || item == net.minecraft.world.item.Items.LINGERING_POTION;
            // Looks only at the ENCHANTMENTS component. Stored enchantments on a book are a
            // separate component and do not count.
            case "enchanted" -> !stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
            case "has_glint" -> stack.hasFoil();
            case "stackable" -> stack.getMaxStackSize() > 1;
            case "damageable" -> stack.isDamageableItem();
            default -> false;
        };
    }

    private static boolean hasEnchant(ItemStack stack, String enchantId) {
        return enchantLevel(stack, enchantId) > 0;
    }

    private static int enchantLevel(ItemStack stack, String enchantId) {
        if (stack.isEmpty() || enchantId == null || enchantId.isBlank()) return 0;
        ItemEnchantments enchants = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // Unqualified names get the vanilla namespace before the lookup.
        ResourceLocation want = ResourceLocation.tryParse(enchantId.contains(":") ? enchantId : "minecraft:" + enchantId);
        if (want == null) return 0;
        int best = 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchants.entrySet()) {
            // Holders without a registry key map to null and are skipped. The highest matching
            // level is returned, and 0 means absent.
            ResourceLocation id = entry.getKey().unwrapKey().map(k -> k.location()).orElse(null);
            if (id != null && id.equals(want)) best = Math.max(best, entry.getIntValue());
        }
        return best;
    }

    private static boolean itemNbtEquals(ItemStack stack, String path, String expected) {
        // "custom_name", in any case, or "Name" exactly reads the display name, compared with
        // case.
        if ("custom_name".equalsIgnoreCase(path) || "Name".equals(path)) {
            Component name = stack.get(DataComponents.CUSTOM_NAME);
            return name != null && name.getString().equals(expected);
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) return false;
        net.minecraft.nbt.CompoundTag tag = custom.copyTag();
        // A blank path is a substring search over the whole custom-data tag's text. A null
        // expected becomes "", which any text contains.
        if (path == null || path.isBlank()) return tag.toString().contains(expected == null ? "" : expected);
        if (!tag.contains(path)) return false;
        // Only top-level keys can be reached. The tag's text form is compared, so expected must be
        // written the way the tag prints.
        return String.valueOf(tag.get(path)).equals(expected);
    }

    private static boolean nbtEquals(Entity e, String path, String expected) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The whole entity is saved into a fresh tag on every sample, even when the path turns out
        // blank.
        e.saveWithoutId(tag);
        if (path == null || path.isBlank()) return false;
        // As for items, only top-level keys are looked up, and the printed tag text must equal
        // expected.
        if (!tag.contains(path)) return false;
        return String.valueOf(tag.get(path)).equals(expected);
    }

    private static boolean nbtExists(Entity e, String path) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        e.saveWithoutId(tag);
        return path != null && !path.isBlank() && tag.contains(path);
    }

    private static boolean scoreCompare(ServerLevel level, String name, String objective, String op, double value) {
        net.minecraft.world.scores.Scoreboard board = level.getScoreboard();
        // The objective is looked up by the exact name from the params.
        net.minecraft.world.scores.Objective obj = board.getObjective(objective);
        if (obj == null) return false;
        // A missing objective fails. A holder with no score in it reads as 0; the score is only
        // read, so sampling never adds an entry to the scoreboard.
        net.minecraft.world.scores.ReadOnlyScoreInfo info = board.getPlayerScoreInfo(net.minecraft.world.scores.ScoreHolder.forNameOnly(name), obj);
        return CompareOps.compare(op, info == null ? 0 : info.value(), value);
    }

    private static boolean hasAdvancement(ServerPlayer player, String id) {
        if (id == null || id.isBlank()) return false;
        // The advancement must exist on the server. Unknown ids and text that does not parse both
        // give false.
        ResourceLocation rl = ResourceLocation.tryParse(id.contains(":") ? id : "minecraft:" + id);
        if (rl == null) return false;
        AdvancementHolder holder = player.server.getAdvancements().get(rl);
        if (holder == null) return false;
        // Only a finished advancement passes; partial progress does not.
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        return progress.isDone();
    }

    private static int playersNear(ServerLevel level, Vec3 pos, double radius, ServerPlayer exclude) {
        int c = 0;
        double r2 = radius * radius;
        for (ServerPlayer p : level.players()) {
            // The excluded player is skipped by UUID. Every other player in the level is tested
            // with an inclusive squared-distance check.
            if (exclude != null && p.getUUID().equals(exclude.getUUID())) continue;
            if (p.distanceToSqr(pos) <= r2) c++;
        }
        return c;
    }

    private static int mobsNear(ServerLevel level, Vec3 pos, double radius, Entity exclude) {
        // The cube query is narrowed by a sphere test. With radius 8 the box spans 16 blocks each
        // way, and a mob in a box corner about 13.9 away is dropped.
        AABB box = new AABB(pos, pos).inflate(radius);
        int c = 0;
        for (Mob m : level.getEntitiesOfClass(Mob.class, box)) {
            if (exclude != null && m.getUUID().equals(exclude.getUUID())) continue;
            // Entities that are not mobs, such as armor stands and item entities, are never
            // counted.
            if (m.distanceToSqr(pos) <= radius * radius) c++;
        }
        return c;
    }

    private static boolean specificPlayerWithin(ServerLevel level, Vec3 pos, double radius, String id) {
        double r2 = radius * radius;
        for (ServerPlayer p : level.players()) {
            // Stops at the first player in range whose name or UUID matches the id.
            if (p.distanceToSqr(pos) <= r2 && matchesPlayerId(p, id)) return true;
        }
        return false;
    }

    private static boolean specificMobWithin(ServerLevel level, Vec3 pos, double radius, String type, Entity exclude) {
        AABB box = new AABB(pos, pos).inflate(radius);
        for (Mob m : level.getEntitiesOfClass(Mob.class, box)) {
            if (exclude != null && m.getUUID().equals(exclude.getUUID())) continue;
            // Skips the excluding entity by UUID, then needs both the sphere distance and a type
            // match; see entityTypeMatches for the id forms.
            if (m.distanceToSqr(pos) <= radius * radius && entityTypeMatches(m, type)) return true;
        }
        return false;
    }

    private static boolean hasChestSaddleOrArmor(Entity e, String value) {
        // Only horses and their relatives are considered. Every other entity fails.
        if (e instanceof net.minecraft.world.entity.animal.horse.AbstractHorse horse) {
            // "saddle" or "minecraft:saddle", in any case, checks the saddle alone. Any other value
            // accepts either a saddle or body armour.
            if ("saddle".equalsIgnoreCase(value.replaceFirst("(?i)^minecraft:", ""))) return horse.isSaddled();
            // otherwise: saddled or wearing body armor
            return horse.isSaddled() || !horse.getBodyArmorItem().isEmpty();
        }
        return false;
    }

    private static boolean sideHasSignal(ServerLevel level, BlockPos pos, Direction side) {
        if (side == null) return false;
        // Reads the signal of the block on the given side, passing that side as the direction.
        return level.getSignal(pos.relative(side), side) > 0;
    }

    private static Direction directionFrom(String id) {
        Direction d = Direction.byName(id);
        // An unknown or null name becomes NORTH, so a mistyped side still tests a real neighbor.
        return d == null ? Direction.NORTH : d;
    }

    private static boolean poweredNeighborIs(ServerLevel level, BlockPos pos, String id, boolean tag) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // A neighbor counts when either its signal or its direct signal toward this block is
            // above zero. The first powered neighbor whose block or tag matches ends the search.
            if (level.getSignal(n, d) > 0 || level.getDirectSignal(n, d) > 0) {
                BlockState st = level.getBlockState(n);
                if (tag ? blockInTag(st, id) : blockStateMatches(st, id)) return true;
            }
        }
        return false;
    }

    private static boolean sourceIs(ServerLevel level, BlockPos pos, String enumId, String other) {
        // "other" takes the free value instead of a named kind. A lever, button, pressure plate or
        // torch matches by a substring of the block path; the remaining kinds match exact vanilla
        // blocks. Any value, named or not, also gets a plain block-id match on each powered
        // neighbor.
        String want = "other".equals(enumId) ? other : enumId;
        if (want == null || want.isBlank()) return false;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (level.getSignal(n, d) > 0) {
                Block b = level.getBlockState(n).getBlock();
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(b);
                String path = id == null ? "" : id.getPath();
                if (want.equals("lever") && path.contains("lever")) return true;
                if (want.equals("button") && path.contains("button")) return true;
                if (want.equals("pressure_plate") && path.contains("pressure_plate")) return true;
                if (want.equals("redstone_block") && b == net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK) return true;
                if (want.equals("redstone_torch") && path.contains("redstone_torch")) return true;
                if (want.equals("repeater") && b == net.minecraft.world.level.block.Blocks.REPEATER) return true;
                if (want.equals("comparator") && b == net.minecraft.world.level.block.Blocks.COMPARATOR) return true;
                if (want.equals("observer") && b == net.minecraft.world.level.block.Blocks.OBSERVER) return true;
                if (want.equals("daylight_detector") && b == net.minecraft.world.level.block.Blocks.DAYLIGHT_DETECTOR) return true;
                if (want.equals("tripwire") && (b == net.minecraft.world.level.block.Blocks.TRIPWIRE
                        || b == net.minecraft.world.level.block.Blocks.TRIPWIRE_HOOK)) return true;
                // otherwise treat as a block id match
                if (blockStateMatches(level.getBlockState(n), want)) return true;
            }
        }
        return false;
    }

    private static boolean sourceFromMod(ServerLevel level, BlockPos pos, String mod) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            // Only neighbors with a signal above zero are inspected. Their block namespace is
            // compared without case.
            if (level.getSignal(n, d) > 0) {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(n).getBlock());
                if (id != null && id.getNamespace().equalsIgnoreCase(mod)) return true;
            }
        }
        return false;
    }

    private static boolean sourceHasState(ServerLevel level, BlockPos pos, String prop, String val) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (level.getSignal(n, d) > 0) {
                // Stops at the first powered neighbor that has the named property with the given
                // value; see hasBlockProperty.
                if (hasBlockProperty(level.getBlockState(n), prop, val)) return true;
            }
        }
        return false;
    }

    private static boolean weatherMatches(ServerLevel level, String id) {
        return switch (id == null ? "" : id) {
            // Clear needs neither rain nor thunder. Rain excludes thunder, while thunder matches
            // without checking the rain flag.
            case "clear" -> !level.isRaining() && !level.isThundering();
            case "rain" -> level.isRaining() && !level.isThundering();
            case "thunder" -> level.isThundering();
            default -> false;
        };
    }

    private static boolean timeInRange(long time, double min, double max) {
        // Reversed bounds are swapped and both ends count. A range that would wrap past midnight
        // cannot be expressed.
        double a = Math.min(min, max), b = Math.max(min, max);
        return time >= a && time <= b;
    }

    /**
     * Read a bound position from the field's axis keys in {@link BoundPosParams}, falling back to
     * the plain {@code bx/by/bz} params, then to the aura's own bound position (the editor's bound
     * pick sets it); null if unset or invalid.
     */
    private static BlockPos readBound(AuraDefinition def, Map<String, String> params, String fieldKey) {
        // The plain bx, by, bz params are read only when the field's own keys are unset. A parse
        // failure there falls through to the final check, which returns the aura's own bound
        // position or null.
        if (!BoundPosParams.isSet(params, fieldKey)) {
            // All three plain params must be present. One missing skips straight to the aura's own
            // bound position.
            String x = params.get("bx");
            String y = params.get("by");
            String z = params.get("bz");
            if (x != null && y != null && z != null) {
                try {
                    return new BlockPos(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
                } catch (NumberFormatException e) {}
            }
            if (!BoundPosParams.isSet(params, fieldKey)) return def.isBoundSet() ? new BlockPos(def.getBoundX(), def.getBoundY(), def.getBoundZ()) : null;
        }
        try {
            // The field's three keys are all required. A missing key or a value that is not an
            // integer throws, and the position becomes null.
            int x = Integer.parseInt(params.get(BoundPosParams.xKey(fieldKey)));
            int y = Integer.parseInt(params.get(BoundPosParams.yKey(fieldKey)));
            int z = Integer.parseInt(params.get(BoundPosParams.zKey(fieldKey)));
            return new BlockPos(x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean hasBlockProperty(BlockState state, String propName, String value) {
        if (propName == null || propName.isBlank()) return false;
        // Property names match without case. The first matching property decides, and its value's
        // text is compared without case, so "lit" with "TRUE" matches a lit block.
        for (Property<?> prop : state.getProperties()) {
            if (prop.getName().equalsIgnoreCase(propName)) {
                return String.valueOf(state.getValue(prop)).equalsIgnoreCase(value);
            }
        }
        return false;
    }

    private static boolean containerEmpty(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof net.minecraft.world.Container c) {
            // An empty or zero-slot container counts as empty. A block without a container is not
            // empty.
            for (int i = 0; i < c.getContainerSize(); i++) if (!c.getItem(i).isEmpty()) return false;
            return true;
        }
        return false;
    }

    private static boolean containerFull(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof net.minecraft.world.Container c) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                // One empty or short stack is enough to fail. A zero-slot container never counts
                // as full.
                if (s.isEmpty() || s.getCount() < s.getMaxStackSize()) return false;
            }
            return c.getContainerSize() > 0;
        }
        return false;
    }

    private static int containerCount(ServerLevel level, BlockPos pos, String itemId) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof net.minecraft.world.Container c) {
            int n = 0;
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                // Stack sizes of matching slots are summed, so two stacks of 32 make 64.
                if (itemStackMatches(s, itemId)) n += s.getCount();
            }
            return n;
        }
        return 0;
    }

    private static int containerUsedSlots(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof net.minecraft.world.Container c) {
            int n = 0;
            // Counts occupied slots, whatever their contents or stack sizes.
            for (int i = 0; i < c.getContainerSize(); i++) if (!c.getItem(i).isEmpty()) n++;
            return n;
        }
        return 0;
    }
}
