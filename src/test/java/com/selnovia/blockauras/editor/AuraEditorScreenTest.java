/*
 * Opens the aura editor by using the aura tool at gui scale 1, then drives it through the client's
 * screen, keyboard handler and a recording GuiGraphics. Widgets are found by class and message,
 * and menu entries and list rows by the text drawn in a frame. Each input helper ends with a fresh
 * frame, so positions are current for the next lookup. Results are read from the server player's
 * library attachment, placed aura saved data, payloads sent, the action bar and the client config
 * file. Every frame also fails on any drawn text that still starts with the blockauras. key
 * prefix.
 */
package com.selnovia.blockauras.editor;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.client.screen.DarkSquareButton;
import com.selnovia.blockauras.client.screen.DropdownWidget;
import com.selnovia.blockauras.client.screen.InventoryPickWidget;
import com.selnovia.blockauras.client.screen.ScaledButton;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.AuraImportExport;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.FireMode;
import com.selnovia.blockauras.data.Indicator;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.Limits;
import com.selnovia.blockauras.data.MatchMode;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.data.ZoneShape;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.network.AuraPlacementSync;
import com.selnovia.blockauras.network.RequestRemoveAuraPayload;
import com.selnovia.blockauras.network.SelectAuraPayload;
import com.selnovia.blockauras.network.UpdateLibraryPayload;
import com.selnovia.blockauras.network.UpdatePlacedAuraPayload;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import com.selnovia.blockauras.world.PlacedAuraSavedData;
import com.selnovia.blockauras.world.PlayerPlacePreferences;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The aura editor opened with the aura tool and driven as Minecraft drives a screen; results are read back from the server. */
class AuraEditorScreenTest {
    /**
     * The running game and its client, set up fresh for each test.
     */
    ModLoader l;
    Minecraft mc;

    @BeforeEach
    void openEditor() {
        l = ModLoader.start();
        mc = l.minecraft;
        // Scale 1 makes the fixed pixel offsets that the helpers use match the drawn layout.
        ClientAuraState.setGuiScale(1.0F);
        l.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
        // Using the tool, not on a block, opens the editor.
        l.player.getMainHandItem().use(l.level, l.player, InteractionHand.MAIN_HAND);
        // One frame draws the screen, and checks its text, before any test step runs.
        frame();
    }

    @AfterEach
    void stop() {
        // The client settings are static, as in the game: put back the defaults for the next start.
        ClientAuraState.setGuiScale(1.0F);
        ClientAuraState.setShowIndicatorByDefault(true);
        ClientAuraState.setClearGuiBackground(false);
        ClientAuraState.setHighlightColorArgb(ClientAuraState.DEFAULT_HIGHLIGHT_ARGB);
        ClientAuraState.setZoneColorArgb(ClientAuraState.DEFAULT_ZONE_ARGB);
        l.stop();
    }

    // ---- driving the screen as Minecraft does

    AuraEditorScreen s() {
        // Returns null once the screen is closed; a different screen fails the cast.
        return (AuraEditorScreen) mc.screen;
    }

    GuiGraphics frame() {
        // A recording graphics: its texts, items and fills lists are what the lookups search.
        GuiGraphics g = new GuiGraphics(mc, null);
        if (mc.screen != null) mc.screen.render(g, 0, 0, 0F);
        // A drawn text that still starts with blockauras. is an untranslated key, and it fails the
        // test.
        for (GuiGraphics.Text t : g.texts) assertFalse(t.text().startsWith("blockauras."), "untranslated " + t.text());
        return g;
    }

    /** The visible widgets of that class showing that message, in the screen's order. */
    <T extends AbstractWidget> List<T> all(Class<T> c, String msg) {
        List<T> out = new ArrayList<>();
        for (var ch : s().children()) {
            // Only visible widgets whose message matches exactly count.
            if (c.isInstance(ch) && c.cast(ch).visible && c.cast(ch).getMessage().getString().equals(msg)) out.add(c.cast(ch));
        }
        // An empty result fails here and names the label, rather than failing later with an index
        // error.
        assertFalse(out.isEmpty(), "no widget '" + msg + "'");
        return out;
    }

    <T extends AbstractWidget> T w(Class<T> c, String msg) {
        return all(c, msg).get(0);
    }

    /** The last one: the right pane's, built after the left list's. */
    <T extends AbstractWidget> T last(Class<T> c, String msg) {
        List<T> found = all(c, msg);
        return found.get(found.size() - 1);
    }

