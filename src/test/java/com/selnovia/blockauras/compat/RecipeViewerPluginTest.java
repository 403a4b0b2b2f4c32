/*
 * Drives the JEI and EMI plugin hooks that the loader exposes, calling them as those viewers do,
 * against an open aura editor. Setup gives the selected aura four trigger rows whose value fields
 * are drop targets, sends the library to the server and opens the editor with the aura tool. Each
 * drop is aimed 2 px inside a row's edit box. Its effect is read from the box and, after a tick,
 * from the server's copy of the library, so a passing check covers both the screen and the update
 * sent to the server.
 */
package com.selnovia.blockauras.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.client.screen.DropdownWidget;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.network.UpdateLibraryPayload;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import dev.emi.emi.api.stack.EmiStack;
import java.util.HashMap;
import java.util.List;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.library.ingredients.TypedIngredient;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 8, jobs 1 and 2: the JEI and EMI plugins as JEI and EMI call them, dropping on the open aura editor. */
class RecipeViewerPluginTest {
    // Trigger rows of the edited aura: an item id, a block id, a tag and an entity id field.
    private static final int ITEM_ID = 0, BLOCK_ID = 1, TAG = 2, ENTITY_ID = 3;
    private ModLoader loader;
    private AuraEditorScreen editor;

    @BeforeEach
    void start() {
        loader = ModLoader.start();
        PlayerAuraLibrary lib = new PlayerAuraLibrary();
        AuraDefinition aura = lib.addAura("Drops");
        // The row order here fixes the indices ITEM_ID to ENTITY_ID; the drop fields are looked up
        // by the same index.
        List<TriggerEntry> rows = aura.getTriggers().getEntries();
        rows.add(new TriggerEntry(TriggerCategory.PLAYER, "inventory_contains_item", false, new HashMap<>()));
        rows.add(new TriggerEntry(TriggerCategory.PLAYER, "placed_specific_block_against_this_face", false, new HashMap<>()));
        rows.add(new TriggerEntry(TriggerCategory.ITEM, "is_in_item_tag", false, new HashMap<>()));
        rows.add(new TriggerEntry(TriggerCategory.NON_PLAYER, "is_specific_entity_type", false, new HashMap<>()));
        // Sent first, so the server's library holds this aura and its four rows when the editor
        // opens.
        PacketDistributor.sendToServer(new UpdateLibraryPayload(lib.save()));
        loader.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
        // Using the tool without sneaking opens the editor; the tick lets it appear before the
        // cast.
        ModItems.AURA_TOOL.get().use(loader.level, loader.player, InteractionHand.MAIN_HAND);
        loader.tick(1);
        editor = (AuraEditorScreen) loader.minecraft.screen;
    }

    @AfterEach
    void stop() {
        loader.stop();
    }

    private EditBox box(int row) {
        // Drop fields are indexed in trigger row order, which the row constants rely on.
        return editor.getDropFields().get(row).box();
    }

