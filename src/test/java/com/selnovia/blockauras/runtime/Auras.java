package com.selnovia.blockauras.runtime;

import com.selnovia.blockauras.data.*;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Builds auras as the mod does, places them on the UP face of POS and counts the sounds their SOUND effect plays. */
final class Auras {
    static final BlockPos POS = new BlockPos(0, 64, 0);

    static TriggerEntry t(TriggerCategory c, String sub, String... kv) {
        Map<String, String> p = new HashMap<>(TriggerParamSchema.forTrigger(c, sub).defaultParams());
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return new TriggerEntry(c, sub, false, p);
    }

    static AuraDefinition aura(FireMode mode, int cooldown, TriggerEntry... ts) {
        AuraDefinition d = AuraDefinition.createAura("A");
        d.setLimits(new Limits(cooldown, mode, 0));
        d.getTriggers().getEntries().addAll(java.util.List.of(ts));
        d.getEffects().getEntries().add(new EffectEntry(EffectType.SOUND));
        return d;
    }

    static WorldPlacedAura place(ModLoader l, AuraDefinition d) {
        WorldPlacedAura w = WorldPlacedAura.fromDefinition(POS, Direction.UP, d, l.player.getUUID());
        PlacedAuraSavedData.get(l.level).put(w);
        return w;
    }

    static int fired(ModLoader l) {
        return l.level.sounds.size();
    }

    /** One server tick; true when the aura's sound played in it. */
    static boolean fires(ModLoader l) {
        int n = fired(l);
        l.tickServer();
        return fired(l) > n;
    }

    /** Places a fresh RETRIGGER aura with this one trigger and ticks once: whether it held. */
    static boolean holds(ModLoader l, TriggerEntry t) {
        place(l, aura(FireMode.RETRIGGER, 0, t));
        return fires(l);
    }
}