    /** The screen's widgets of that class, visible or not, in the screen's order. */
    <T> List<T> children(Class<T> c) {
        // Unlike all, this keeps hidden widgets and puts no check on the message.
        return s().children().stream().filter(c::isInstance).map(c::cast).toList();
    }

    AbstractWidget w(String msg) {
        return w(AbstractWidget.class, msg);
    }

    void click(double x, double y) {
        s().mouseClicked(x, y, 0);
        // The release is skipped when the press closed the screen, since s() would then be null.
        if (mc.screen != null) s().mouseReleased(x, y, 0);
        frame();
    }

    void click(AbstractWidget w) {
        // Clicks the widget's centre: x 10 with width 20 gives 20.
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    void click(String msg) {
        click(w(msg));
    }

    void drag(double x0, double y0, double x1, double y1) {
        s().mouseClicked(x0, y0, 0);
        // Four move events at quarter steps end on the target: from x 0 to 20 they fall at 5, 10,
        // 15 and 20.
        for (int i = 1; i <= 4; i++) s().mouseDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0, 0, 0);
        s().mouseReleased(x1, y1, 0);
        frame();
    }

    void key(int key, int mods) {
        // GLFW action 1 is a press and 0 a release, sent on window handle 1 with scancode 0.
        mc.keyboardHandler.keyPress(1L, key, 0, 1, mods);
        mc.keyboardHandler.keyPress(1L, key, 0, 0, mods);
        frame();
    }

    void ctrl(int key) {
        // Holds GLFW left control (341) around the key and passes modifier bit 2, the control
        // flag, with it.
        mc.keyboardHandler.keyPress(1L, 341, 0, 1, 0);
        key(key, 2);
        mc.keyboardHandler.keyPress(1L, 341, 0, 0, 0);
    }

    void type(String text) {
        // Each char goes through charTyped, the path typed text takes, not through keyPress; one
        // frame follows the whole string.
        text.chars().forEach(c -> mc.keyboardHandler.charTyped(1L, c, 0));
        frame();
    }

    /** Clicks the box, selects all and types over it. */
    void retype(EditBox box, String text) {
        click(box);
        // Control with key 65 is select-all, so the typed text replaces the whole value.
        ctrl(65);
        type(text);
    }

    /** Opens the dropdown and clicks the option drawn with that label (scrolling its menu as needed). */
    void pick(DropdownWidget dd, String label) {
        click(dd);
        for (int i = 0; i < 20; i++) {
            GuiGraphics.Text hit = null, any = null;
            for (GuiGraphics.Text t : frame().texts) {
                // Keeps only texts that lie within the dropdown's x span and outside its own
                // closed box; these are the open menu's entries.
                if (t.x() < dd.getX() || t.x() >= dd.getX() + dd.getWidth() || (t.y() >= dd.getY() && t.y() < dd.getY() + dd.getHeight())) continue;
                any = t;
                // An exact label always wins. Otherwise a non-empty text that starts the label
                // counts as a hit, and a later such text replaces an earlier one but never an
                // exact hit.
                if (t.text().equals(label) || (!t.text().isEmpty() && label.startsWith(t.text()) && (hit == null || !hit.text().equals(label)))) hit = t;
            }
            // A prefix-only hit is clicked only on the last pass, after scrolling has given an
            // exact match every chance to appear.
            if (hit != null && (hit.text().equals(label) || i == 19)) {
                click(hit.x() + 1, hit.y() + 1);
                return;
            }
            // No text under the dropdown means its menu never opened.
            assertNotNull(any, "menu not open");
            // Scrolls the menu down one notch over its last drawn entry, then looks again.
            s().mouseScrolled(any.x() + 1, any.y() + 1, 0, -1);
        }
        fail("no option " + label);
    }

    /** The row text drawn for a library or placed entry in the left list. */
    GuiGraphics.Text row(String name) {
        for (GuiGraphics.Text t : frame().texts) {
            // The left list lies in the window's first 120 px. Returns null when the row is not
            // drawn, as when its group is collapsed or it is scrolled out.
            if (t.text().equals(name) && t.x() < s().getWindowX() + 120) return t;
        }
        return null;
    }

    PlayerAuraLibrary lib() {
        // Read from the server player, so a passing check shows the update reached the server.
        return l.player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
    }

    AuraDefinition sel() {
        return lib().getSelectedAura().orElseThrow();
    }

    long sent(Class<? extends CustomPacketPayload> type) {
        // Counts every payload of this type sent to the server since the game started.
        return NetworkRegistry.getSentToServer().stream().filter(type::isInstance).count();
    }

