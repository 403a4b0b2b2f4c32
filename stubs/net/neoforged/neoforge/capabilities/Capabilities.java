// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities: the item handler block capability (vanilla containers answer it, sided ones per face).
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

public final class Capabilities {
    private Capabilities() {}

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class);

        static {
            // Any block entity that is a Container answers here, and a chest gives only its own
            // half. NeoForge registers vanilla types one by one and gives a double chest's joined
            // inventory.
            BLOCK.addProvider((level, pos, state, blockEntity, side) -> {
                if (blockEntity instanceof WorldlyContainer sided && side != null) return new SidedInvWrapper(sided, side);
                return blockEntity instanceof Container container ? new InvWrapper(container) : null;
            });
        }

        private ItemHandler() {}
    }
}
