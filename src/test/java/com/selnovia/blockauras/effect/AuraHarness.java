package com.selnovia.blockauras.effect;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the mod; places auras on the top of a stone block at AT whose trigger (by default: the player in the zone has the tag "go") holds. */
abstract class AuraHarness {
    static final BlockPos AT = new BlockPos(0, 64, 0), ABOVE = AT.above(), CHEST = new BlockPos(5, 64, 0);
    ModLoader mc;
    ServerLevel level;
    ServerPlayer player;
    TriggerEntry trigger = new TriggerEntry(TriggerCategory.PLAYER, "has_scoreboard_tag", false, Map.of("value", "go"));

    @BeforeEach
    void start() {
        mc = ModLoader.start();
        level = mc.level;
        player = mc.player;
        level.setBlock(AT, Blocks.STONE.defaultBlockState(), 3);
        player.setPos(0.5, 65, 0.5);
    }

    @AfterEach
    void stop() {
        mc.stop();
    }

    /** An entry with the schema's defaults, then the given key/value pairs. */
    static EffectEntry fx(EffectType type, String... kv) {
        Map<String, String> p = EffectParamSchema.defaultParams(type);
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return new EffectEntry(type, p);
    }

    /** Binds the entry's field to a block position and face, as the bound-position pick does. */
    static EffectEntry bind(EffectEntry e, String field, BlockPos pos, String face) {
        BoundPosParams.set(e.getParams(), field, pos.getX(), pos.getY(), pos.getZ(), face);
        return e;
    }

    WorldPlacedAura place(FireMode mode, EffectEntry... effects) {
        AuraDefinition def = AuraDefinition.createAura("test");
        def.getTriggers().getEntries().add(trigger);
        def.getEffects().getEntries().addAll(java.util.List.of(effects));
        def.getLimits().setFireMode(mode);
        WorldPlacedAura placed = WorldPlacedAura.fromDefinition(AT, Direction.UP, def, player.getUUID());
        PlacedAuraSavedData.get(level).put(placed);
        return placed;
    }

    /** Places a PULSE aura with the effect and lets its trigger hold for one tick. */
    void fire(EffectEntry effect) {
        place(FireMode.PULSE, effect);
        hold(1);
    }

    void hold(int ticks) {
        player.addTag("go");
        mc.tick(ticks);
    }

    void release(int ticks) {
        player.removeTag("go");
        mc.tick(ticks);
    }

    Container chest(ItemStack... stacks) {
        level.setBlock(CHEST, Blocks.CHEST.defaultBlockState(), 3);
        Container c = (Container) level.getBlockEntity(CHEST);
        for (int i = 0; i < stacks.length; i++) c.setItem(i, stacks[i]);
        return c;
    }
}