    String actionBar() {
        List<?> m = mc.player.overlayMessages;
        // The latest overlay message, or empty when none has been shown.
        return m.isEmpty() ? "" : ((net.minecraft.network.chat.Component) m.get(m.size() - 1)).getString();
    }

    /** A small button ("E", "X") drawn on the same left-list row. */
    GuiGraphics.Text rowButton(GuiGraphics.Text row, String label) {
        for (GuiGraphics.Text t : frame().texts) {
            // Looks right of the row's text, inside the list, and within 4 px of its y.
            if (t.text().equals(label) && t.x() > row.x() && t.x() < s().getWindowX() + 120 && Math.abs(t.y() - row.y()) <= 4) return t;
        }
        // fail throws, so its generic return type satisfies the method.
        return fail("no " + label + " on row " + row.text());
    }

    void clickText(GuiGraphics.Text t) {
        click(t.x() + 1, t.y() + 1);
    }

    DropdownWidget dd(String msg) {
        return w(DropdownWidget.class, msg);
    }

    TriggerEntry trigger() {
        // The selected aura's first trigger, as the server holds it.
        return sel().getTriggers().getEntries().get(0);
    }

    Map<String, String> effect() {
        return sel().getEffects().getEntries().get(0).getParams();
    }

    /** Clicks the inventory picker's cell that shows this stack, scrolling the effect list to it. */
    void clickItem(ItemStack stack) {
        // The effect list shows items between 82 px below the window top and 30 px above its
        // bottom. A cell counts only when its top and centre lie in that band.
        int top = s().getWindowY() + 82, bottom = s().getWindowY() + s().getWindowHeight() - 30;
        for (int n = 0; n < 30; n++) {
            for (GuiGraphics.Item i : frame().items) {
                if (ItemStack.matches(i.stack(), stack) && i.y() >= top && i.y() + 8 < bottom) {
                    // Clicks the middle of the 16 px item cell.
                    click(i.x() + 8, i.y() + 8);
                    return;
                }
            }
            // Not shown yet: scroll the effect list down one notch and look again, up to 30 times.
            s().mouseScrolled(s().getWindowX() + 200, top + 20, 0, -1);
        }
        fail("item not drawn");
    }

    List<String> names(List<AuraDefinition> list) {
        return list.stream().map(AuraDefinition::getName).toList();
    }

    void dragRow(String name, String onto, int dy) {
        // dy is the drop's offset below the target row's text: 7 lands mid-row and nests, while 1
        // lands at the top edge and reorders before the target.
        GuiGraphics.Text a = row(name), b = row(onto);
        drag(a.x() + 1, a.y() + 1, b.x() + 1, b.y() + dy);
    }

    // ---- the jobs, and the rules they rest on

    @Test
    void libraryListAddSelectRenameCloneDeleteGroupDragAndScroll() {
        // + adds an aura and G adds a group; both go to the end of the root list.
        click("+");
        click("G");
        assertEquals(List.of("New Aura", "New Group"), names(lib().getRootAuras()));
        assertTrue(lib().getRootAuras().get(1).isGroup());
        clickText(row("New Aura"));
        assertEquals("New Aura", sel().getName());
        // Selecting a row sends SelectAuraPayload.
        assertTrue(sent(SelectAuraPayload.class) > 0);
        retype(w(EditBox.class, "Name"), "Alpha");
        assertEquals("Alpha", lib().getRootAuras().get(0).getName());
        click("Clone");
        assertEquals(3, lib().getRootAuras().size());
        click("Delete");
        assertEquals(List.of("Alpha", "New Group"), names(lib().getRootAuras()));
        // Dropped mid-row onto the group, Alpha becomes its child.
        dragRow("Alpha", "New Group", 7);
        AuraDefinition group = lib().getRootAuras().get(0);
        assertEquals(List.of("Alpha"), names(group.getChildren()));
        // the group's +/- toggle sits at the row's left edge; collapsing hides Alpha's row
        boolean expanded = group.isExpanded();
        GuiGraphics.Text g = row("New Group");
        click(s().getWindowX() + 8, g.y() + 2);
        assertEquals(!expanded, lib().getRootAuras().get(0).isExpanded());
        assertEquals(expanded, row("Alpha") == null);
        assertTrue(sent(UpdateLibraryPayload.class) >= 6);
        // 16 rows where 12 fit: one wheel notch scrolls the first row out
        for (int i = 0; i < 14; i++) click("+");
        g = row("New Group");
        // One notch down, at the first row's position.
        s().mouseScrolled(g.x(), g.y(), 0, -1);
        assertNull(row("New Group"));
    }

