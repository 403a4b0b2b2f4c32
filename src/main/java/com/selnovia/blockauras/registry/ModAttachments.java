/*
 * Registers three per-player attachment types under the blockauras namespace: the aura library,
 * the inventory locks and the backpack locks. Each one is built the same way. It is serialized
 * through its class's FACTORY and marked copyOnDeath, so the data is saved with the player and
 * carried over to the new player entity after death.
 */
package com.selnovia.blockauras.registry;

import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.PlayerBackpackLocks;
import com.selnovia.blockauras.data.PlayerInventoryLocks;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {

    /**
     * The Suppliers below come from this deferred register and resolve only after its entries have
     * been registered.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "blockauras");

    /**
     * The registered name is the key the attachment is saved under, so renaming it would leave
     * previously stored player data unread.
     */
    public static final Supplier<AttachmentType<PlayerAuraLibrary>> PLAYER_AURA_LIBRARY =
            ATTACHMENT_TYPES.register("player_aura_library", () ->
                    AttachmentType.serializable(PlayerAuraLibrary.FACTORY)
                            .copyOnDeath()
                            .build());

    /**
     * Built identically to the aura library, with its own name and factory.
     */
    public static final Supplier<AttachmentType<PlayerInventoryLocks>> PLAYER_INVENTORY_LOCKS =
            ATTACHMENT_TYPES.register("player_inventory_locks", () ->
                    AttachmentType.serializable(PlayerInventoryLocks.FACTORY)
                            .copyOnDeath()
                            .build());

    /** Per-player backpack locks, kept apart from the inventory locks. */
    public static final Supplier<AttachmentType<PlayerBackpackLocks>> PLAYER_BACKPACK_LOCKS =
            ATTACHMENT_TYPES.register("player_backpack_locks", () ->
                    AttachmentType.serializable(PlayerBackpackLocks.FACTORY)
                            .copyOnDeath()
                            .build());
}
