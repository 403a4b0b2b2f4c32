/*
 * Checks PLAYER trigger subtypes with the loader's player standing on the aura face at 0.5, 65,
 * 0.5. State subtypes are read with holds right after the player is changed. Interaction subtypes
 * are driven by posting NeoForge events on the game bus, and they stop holding after two ticks.
 * Edge and duration subtypes use placed RETRIGGER auras, where each fires call is one sample whose
 * result depends on the samples before it.
 */
package com.selnovia.blockauras.runtime;

import static com.selnovia.blockauras.runtime.Auras.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import java.util.*;
import net.minecraft.advancements.*;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.*;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.*;

class PlayerTriggerTest {
    ModLoader l;
    ServerPlayer p;

    /**
     * The player starts on the face; tests raise it to leave the face and set it back to return.
     */
    @BeforeEach void start() { l = ModLoader.start(); p = l.player; p.setPos(0.5, 65, 0.5); }
    @AfterEach void stop() { l.stop(); }

    /**
     * Same shape as the other trigger tests: a PLAYER trigger from a subtype plus key and value
     * pairs, checked once.
     */
    boolean h(String sub, String... kv) { return holds(l, t(TriggerCategory.PLAYER, sub, kv)); }

    @Test void identityStatsMovementPositionAndEquipment() {
        assertTrue(h("exists"));
        assertTrue(h("is_specific_player", "value", "Dev"));
        assertFalse(h("is_specific_player", "value", "Alex"));
        // A fresh loader player is in survival mode; switching to creative flips both checks.
        assertTrue(h("survival"));
        p.setGameMode(GameType.CREATIVE);
        assertTrue(h("creative"));
        assertFalse(h("survival"));
        // The default health bound sits between 4 and 20: 4 passes, full health at 20 does not.
        p.setHealth(4);
        assertTrue(h("health_below_above"));
        assertFalse(h("at_full_health"));
        p.setHealth(20);
        assertFalse(h("health_below_above"));
        assertFalse(h("sneaking"));
        p.setShiftKeyDown(true); // as the client's input sets it; the player's tick crouches
        assertTrue(h("sneaking"));
        // Both the ground flag and a downward velocity are set, so the player reads as falling and
        // no longer on the ground.
        p.setOnGround(false);
        p.setDeltaMovement(0, -0.5, 0);
        assertTrue(h("falling"));
        assertFalse(h("on_ground"));
        // With gt and 64 the player's y of 65 passes, while the default parameters fail at that
        // height.
        assertTrue(h("below_above_y", "compare", "gt", "value", "64"));
        assertFalse(h("below_above_y"));
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        assertTrue(h("wearing_specific_armor_piece"));
        // One iron helmet meets the single-piece check but not the full-set check.
        assertFalse(h("wearing_full_armor_set"));
        p.getInventory().add(new ItemStack(Items.STONE, 5));
        // value2 holds the count: five stones meet "at least 5" and fail "at least 6".
        assertTrue(h("inventory_contains_at_least", "value2", "5"));
        assertFalse(h("inventory_contains_at_least", "value2", "6"));
        // Five blocks above the face the player is out of range, so even exists is false.
        p.setPos(0.5, 70, 0.5);
        assertFalse(h("exists"));
    }