    @Test
    void listDropNestsInTheMiddleReordersAtTheEdgeMovesToTheEndBelowAndRefusesCycles() {
        click("G");
        retype(w(EditBox.class, "Name"), "Outer");
        click("G");
        retype(w(EditBox.class, "Name"), "Inner");
        // Inner goes into Outer. Dropping Outer into Inner would make a cycle and is refused, so
        // Outer stays the only root.
        dragRow("Inner", "Outer", 7);
        dragRow("Outer", "Inner", 7);
        AuraDefinition outer = lib().getRootAuras().get(0);
        assertEquals(List.of("Outer"), names(lib().getRootAuras()));
        assertEquals(List.of("Inner"), names(outer.getChildren()));
        click("+");
        // Dropped at the top edge of Outer's row, New Aura is put before it at root level.
        dragRow("New Aura", "Outer", 1);
        assertEquals(List.of("New Aura", "Outer"), names(lib().getRootAuras()));
        GuiGraphics.Text a = row("New Aura");
        // Released at window y + 200, below every row, it moves to the end.
        drag(a.x() + 1, a.y() + 1, a.x() + 1, s().getWindowY() + 200);
        assertEquals(List.of("Outer", "New Aura"), names(lib().getRootAuras()));
    }

    @Test
    void inventoryKeyIsSwallowedTypedLettersGoToTheFocusedBoxAndGroupsShowOnlyTheIndicatorTab() {
        click("G");
        // Key 69, the E key, leaves the editor open.
        key(69, 0);
        assertNotNull(mc.screen);
        // A selected group shows no Triggers tab, only the indicator controls.
        assertTrue(s().children().stream().noneMatch(c -> c instanceof AbstractWidget w && w.getMessage().getString().equals("Triggers")));
        assertNotNull(w("Indicator: On"));
        click(w(EditBox.class, "Name"));
        type("e");
        key(69, 0);
        // Only the typed e is added: the E key press writes nothing into the focused box and does
        // not close the screen.
        assertEquals("New Groupe", sel().getName());
        assertNotNull(mc.screen);
    }

    @Test
    void triggersTabAddsMatchesSectionsInvertsParamsAndRemoves() {
        click("+");
        // The category picked in the dropdown applies to the trigger that + then adds.
        pick(dd("Player"), "Redstone");
        click(last(ScaledButton.class, "+"));
        assertEquals(TriggerCategory.REDSTONE, trigger().getCategory());
        click("Match: All");
        assertEquals(MatchMode.ANY, sel().getTriggers().getMatchMode());
        pick(dd("Signal"), "Source");
        assertEquals("powered_block_is_specific", trigger().getSubcategory());
        // Choosing a subcategory fills in its default params.
        assertEquals(Map.of("value", "minecraft:redstone_block"), trigger().getParams());
        pick(dd("Powered block is a specific block"), "Source is... (dropdown + Other text)");
        // Switching the subcategory replaces the params with the new one's defaults.
        assertEquals(Map.of("enum", "lever", "value", ""), trigger().getParams());
        pick(dd("lever"), "comparator");
        retype(w(EditBox.class, "other id"), "mod:x");
        assertEquals(Map.of("enum", "comparator", "value", "mod:x"), trigger().getParams());
        pick(dd("Source"), "Signal");
        pick(dd("Has any signal"), "Power equals / below / above X");
        pick(dd("="), ">");
        // Non-digits are dropped, so 4x2 is stored as 42; the > choice is stored as gt.
        retype(w(EditBox.class, "value"), "4x2");
        assertEquals(Map.of("compare", "gt", "value", "42"), trigger().getParams());
        pick(dd("Signal"), "Timing / world");
        pick(dd("Daytime"), "Time of day in a range");
        assertEquals(Map.of("value", "0", "value2", "12000"), trigger().getParams());
        // The same digit filter stores 13k000 as 13000.
        retype(w(EditBox.class, "max"), "13k000");
        assertEquals("13000", trigger().getParams().get("value2"));
        click("Invert");
        assertTrue(trigger().isInverted());
        assertNotNull(w("Inverted"));
        // The last X, which is the right pane's, removes the trigger.
        click(last(ScaledButton.class, "X"));
        assertTrue(sel().getTriggers().getEntries().isEmpty());
    }

