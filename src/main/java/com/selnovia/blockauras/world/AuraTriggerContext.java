package com.selnovia.blockauras.world;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Runtime context for the entity/stack that caused a leaf aura to fire. */
public final class AuraTriggerContext {
    public static final AuraTriggerContext EMPTY = new AuraTriggerContext(null, "none", ItemStack.EMPTY);

    private final Entity triggerEntity;
    private final String reason;
    private final ItemStack triggerItem;

    public AuraTriggerContext(Entity triggerEntity, String reason) {
        this(triggerEntity, reason, ItemStack.EMPTY);
    }

    public AuraTriggerContext(Entity triggerEntity, String reason, ItemStack triggerItem) {
        this.triggerEntity = triggerEntity;
        this.reason = reason == null ? "" : reason;
        // Because of the copy, triggerItem() never shares an instance with the caller's stack.
        this.triggerItem = triggerItem == null || triggerItem.isEmpty() ? ItemStack.EMPTY : triggerItem.copy();
    }

    public Entity triggerEntity() {
        return triggerEntity;
    }

    public String reason() {
        return reason;
    }

    public ItemStack triggerItem() {
        return triggerItem;
    }
}
