/*
 * Registers the aura tool item in the blockauras namespace through a deferred item register.
 */
package com.selnovia.blockauras.registry;

import com.selnovia.blockauras.item.AuraToolItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("blockauras");

    /**
     * stacksTo(1) keeps each aura tool alone in its slot, so it never stacks with another.
     */
    public static final DeferredItem<AuraToolItem> AURA_TOOL =
            ITEMS.register("aura_tool", () -> new AuraToolItem(new Item.Properties().stacksTo(1)));
}