    @Test
    void effectsTabAddsRandomExpandsRetypesRemovesAndEditsEveryFieldKind() {
        click("+");
        click("Effects");
        click(last(ScaledButton.class, "+"));
        // A new effect starts as a message naming the aura.
        assertEquals(EffectType.MESSAGE, sel().getEffects().getEntries().get(0).getType());
        assertEquals("Hello from New Aura", effect().get("text"));
        click("Random one: Off");
        assertTrue(sel().getEffects().isRandomOne());
        // The - and + square buttons collapse and expand the entry's details.
        click(w(DarkSquareButton.class, "-"));
        assertFalse(sel().getEffects().getEntries().get(0).isDetailsExpanded());
        click(w(DarkSquareButton.class, "+"));
        assertTrue(sel().getEffects().getEntries().get(0).isDetailsExpanded());
        click("Chat");
        retype(w(EditBox.class, "Message"), "Hi");
        // Clicking Chat turns the chat flag off.
        assertEquals("false", effect().get("chat"));
        assertEquals("Hi", effect().get("text"));
        pick(last(DropdownWidget.class, "Message"), "Launch");
        // A new effect type replaces the params with that type's defaults.
        assertEquals(Map.of("vx", "0", "vy", "1", "vz", "0"), effect());
        // The trailing e is dropped, so -2.5 is stored.
        retype(w(EditBox.class, "VY"), "-2.5e");
        assertEquals("-2.5", effect().get("vy"));
        pick(last(DropdownWidget.class, "Launch"), "Damage");
        pick(dd("Trigger entity"), "Aura face");
        assertEquals("aura_face", effect().get("target"));
        ItemStack diamonds = new ItemStack(Items.DIAMOND, 3);
        l.localPlayer.getInventory().setItem(4, diamonds);
        // The picked stack is saved as a snapshot that keeps its count of 3.
        clickItem(diamonds);
        ItemStack copied = ItemStackSnapshot.load(effect().get("inv_item"), l.level.registryAccess());
        assertTrue(ItemStack.matches(diamonds, copied));
        pick(last(DropdownWidget.class, "Damage"), "Move Item");
        pick(dd("Player inventory"), "Player backpack");
        // Two backpack stacks: the unopened one has no contents id, and the other is given a fresh
        // id.
        ItemStack unopened = new ItemStack(BuiltInRegistries.ITEM.get(ModLoader.BACKPACK));
        ItemStack backpack = new ItemStack(BuiltInRegistries.ITEM.get(ModLoader.BACKPACK));
        UUID contents = UUID.randomUUID();
        BackpackWrapper.fromStack(backpack).setContentsUuid(contents);
        l.localPlayer.getInventory().setItem(1, unopened);
        l.localPlayer.getInventory().setItem(2, backpack);
        clickItem(diamonds);
        clickItem(unopened);
        // The unopened backpack is refused with an action bar message, and the backpack param
        // stays empty.
        assertEquals("", effect().get("backpack"));
        assertTrue(actionBar().startsWith("This backpack has no contents ID"));
        clickItem(backpack);
        // A backpack with an id is stored both as that id and as a snapshot of the stack.
        assertEquals(contents.toString(), effect().get("backpack_uuid"));
        assertTrue(ItemStack.matches(backpack, ItemStackSnapshot.load(effect().get("backpack"), l.level.registryAccess())));
        // Thirty notches up bring the effect list back to its top.
        for (int i = 0; i < 30; i++) s().mouseScrolled(s().getWindowX() + 200, s().getWindowY() + 100, 0, 1);
        click(last(ScaledButton.class, "X"));
        assertTrue(sel().getEffects().getEntries().isEmpty());
        // A legacy entry taking from the trigger opens as all of the triggering item.
        EffectEntry legacy = new EffectEntry(EffectType.MOVE_ITEM, Map.of("from", "trigger"));
        // Added straight to the client library, bypassing the editor, so the reopened tab meets it
        // exactly as stored.
        ClientAuraState.getLibrary().getSelectedAura().orElseThrow().getEffects().getEntries().add(legacy);
        click("Effects");
        // The legacy entry's params are rewritten in place and seen through the same object.
        assertEquals("all", legacy.getParams().get("count_mode"));
        assertEquals("triggering_item", legacy.getParams().get("filter"));
    }

    @Test
    void effectRowsAtScaleOnePointFiveFollowTheNarrowedInventoryPicker() {
        // O opens the options panel, five ++ raise the gui scale, and the second O leaves the
        // panel.
        click("O");
        for (int i = 0; i < 5; i++) click("++");
        click("O");
        click("+");
        click("Effects");
        pick(dd("Message"), "Damage");
        click(last(ScaledButton.class, "+"));
        click(last(ScaledButton.class, "+"));
        // Two damage effects, so the first effect has a picker and the second effect's row sits
        // below it.
        AbstractWidget picker = children(InventoryPickWidget.class).get(0);
        assertTrue(picker.getWidth() <= 243, "picker narrowed to the pane");
        // The second square button belongs to the second effect and sits 6 px under the first
        // picker.
        assertEquals(picker.getY() + picker.getHeight() + 6, children(DarkSquareButton.class).get(1).getY());
    }