    @Test void interactionEventsFlagThisFaceBriefly() {
        place(l, aura(FireMode.PULSE, 0));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // The right click is made with a stick in hand, so the used-item subtype matches
        // minecraft:stick and the left-click flag stays unset.
        l.gameBus.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, POS,
                new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false)));
        assertTrue(h("used_specific_item_on_this_face", "value", "minecraft:stick"));
        assertTrue(h("right_clicked_this_face"));
        assertFalse(h("left_clicked_this_face"));
        l.gameBus.post(new PlayerInteractEvent.LeftClickBlock(p, POS, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START));
        assertTrue(h("left_clicked_this_face"));
        // The snapshot at POS.above() holds stone while the event also carries a dirt state; the
        // match for minecraft:stone succeeds against the snapshot's block.
        l.level.setBlock(POS.above(), Blocks.STONE.defaultBlockState(), 3);
        l.gameBus.post(new BlockEvent.EntityPlaceEvent(BlockSnapshot.create(l.level.dimension(), l.level, POS.above()), Blocks.DIRT.defaultBlockState(), p));
        assertTrue(h("placed_specific_block_against_this_face", "value", "minecraft:stone"));
        l.gameBus.post(new BlockEvent.BreakEvent(l.level, POS, Blocks.DIRT.defaultBlockState(), p));
        assertTrue(h("broke_block_this_face_belongs_to"));
        // Two ticks are enough for the right-click and break flags to lapse.
        l.tick(2);
        assertFalse(h("right_clicked_this_face"));
        assertFalse(h("broke_block_this_face_belongs_to"));
        l.gameBus.post(new PlayerInteractEvent.LeftClickBlock(p, POS, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.STOP));
        assertFalse(h("left_clicked_this_face")); // the finished dig is no click
    }

    @Test void touchEdgesAndForTicksCounters() {
        // started_touching fires on the first sample only; the second sample, with the player
        // unmoved, is false.
        AuraDefinition start = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "started_touching_this_face"));
        start.getLimits().setRadius(3);
        place(l, start);
        assertTrue(fires(l));
        assertFalse(fires(l));
        // The stop aura is placed while the player still touches the face, so it stays quiet until
        // the player rises to 66.5 and then fires once.
        AuraDefinition stop = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "stopped_touching_this_face"));
        stop.getLimits().setRadius(3);
        place(l, stop);
        assertFalse(fires(l));
        p.setPos(0.5, 66.5, 0.5);
        assertTrue(fires(l));
        assertFalse(fires(l));
        p.setPos(0.5, 65, 0.5);
        // With value 3 the counter fails on the first two touching samples and fires from the
        // third sample on, without resetting.
        place(l, aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "touching_this_face_for_ticks", "value", "3")));
        assertFalse(fires(l));
        assertFalse(fires(l));
        assertTrue(fires(l));
        assertTrue(fires(l));
    }

    @Test void scoreboardTagsAdvancementsNbtAndNearby() {
        var obj = l.level.getScoreboard().addObjective("kills", ObjectiveCriteria.DUMMY, Component.literal("k"), ObjectiveCriteria.RenderType.INTEGER);
        // With no score entry for the objective the check fails, and the null score info shows the
        // check did not create one.
        assertFalse(h("scoreboard_value_below_above", "value", "kills"));
        assertNull(l.level.getScoreboard().getPlayerScoreInfo(p, obj));
        // A score of 3 makes the default comparison pass.
        l.level.getScoreboard().getOrCreatePlayerScore(p, obj).set(3);
        assertTrue(h("scoreboard_value_below_above", "value", "kills"));
        assertFalse(h("has_scoreboard_tag", "value", "vip"));
        p.addTag("vip");
        assertTrue(h("has_scoreboard_tag", "value", "vip"));
        ResourceLocation id = ResourceLocation.parse("minecraft:story/mine_stone");
        AdvancementHolder adv = new AdvancementHolder(id, new Advancement(Optional.empty(), AdvancementRequirements.allOf(List.of("get"))));
        // The advancement is put straight into the server's map so award can resolve it; the
        // default-parameter check then turns true once it is awarded.
        l.server.getAdvancements().advancements.put(id, adv);
        assertFalse(h("has_advancement"));
        p.getAdvancements().award(adv, "get");
        assertTrue(h("has_advancement"));
        // value names an NBT key and value2 the expected SNBT value; a player at full health has
        // Health 20.0f.
        assertTrue(h("custom_nbt_equals", "value", "Health", "value2", "20.0f"));
        assertTrue(h("is_alone"));
        // Alex is added at 3, 65, 0, close enough to count as another player nearby and to end
        // is_alone.
        ServerPlayer alex = new ServerPlayer(l.server, l.level, new GameProfile(UUID.randomUUID(), "Alex"));
        alex.setPos(3, 65, 0);
        l.level.addFreshEntity(alex);
        assertTrue(h("another_player_within"));
        assertFalse(h("is_alone"));
        assertFalse(h("a_mob_within"));
        Zombie z = new Zombie(EntityType.ZOMBIE, l.level);
        // The zombie 4 blocks off on z is the first mob near the player, which turns a_mob_within
        // true.
        z.setPos(0, 65, 4);
        l.level.addFreshEntity(z);
        assertTrue(h("a_mob_within"));
    }

    @Test void withinXBlocksReadsItsDistance() {
        // The radius of 10 would reach both heights, so failing at y 73 and firing at y 68 shows
        // the trigger's own distance is the one applied.
        AuraDefinition d = aura(FireMode.RETRIGGER, 0, t(TriggerCategory.PLAYER, "within_x_blocks_of_this_face"));
        d.getLimits().setRadius(10);
        place(l, d);
        p.setPos(0.5, 73, 0.5);
        assertFalse(fires(l));
        p.setPos(0.5, 68, 0.5);
        assertTrue(fires(l));
    }
}
