// Stand-in for Sophisticated Backpacks' BackpackWrapper: the stack keeps its contents UUID in custom data, contents live by UUID.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public class BackpackWrapper implements IBackpackWrapper {
    private static final String CONTENTS_UUID_TAG = "contentsUuid";
    /**
     * The slot limit is fixed here; in the mod, stack upgrades raise it.
     */
    private static final int BASE_SLOT_LIMIT = 64;
    /**
     * Contents live only in this JVM-wide map, so they are not saved with the world, unlike the
     * mod, which keeps them in world saved data by UUID.
     */
    private static final Map<UUID, InventoryHandler> CONTENTS = new ConcurrentHashMap<>();
    private final ItemStack backpack;

    public BackpackWrapper(ItemStack backpack) {
        this.backpack = backpack;
    }

    public static IBackpackWrapper fromStack(ItemStack stack) {
        return new BackpackWrapper(stack);
    }

    @Override
    public ItemStack getBackpack() {
        return backpack;
    }

    @Override
    public Optional<UUID> getContentsUuid() {
        CustomData data = backpack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return Optional.empty();
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(CONTENTS_UUID_TAG) ? Optional.of(tag.getUUID(CONTENTS_UUID_TAG)) : Optional.empty();
    }

    @Override
    public void setContentsUuid(UUID contentsUuid) {
        CustomData.update(DataComponents.CUSTOM_DATA, backpack, tag -> tag.putUUID(CONTENTS_UUID_TAG, contentsUuid));
    }

    private UUID getOrCreateContentsUuid() {
        return getContentsUuid().orElseGet(() -> {
            UUID id = UUID.randomUUID();
            setContentsUuid(id);
            return id;
        });
    }

    @Override
    public InventoryHandler getInventoryHandler() {
        int slots = ((BackpackItem) backpack.getItem()).getNumberOfSlots();
        return CONTENTS.computeIfAbsent(getOrCreateContentsUuid(), id -> new InventoryHandler(slots, BASE_SLOT_LIMIT));
    }

    @Override
    public IItemHandler getInventoryForInputOutput() {
        return getInventoryHandler();
    }
}