    /** The space between the first effect's inventory picker and the second effect's row. */
    int gapUnderFirstPicker() {
        AbstractWidget picker = children(InventoryPickWidget.class).get(0);
        return children(DarkSquareButton.class).get(1).getY() - picker.getY() - picker.getHeight();
    }

    @Test
    void changingOneEffectsPickerLeavesTheOtherRowsHeight() {
        click("+");
        click("Effects");
        ItemStack diamond = new ItemStack(Items.DIAMOND), stick = new ItemStack(Items.STICK);
        l.localPlayer.getInventory().setItem(4, diamond);
        l.localPlayer.getInventory().setItem(5, stick);
        // Each pass adds an effect, makes it Damage and picks one item, so both rows carry a
        // picker.
        for (ItemStack pick : List.of(diamond, stick)) {
            click(last(ScaledButton.class, "+"));
            pick(last(DropdownWidget.class, "Message"), "Damage");
            clickItem(pick);
        }
        int gap = gapUnderFirstPicker();
        GuiGraphics.Text change = null;
        // Keeps the last Change text drawn, which belongs to the second effect.
        for (GuiGraphics.Text t : frame().texts) if (t.text().equals("Change")) change = t;
        clickText(change); // the second effect's picker opens its grid
        assertEquals(gap, gapUnderFirstPicker());
    }

    @Test
    void pickerWithOffhandAndChestSlotsAtItsMinimumWidthPicksTheChestSlot() {
        ItemStack chest = new ItemStack(Items.DIAMOND);
        // Index 38 of the player inventory is the chest armour slot: 0 to 35 are the main slots,
        // and 36 to 39 are armour from feet up.
        l.localPlayer.getInventory().setItem(38, chest);
        ItemStack[] picked = {ItemStack.EMPTY};
        // Built directly, with a callback that stores the picked stack in picked[0].
        InventoryPickWidget picker = new InventoryPickWidget(0, 0, 0, 18, p -> picked[0] = p, ItemStack.EMPTY,
                true, null, null, true, true, null);
        GuiGraphics g = new GuiGraphics(mc, null);
        picker.render(g, 0, 0, 0F);
        // Finds where the chest diamond is drawn and clicks the cell's centre.
        GuiGraphics.Item drawn = g.items.stream().filter(i -> ItemStack.matches(i.stack(), chest)).findFirst().orElseThrow();
        assertTrue(picker.mouseClicked(drawn.x() + 8, drawn.y() + 8, 0));
        assertTrue(ItemStack.matches(chest, picked[0]));
    }

    @Test
    void limitsTabSetsDigitOnlyCooldownFireModeShapeScaleAndOffset() {
        click("+");
        click("Limits");
        // Only digits are kept from 4a0, giving 40 ticks.
        retype(w(EditBox.class, "Cooldown (ticks)"), "4a0");
        pick(dd("Pulse (on activation)"), "Toggle (on / off)");
        pick(dd("Sphere"), "Cube");
        retype(w(EditBox.class, "Zone scale X"), "2.5");
        // -1 is not taken as a scale, so X stays 2.5.
        retype(w(EditBox.class, "Zone scale X"), "-1");
        // A negative offset is accepted: -1.5.
        retype(w(EditBox.class, "Zone offset Y"), "-1.5");
        Limits lim = sel().getLimits();
        assertEquals(40, lim.getCooldownTicks());
        assertEquals(FireMode.TOGGLE, lim.getFireMode());
        assertEquals(ZoneShape.CUBE, lim.getShape());
        assertEquals(2.5, lim.getScaleX());
        assertEquals(-1.5, lim.getOffsetY());
    }

