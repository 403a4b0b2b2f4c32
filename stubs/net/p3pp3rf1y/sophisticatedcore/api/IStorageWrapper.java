// Stand-in for Sophisticated Core's net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper: only what BlockAuras uses.
package net.p3pp3rf1y.sophisticatedcore.api;

import java.util.Optional;
import java.util.UUID;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public interface IStorageWrapper {
    Optional<UUID> getContentsUuid();

    void setContentsUuid(UUID contentsUuid);

    InventoryHandler getInventoryHandler();

    IItemHandler getInventoryForInputOutput();
}
