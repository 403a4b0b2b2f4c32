/*
 * Registers the aura editor menu type, so the server can open AuraEditorMenu and the client can
 * build its matching copy.
 */
package com.selnovia.blockauras.registry;

import com.selnovia.blockauras.client.screen.AuraEditorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "blockauras");

    /**
     * IMenuTypeExtension.create passes the client-side factory the extra data buffer written when
     * the server opens the menu, so the AuraEditorMenu constructor used here must accept that
     * buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AuraEditorMenu>> AURA_EDITOR =
            MENUS.register("aura_editor", () -> IMenuTypeExtension.create(AuraEditorMenu::new));
}