    @Test
    void indicatorTabSwitchesKindsAndSetsEachKindsControlsAndHexColour() {
        click("+");
        click("Indicator");
        // Clicking turns the indicator off.
        click("Indicator: On");
        assertFalse(sel().getIndicator().isEnabled());
        pick(dd("Texture"), "Block");
        retype(w(EditBox.class, "Block ID"), "minecraft:gold_block");
        pick(dd("North"), "East");
        Indicator ind = sel().getIndicator();
        assertEquals(List.of("block", "minecraft:gold_block", "east"), List.of(ind.getKind(), ind.getBlockId(), ind.getBlockFace()));
        pick(dd("Block"), "Particle");
        retype(w(EditBox.class, "Particle ID"), "minecraft:flame");
        AbstractWidget size = w("Size: 1");
        // Clicks halfway along the slider's track, which runs 4 px in from each end; the size
        // lands at 1.55, within 0.011.
        click(size.getX() + 4 + (size.getWidth() - 8) * 0.5, size.getY() + 2);
        ind = sel().getIndicator();
        assertEquals(List.of("particle", "minecraft:flame"), List.of(ind.getKind(), ind.getParticleId()));
        assertEquals(1.55F, ind.getSize(), 0.011F);
        pick(dd("Particle"), "Texture");
        pick(dd("aura_ring"), "aura_hex");
        AbstractWidget red = w("R: " + sel().getIndicator().getColorR());
        // Clicks 4 px in from the red slider's right end, giving 255, which shows as FF at the
        // start of the hex box.
        click(red.getX() + red.getWidth() - 4, red.getY() + 2);
        assertEquals(255, sel().getIndicator().getColorR());
        assertEquals("FF", w(EditBox.class, "Color (hex)").getValue().substring(0, 2));
        // The hex is read as RRGGBBAA: #11223344 gives ARGB 0x44112233.
        retype(w(EditBox.class, "Color (hex)"), "#11223344");
        click("Face camera");
        ind = sel().getIndicator();
        assertEquals("aura_hex", ind.getTextureId());
        assertEquals(0x44112233, ind.getColorArgb());
        assertTrue(ind.isFaceCamera());
    }

    @Test
    void exportFillsReadOnlyBoxAndImportAddsSelectsAndReportsOrKeepsTextOnError() throws Exception {
        click("+");
        retype(w(EditBox.class, "Name"), "Shared");
        // E on the row opens the export panel.
        clickText(rowButton(row("Shared"), "E"));
        EditBox out = w(EditBox.class, "Export");
        assertEquals("Shared", AuraImportExport.importAura(out.getValue()).getName());
        type("zz");
        // After typing, select-all and copy (keys 65 and 67) put the box's whole value on the
        // clipboard.
        ctrl(65);
        ctrl(67);
        assertEquals(out.getValue(), mc.keyboardHandler.getClipboard());
        click("Close");
        click("I");
        click("Import aura");
        // Control with key 86 pastes the clipboard into the import box.
        ctrl(86);
        click("Import");
        assertEquals(2, lib().getRootAuras().size());
        AuraDefinition imported = lib().getRootAuras().get(1);
        // The import becomes the selected aura, under a new id distinct from the exported one.
        assertEquals(imported.getId(), sel().getId());
        assertNotEquals(lib().getRootAuras().get(0).getId(), imported.getId());
        assertEquals("Imported aura: Shared", actionBar());
        assertEquals("Shared", w(EditBox.class, "Name").getValue());
        click("I");
        click("Import aura");
        type("garbage");
        click("Import");
        assertEquals("Import failed: the code must start with !BA1!", actionBar());
        // A failed import keeps the typed text in the box and adds nothing.
        assertEquals("garbage", w(EditBox.class, "Import aura").getValue());
        assertEquals(2, lib().getRootAuras().size());
    }

    @Test
    void pastedImportTextSurvivesDraggingTheWindow() {
        click("+");
        clickText(rowButton(row("New Aura"), "E"));
        ctrl(65);
        ctrl(67);
        click("Close");
        click("I");
        click("Import aura");
        ctrl(86);
        int x = s().getWindowX();
        // Dragging the window from +5,+5 to +25,+15 moves it 20 px right.
        drag(x + 5, s().getWindowY() + 5, x + 25, s().getWindowY() + 15);
        assertEquals(x + 20, s().getWindowX());
        assertEquals(mc.keyboardHandler.getClipboard(), w(EditBox.class, "Import aura").getValue());
        click("Import");
        assertEquals(2, lib().getRootAuras().size());
    }