    /** The trigger row's value as the server holds it in the player's library. */
    private String serverValue(int row) {
        // The tick delivers the update the drop sent before the server's value is read.
        loader.tick(1);
        return loader.player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get()).getSelectedAura().orElseThrow()
                .getTriggers().getEntries().get(row).getParams().get("value");
    }

    private boolean jeiDrop(Item item, int row) {
        EditBox b = box(row);
        // The drop point is 2 px inside the box's top-left corner.
        return loader.jeiGuiHandlers.dropGhostIngredient(editor, new TypedIngredient<>(VanillaTypes.ITEM_STACK, new ItemStack(item)), b.getX() + 2, b.getY() + 2);
    }

    private boolean emiDrop(Item item, int row) {
        EditBox b = box(row);
        return loader.emiRegistry.dropStack(editor, EmiStack.of(item), b.getX() + 2, b.getY() + 2);
    }

    @Test
    void jeiPluginAddsInfoKeepsOverlayOffAndTargetsEachDropField() {
        var info = loader.jeiRecipes.getIngredientInfo();
        // Exactly one info page, and it is for the aura tool.
        assertEquals(1, info.size());
        assertSame(ModItems.AURA_TOOL.get(), ((ItemStack) info.get(0).ingredient()).getItem());
        assertTrue(info.get(0).description().get(0).getString().startsWith("The Aura Tool creates"));

        // The first extra area is the editor window's rectangle, which keeps JEI's overlay off the
        // window.
        Rect2i area = loader.jeiGuiHandlers.getGuiExtraAreas(editor).get(0);
        assertArrayEquals(new int[] {editor.getWindowX(), editor.getWindowY(), editor.getWindowWidth(), editor.getWindowHeight()},
                new int[] {area.getX(), area.getY(), area.getWidth(), area.getHeight()});

        var targets = loader.jeiGuiHandlers.getGhostIngredientHandler(editor)
                .getTargetsTyped(editor, new TypedIngredient<>(VanillaTypes.ITEM_STACK, new ItemStack(Items.DIAMOND)), true);
        // The entity id row lies below the trigger list's visible part: no target for it.
        assertFalse(box(ENTITY_ID).visible);
        // Only the three visible rows are targets, in row order, and each target's area starts at
        // its box.
        assertEquals(3, targets.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(box(i).getX(), targets.get(i).getArea().getX());
            assertEquals(box(i).getY(), targets.get(i).getArea().getY());
        }
        assertTrue(jeiDrop(Items.DIAMOND, ITEM_ID));
        assertEquals("minecraft:diamond", box(ITEM_ID).getValue());
        assertEquals("minecraft:diamond", serverValue(ITEM_ID));
    }

    @Test
    void jeiDropWritesBlockIdOnBlockFieldsAndAppliesOrOffersTags() {
        // Redstone dust is the item of the redstone_wire block.
        jeiDrop(Items.REDSTONE, BLOCK_ID);
        assertEquals("minecraft:redstone_wire", serverValue(BLOCK_ID));
        // The same item dropped on an item id field writes the item's own id.
        jeiDrop(Items.REDSTONE, ITEM_ID);
        assertEquals("minecraft:redstone", serverValue(ITEM_ID));

        // One tag is applied; several open the tag choice, and the chosen one is applied.
        jeiDrop(Items.REDSTONE_BLOCK, TAG);
        assertEquals("minecraft:mineable/pickaxe", serverValue(TAG));
        // Dirt has several tags, so nothing is written: the box keeps the earlier tag and a choice
        // opens instead.
        jeiDrop(Items.DIRT, TAG);
        assertEquals("minecraft:mineable/pickaxe", box(TAG).getValue());
        DropdownWidget choice = editor.children().stream().filter(w -> w instanceof DropdownWidget d && d.isOpen())
                .map(DropdownWidget.class::cast).findFirst().orElseThrow();
        // Clicks 2 px under the choice widget's bottom edge, on the entry drawn just beneath it;
        // that choice writes minecraft:dirt.
        editor.mouseClicked(choice.getX() + 2, choice.getY() + choice.getHeight() + 2, 0);
        assertEquals("minecraft:dirt", serverValue(TAG));
    }

    @Test
    void emiPluginAddsAreaAndStackAndTakesDropsOnFieldsOnly() {
        var bounds = loader.emiRegistry.getExclusionAreas(editor).get(0);
        // EMI's exclusion area equals the editor window, just as JEI's extra area does.
        assertEquals(List.of(editor.getWindowX(), editor.getWindowY(), editor.getWindowWidth(), editor.getWindowHeight()),
                List.of(bounds.x(), bounds.y(), bounds.width(), bounds.height()));
        assertTrue(loader.emiRegistry.getEmiStacks().stream().anyMatch(s -> s.getItemStack().is(ModItems.AURA_TOOL.get())));

        assertTrue(emiDrop(Items.REDSTONE, BLOCK_ID));
        assertEquals("minecraft:redstone_wire", serverValue(BLOCK_ID));
        // An accepted tag drop returns true even when it only opens the tag choice.
        assertTrue(emiDrop(Items.DIRT, TAG));
        assertTrue(editor.children().stream().anyMatch(w -> w instanceof DropdownWidget d && d.isOpen()));
        // Refused: a drop off every field, and an item with no tags on a tag field.
        assertFalse(loader.emiRegistry.dropStack(editor, EmiStack.of(Items.DIAMOND), editor.getWindowX() + 2, editor.getWindowY() + 2));
        assertFalse(emiDrop(Items.DIAMOND, TAG));
        // The tag box still holds its value from before these drops: opening the choice and the
        // refused drop wrote nothing.
        assertEquals("minecraft:logs", box(TAG).getValue());
    }

    @Test
    void itemDropOnEntityIdFieldWritesOnlyAnEntityId() {
        // Three wheel notches down scroll the trigger list so that the entity id row, hidden below
        // at first, comes into view.
        editor.mouseScrolled(box(ITEM_ID).getX(), box(ITEM_ID).getY(), 0, -3);
        // A diamond names no entity: JEI writes nothing, EMI refuses the drop.
        jeiDrop(Items.DIAMOND, ENTITY_ID);
        assertFalse(emiDrop(Items.DIAMOND, ENTITY_ID));
        assertEquals("minecraft:zombie", box(ENTITY_ID).getValue());
        // A snowball item's id is also the snowball entity's id.
        assertTrue(emiDrop(Items.SNOWBALL, ENTITY_ID));
        assertEquals("minecraft:snowball", serverValue(ENTITY_ID));
    }
}