    @Test
    void placedModeListsOwnAndOwnerlessEditsExportsAndDeletes() throws Exception {
        click("+");
        retype(w(EditBox.class, "Name"), "Mine");
        BlockPos pos = new BlockPos(2, 64, 3);
        // Sneaking while using the tool on the block's top face places the selected aura there.
        l.player.setShiftKeyDown(true);
        l.player.getMainHandItem().useOn(new UseOnContext(l.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
        PlacedAuraSavedData data = PlacedAuraSavedData.get(l.level);
        // One placed aura with no owner at x 5 and one with a random owner at x 7, both sent to
        // the client.
        for (UUID owner : new UUID[]{null, UUID.randomUUID()}) {
            AuraDefinition def = AuraDefinition.createAura(owner == null ? "Nobody's" : "Theirs");
            WorldPlacedAura p = WorldPlacedAura.fromDefinition(new BlockPos(owner == null ? 5 : 7, 64, 0), Direction.NORTH, def, owner);
            data.put(p);
            AuraPlacementSync.broadcastPlace(l.level, p);
        }
        // P switches the list to placed auras: your own and ownerless ones are listed, another
        // player's is not.
        click("P");
        assertNotNull(row("Nobody's"));
        assertNull(row("Theirs"));
        clickText(row("Mine"));
        retype(w(EditBox.class, "Name"), "Mine2");
        assertTrue(sent(UpdatePlacedAuraPayload.class) > 0);
        // Editing a placed aura sends UpdatePlacedAuraPayload and changes only its embedded copy;
        // the library aura keeps its name.
        assertEquals("Mine2", data.get(pos, Direction.UP).getEmbedded().getName());
        assertEquals("Mine", lib().getRootAuras().get(0).getName());
        clickText(rowButton(row("Mine2"), "E"));
        assertEquals("Mine2", AuraImportExport.importAura(w(EditBox.class, "Export").getValue()).getName());
        // Escape (256) closes the export panel.
        key(256, 0);
        clickText(rowButton(row("Mine2"), "X"));
        // X only asks for confirmation: the placed aura stays until Delete confirms it.
        assertNotNull(data.get(pos, Direction.UP));
        click("Delete");
        assertNull(data.get(pos, Direction.UP));
        // Exactly one remove request was sent.
        assertEquals(1, sent(RequestRemoveAuraPayload.class));
        assertNull(row("Mine2"));
    }

    @Test
    void optionsPanelScaleIndicatorDefaultBackgroundAndColoursAreSavedToTheClientConfig() throws Exception {
        click("O");
        click("++");
        click("-");
        click("Show indicator on newly placed auras");
        click("Clear background (no dimming or blur)");
        click("[+] Face highlight color");
        AbstractWidget alpha = w("A: " + ClientAuraState.getHighlightA());
        // Clicks 4 px in from the alpha slider's left end, setting alpha to 0.
        click(alpha.getX() + 4, alpha.getY() + 2);
        click("[+] Zone highlight color");
        AbstractWidget blue = w("B: " + ClientAuraState.getZoneB());
        // Clicks 4 px in from the blue slider's right end, setting blue to 255.
        click(blue.getX() + blue.getWidth() - 4, blue.getY() + 2);
        // Every change above is already written to the client config in the game dir.
        JsonObject cfg = JsonParser.parseString(Files.readString(l.gameDir.resolve("config/blockauras-client.json"))).getAsJsonObject();
        assertEquals(1.09F, cfg.get("guiScale").getAsFloat(), 1e-4);
        assertFalse(cfg.get("showIndicatorByDefault").getAsBoolean());
        assertFalse(PlayerPlacePreferences.getShowIndicatorByDefault(l.player.getUUID()));
        assertTrue(cfg.get("clearGuiBackground").getAsBoolean());
        // Colours are stored as ARGB ints: >>> 24 gives alpha, and & 0xFF gives blue.
        assertEquals(0, cfg.get("highlightColorArgb").getAsInt() >>> 24);
        assertEquals(255, cfg.get("zoneColorArgb").getAsInt() & 0xFF);
        AbstractWidget scale = w("Scale: 1.09");
        // The scale slider's left end sets the lowest scale, 0.5, and at that scale the O button
        // is 8 px wide.
        click(scale.getX() + 4, scale.getY() + 2);
        assertEquals(0.5F, ClientAuraState.getGuiScale());
        assertEquals(8, w("O").getWidth());
    }

    @Test
    void closesWithXOrEscAndEscInASubPanelGoesBack() {
        click("O");
        // Escape in a sub-panel goes back to the main view, where the Triggers tab shows.
        key(256, 0);
        assertNotNull(w("Triggers"));
        click("I");
        key(256, 0);
        assertNotNull(w("Triggers"));
        // Escape in the main view closes the editor.
        key(256, 0);
        assertNull(mc.screen);
        // Reopened with the tool, the editor closes again with X.
        l.player.getMainHandItem().use(l.level, l.player, InteractionHand.MAIN_HAND);
        click(w("X"));
        assertNull(mc.screen);
    }
}
