/*
 * Lets the player choose one item stack from their own live inventory inside a screen, keeping a
 * private copy of the choice. While the grid is open, renderWidget draws the 27 main slots, the 9
 * hotbar slots and, when enabled, the offhand and chest armor slots, with a preview slot for the
 * selection below them. While collapsed, only the preview and, if something is selected, a change
 * button are drawn. mouseClicked passes only hits on a cell, the preview or the button to onClick,
 * which calls openGrid or firePick. Both resize the widget through applyHeightAndNotify, so a
 * parent can lay out again through onLayoutChanged.
 */
package com.selnovia.blockauras.client.screen;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Reusable widget that lets the player pick an {@link ItemStack} from their inventory. Shows an inline, collapsable
 * item grid (main 27 + hotbar 9 + optional offhand and chest armor), a selected-item preview slot, and a change
 * item button shown while the grid is collapsed and an item is selected.
 */
public class InventoryPickWidget extends AbstractWidget {

    /**
     * Side of a square cell in pixels; item icons are 16 pixels, so 18 leaves a one-pixel margin
     * on each side when drawItemSlot centers them.
     */
    public static final int DEFAULT_CELL = 18;
    private static final int LABEL_H = 10;
    /**
     * Vertical gap between the third main row and the hotbar row; gridHeight, slotAt and
     * renderWidget all add it, so they stay aligned.
     */
    private static final int MAIN_HOTBAR_GAP = 2;
    /**
     * Horizontal gap before the first extra cell and between the offhand and chest cells in the
     * hotbar row.
     */
    private static final int OFFHAND_GAP = 2;
    private static final int PREVIEW_GAP = 4;
    private static final int PREVIEW_LABEL_H = 10;
    private static final int CHANGE_GAP = 4;
    private static final int CHANGE_BTN_W = 52;

    private static final int SLOT_BG = 0xFF1A1A1A;
    private static final int SLOT_BORDER = 0xFF3A3A3A;
    private static final int SELECTED_OUTLINE = 0xFFFFFF55;
    private static final int MATCH_OUTLINE = 0xFF88AAFF;
    private static final int HOVER_OUTLINE = 0xFFFFFFFF;
    private static final int PREVIEW_OUTLINE = 0xFF55FF88;
    private static final int BTN_BG = 0xFF252525;
    private static final int BTN_BG_HOVER = 0xFF3A3A3A;
    private static final int BTN_OUTLINE = 0xFF555555;

    /**
     * Receives its own copy of each new selection, or ItemStack.EMPTY when cleared; may be null.
     */
    private final Consumer<ItemStack> onPick;
    /**
     * Run only when a change flagged as layout-affecting really alters the height; may be null.
     */
    private final Runnable onLayoutChanged;
    /**
     * Null means every non-empty stack may be picked.
     */
    private final Predicate<ItemStack> selectableFilter;
    private final boolean includeChestArmor;
    private final boolean includeOffhand;
    private final int cellSize;

    /**
     * Never null: either ItemStack.EMPTY or a copy, so later changes to the inventory stack do not
     * alter the preview.
     */
    private ItemStack selected;
    /**
     * Chooses between the full grid layout and the collapsed preview row; the widget height is
     * derived from it through computeHeight.
     */
    private boolean gridOpen;
    /**
     * Text scale handed to UiText; setUiScale replaces non-positive values with 1.
     */
    private float uiScale = 1.0F;

    public InventoryPickWidget(
            int x, int y, int width,
            Consumer<ItemStack> onPick,
            ItemStack initialSelected) {
        this(x, y, width, DEFAULT_CELL, onPick, initialSelected, null);
    }

    public InventoryPickWidget(
            int x, int y, int width, int cellSize,
            Consumer<ItemStack> onPick,
            ItemStack initialSelected) {
        this(x, y, width, cellSize, onPick, initialSelected, null);
    }

    public InventoryPickWidget(
            int x, int y, int width, int cellSize,
            Consumer<ItemStack> onPick,
            ItemStack initialSelected,
            Runnable onLayoutChanged) {
        // The grid starts open exactly when nothing is selected yet, so there is something to pick
        // from.
        this(x, y, width, cellSize, onPick, initialSelected, initialSelected == null || initialSelected.isEmpty(), onLayoutChanged);
    }

    public InventoryPickWidget(
            int x, int y, int width, int cellSize,
            Consumer<ItemStack> onPick,
            ItemStack initialSelected,
            boolean gridOpen,
            Runnable onLayoutChanged) {
        // Defaults: no filter, offhand shown, chest armor hidden, and the standard label.
        this(x, y, width, cellSize, onPick, initialSelected, gridOpen, onLayoutChanged, null, false, true, null);
    }

    public InventoryPickWidget(
            int x, int y, int width, int cellSize,
            Consumer<ItemStack> onPick,
            ItemStack initialSelected,
            boolean gridOpen,
            Runnable onLayoutChanged,
            Predicate<ItemStack> selectableFilter,
            boolean includeChestArmor,
            boolean includeOffhand,
            Component label) {
        // Fields cannot be set before super, so this uses the unclamped cellSize; width and height
        // are corrected after the clamp below.
        super(x, y, Math.max(width, minWidth(cellSize)), getHeight(cellSize, gridOpen),
                label != null ? label : Component.translatable("blockauras.gui.effect.copy_from"));
        this.onPick = onPick;
        this.onLayoutChanged = onLayoutChanged;
        this.selectableFilter = selectableFilter;
        this.includeChestArmor = includeChestArmor;
        this.includeOffhand = includeOffhand;
        // Clamped to at least 8; every layout helper uses this field, not the argument.
        this.cellSize = Math.max(8, cellSize);
        this.selected = initialSelected == null || initialSelected.isEmpty() ? ItemStack.EMPTY : initialSelected.copy();
        this.gridOpen = gridOpen;
        // Recompute width and height with cellSize clamped to at least 8. For example, cellSize 4
        // gives a minimum width of 60 (from the collapsed row), but the clamped 8 raises it to 82.
        // With both the offhand and the chest slot the hotbar row holds one more cell and gap.
        this.setWidth(Math.max(this.width, minWidth(this.cellSize)
                + (includeOffhand && includeChestArmor ? this.cellSize + OFFHAND_GAP : 0)));
        this.setHeight(computeHeight());
    }

    /**
     * Empty stacks are never selectable; without a filter, any other stack is.
     */
    private boolean isSelectable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return selectableFilter == null || selectableFilter.test(stack);
    }

    /**
     * Chest armor index counted past Inventory.INVENTORY_SIZE; readers fetch it only when it is
     * below getContainerSize, otherwise the cell shows empty.
     */
    private static int chestArmorSlot() {
        return Inventory.INVENTORY_SIZE + EquipmentSlot.CHEST.getIndex();
    }

    /** Minimum widget width: full main+hotbar strip plus one extra column, or preview slot plus the 52-wide change button. */
    public static int minWidth(int cellSize) {
        // Nine cells, the gap, and one extra cell; at cell 18 this is 9*18 + 2 + 18 = 182.
        int gridW = 9 * cellSize + MAIN_HOTBAR_GAP + cellSize;
        // At cell 18 this is 18 + 4 + 52 = 74; since 10c + 2 >= c + 56 once c >= 6, the grid width
        // wins for every clamped cell size.
        int collapsedW = cellSize + PREVIEW_GAP + CHANGE_BTN_W;
        return Math.max(gridW, collapsedW);
    }

    public static int getHeight(int cellSize) {
        return getHeight(cellSize, true);
    }

    public static int getHeight(int cellSize, boolean gridOpen) {
        if (!gridOpen) {
            return collapsedHeight(cellSize);
        }
        int gridH = gridHeight(cellSize);
        // Title row, grid, gap, preview label, then preview cell; at cell 18: 10 + 74 + 4 + 10 +
        // 18 = 116.
        return LABEL_H + gridH + PREVIEW_GAP + PREVIEW_LABEL_H + cellSize;
    }

    /** Height when the inline inventory grid is collapsed (selected preview only + change button). */
    public static int collapsedHeight(int cellSize) {
        // At cell 18 this is 10 + 18 = 28; no title row is drawn while collapsed.
        return PREVIEW_LABEL_H + cellSize;
    }

    /** Grid-only height: main 3 rows + hotbar row with optional offhand at cell size. */
    public static int gridHeight(int cellSize) {
        // The offhand and chest cells share the hotbar row, so they add width but never height; at
        // cell 18 this is 74.
        return 4 * cellSize + MAIN_HOTBAR_GAP;
    }

    public int computeHeight() {
        return getHeight(cellSize, gridOpen);
    }

    public boolean isGridOpen() {
        return gridOpen;
    }

    public ItemStack getSelected() {
        // A copy, so callers cannot change the stored selection.
        return selected.isEmpty() ? ItemStack.EMPTY : selected.copy();
    }

    /** Updates the preview slot without firing onPick. */
    public void setSelected(ItemStack stack) {
        // gridOpen and the height are left as they are, so onLayoutChanged is not run either.
        this.selected = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
    }

    private Inventory inventoryOrNull() {
        // With no player, every slot draws empty and a click on a grid cell clears the selection.
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? null : player.getInventory();
    }

    private int gridLeft() {
        return this.getX();
    }

    private int gridTop() {
        return this.getY() + LABEL_H;
    }

    private int previewLabelY() {
        // Collapsed, the preview label moves to the widget top because neither the title nor the
        // grid is drawn.
        if (!gridOpen) {
            return this.getY();
        }
        return gridTop() + gridHeight(cellSize) + PREVIEW_GAP;
    }

    private int previewSlotY() {
        return previewLabelY() + PREVIEW_LABEL_H;
    }

    private int previewSlotX() {
        return gridLeft();
    }

    private int changeBtnX() {
        return previewSlotX() + cellSize + PREVIEW_GAP;
    }

    private int changeBtnY() {
        return previewSlotY();
    }

    private int changeBtnW() {
        return CHANGE_BTN_W;
    }

    private int changeBtnH() {
        return cellSize;
    }

    private boolean isOverChange(double mouseX, double mouseY) {
        // Same condition renderWidget uses to draw the button, so clicks only hit it while it is
        // visible.
        if (gridOpen || selected.isEmpty()) {
            return false;
        }
        int bx = changeBtnX();
        int by = changeBtnY();
        int bw = changeBtnW();
        int bh = changeBtnH();
        return mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh;
    }

    /**
     * @return inventory index (0–35), {@link Inventory#SLOT_OFFHAND} (40), the chest armor slot, or
     *         Integer.MIN_VALUE if no hit.
     */
    private int slotAt(double mouseX, double mouseY) {
        // Nothing is drawn in the grid area while collapsed, so no cell can be hit.
        if (!gridOpen) {
            return Integer.MIN_VALUE;
        }
        int left = gridLeft();
        int top = gridTop();
        int c = cellSize;

        // Main rows map onto indices 9-35 in reading order; row 1, column 4 gives 9 + 9 + 4 = 22,
        // the same numbering renderWidget draws.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = left + col * c;
                int sy = top + row * c;
                if (mouseX >= sx && mouseX < sx + c && mouseY >= sy && mouseY < sy + c) {
                    return 9 + row * 9 + col; // main inventory 9-35
                }
            }
        }

        int hotbarY = top + 3 * c + MAIN_HOTBAR_GAP;
        for (int col = 0; col < 9; col++) {
            int sx = left + col * c;
            if (mouseX >= sx && mouseX < sx + c && mouseY >= hotbarY && mouseY < hotbarY + c) {
                return col; // hotbar 0-8
            }
        }

        // The first extra cell starts one gap past the ninth column: left + 164 at cell 18.
        int extraX = left + 9 * c + OFFHAND_GAP;
        if (includeOffhand && mouseX >= extraX && mouseX < extraX + c && mouseY >= hotbarY && mouseY < hotbarY + c) {
            return Inventory.SLOT_OFFHAND; // offhand 40
        }
        if (includeChestArmor) {
            // Chest takes the first extra position when offhand is off, otherwise the next one,
            // matching the draw order in renderWidget.
            int cx = includeOffhand ? extraX + c + OFFHAND_GAP : extraX;
            if (mouseX >= cx && mouseX < cx + c && mouseY >= hotbarY && mouseY < hotbarY + c) {
                return chestArmorSlot();
            }
        }

        return Integer.MIN_VALUE;
    }

    private boolean isOverPreview(double mouseX, double mouseY) {
        int sx = previewSlotX();
        int sy = previewSlotY();
        int c = cellSize;
        return mouseX >= sx && mouseX < sx + c && mouseY >= sy && mouseY < sy + c;
    }

    private void drawItemSlot(
            GuiGraphics graphics,
            int sx, int sy,
            ItemStack stack,
            int mouseX, int mouseY,
            boolean selectedOutline,
            boolean matchOutline,
            int outlineColor) {
        int c = cellSize;
        graphics.fill(sx, sy, sx + c, sy + c, SLOT_BG);
        graphics.renderOutline(sx, sy, c, c, SLOT_BORDER);

        if (!stack.isEmpty()) {
            // Centers the 16-pixel icon; at cell 8 the offset is (8 - 16) / 2 = -4, so the icon
            // extends 4 pixels past each side.
            int ix = sx + (c - 16) / 2;
            int iy = sy + (c - 16) / 2;
            graphics.renderItem(stack, ix, iy);
            graphics.renderItemDecorations(Minecraft.getInstance().font, stack, ix, iy);
        }

        boolean hover = mouseX >= sx && mouseX < sx + c && mouseY >= sy && mouseY < sy + c;
        // At most one highlight is drawn over the grey border: selected first, then matching, then
        // hover.
        if (selectedOutline) {
            graphics.renderOutline(sx, sy, c, c, outlineColor);
        } else if (matchOutline) {
            graphics.renderOutline(sx, sy, c, c, MATCH_OUTLINE);
        } else if (hover) {
            graphics.renderOutline(sx, sy, c, c, HOVER_OUTLINE);
        }
    }

    private void drawLiveSlot(GuiGraphics graphics, int sx, int sy, int invSlot, Inventory inv, int mouseX, int mouseY) {
        ItemStack stack = ItemStack.EMPTY;
        // Out-of-range indices, such as a chest index beyond a smaller container, are drawn as
        // empty rather than read.
        if (inv != null && invSlot >= 0 && invSlot < inv.getContainerSize()) {
            stack = inv.getItem(invSlot);
        }
        // Marks every live slot that ItemStack.matches the selection, so all matching stacks in
        // the inventory light up together.
        boolean matches = !selected.isEmpty()
                && !stack.isEmpty()
                && ItemStack.matches(selected, stack);
        drawItemSlot(graphics, sx, sy, stack, mouseX, mouseY, false, matches, SELECTED_OUTLINE);
    }

    private void drawChangeButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int bx = changeBtnX();
        int by = changeBtnY();
        int bw = changeBtnW();
        int bh = changeBtnH();
        boolean hover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh;
        graphics.fill(bx, by, bx + bw, by + bh, hover ? BTN_BG_HOVER : BTN_BG);
        graphics.renderOutline(bx, by, bw, bh, BTN_OUTLINE);

        Font font = Minecraft.getInstance().font;
        Component label = Component.translatable("blockauras.gui.effect.change_item");
        int tw = UiText.width(font, label, uiScale);
        // Centered, but pinned to the left edge rather than starting left of the button when the
        // text is wider.
        int tx = bx + Math.max(0, (bw - tw) / 2);
        int ty = UiText.centerY(by, bh, uiScale);
        UiText.draw(graphics, font, label, tx, ty, 0xFFFFFFFF, uiScale);
    }

    private void applyHeightAndNotify(boolean heightMayChange) {
        // The height is always refreshed; the listener hears only about real changes that the
        // caller flagged.
        int before = this.getHeight();
        int after = this.computeHeight();
        this.setHeight(after);
        if (heightMayChange && before != after && onLayoutChanged != null) {
            onLayoutChanged.run();
        }
    }

    private void openGrid() {
        // Already open means no height change and no callback.
        if (gridOpen) {
            return;
        }
        gridOpen = true;
        applyHeightAndNotify(true);
    }

    private void firePick(ItemStack pick) {
        // Copied so the inventory stack stays independent of the selection.
        selected = pick == null || pick.isEmpty() ? ItemStack.EMPTY : pick.copy();
        // The open state follows the selection: clearing reopens the grid, picking collapses it.
        boolean wantOpen = selected.isEmpty();
        boolean heightMayChange = gridOpen != wantOpen;
        gridOpen = wantOpen;
        // onPick runs before the height update, so a callback reading getHeight still sees the old
        // value.
        if (onPick != null) {
            // A second copy, so the receiver may keep or modify it without touching the stored
            // selection.
            onPick.accept(selected.isEmpty() ? ItemStack.EMPTY : selected.copy());
        }
        applyHeightAndNotify(heightMayChange);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;

        // Title and grid are drawn only while open; the preview below is drawn in both states.
        if (gridOpen) {
            UiText.draw(graphics, font, this.getMessage(), this.getX(), this.getY(), 0xFFE8E8E8, uiScale);

            Inventory inv = inventoryOrNull();
            int left = gridLeft();
            int top = gridTop();
            int c = cellSize;

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    int slot = 9 + row * 9 + col;
                    drawLiveSlot(graphics, left + col * c, top + row * c, slot, inv, mouseX, mouseY);
                }
            }
            int hotbarY = top + 3 * c + MAIN_HOTBAR_GAP;
            for (int col = 0; col < 9; col++) {
                drawLiveSlot(graphics, left + col * c, hotbarY, col, inv, mouseX, mouseY);
            }

            int extraX = left + 9 * c + OFFHAND_GAP;
            if (includeOffhand) {
                // Offhand comes before chest, and extraX moves on only when offhand is drawn,
                // mirroring slotAt.
                drawLiveSlot(graphics, extraX, hotbarY, Inventory.SLOT_OFFHAND, inv, mouseX, mouseY);
                extraX += c + OFFHAND_GAP;
            }
            if (includeChestArmor) {
                drawLiveSlot(graphics, extraX, hotbarY, chestArmorSlot(), inv, mouseX, mouseY);
            }
        }

        Component previewLabel = Component.translatable("blockauras.gui.effect.selected_item");
        UiText.draw(graphics, font, previewLabel, this.getX(), previewLabelY(), 0xFFE8E8E8, uiScale);

        // The preview gets the green outline whenever it holds something.
        drawItemSlot(graphics, previewSlotX(), previewSlotY(), selected, mouseX, mouseY, !selected.isEmpty(), false, PREVIEW_OUTLINE);

        if (!gridOpen && !selected.isEmpty()) {
            drawChangeButton(graphics, mouseX, mouseY);
        }
    }

    public void onClick(double mouseX, double mouseY, int button) {
        // Checked in order: change button, preview, then grid cells.
        if (isOverChange(mouseX, mouseY)) {
            openGrid();
            return;
        }

        if (isOverPreview(mouseX, mouseY)) {
            // Clicking a filled preview clears it, which also reopens the grid through firePick.
            if (!selected.isEmpty()) {
                firePick(ItemStack.EMPTY);
            }
            return;
        }

        if (!gridOpen) {
            return;
        }

        int slot = slotAt(mouseX, mouseY);
        if (slot == Integer.MIN_VALUE) {
            return;
        }

        Inventory inv = inventoryOrNull();
        ItemStack live = ItemStack.EMPTY;
        if (inv != null && slot >= 0 && slot < inv.getContainerSize()) {
            live = inv.getItem(slot);
        }

        // Clicking an empty cell clears the selection before the filter is consulted.
        if (live.isEmpty()) {
            firePick(ItemStack.EMPTY);
            return;
        }
        // Stacks the filter rejects are ignored and the current selection stays.
        if (!isSelectable(live)) {
            return;
        }

        // Toggle off on second click of the same item.
        if (!selected.isEmpty() && ItemStack.matches(selected, live)) {
            firePick(ItemStack.EMPTY);
            return;
        }

        // Picking collapses the grid, so choosing again goes through the change button.
        firePick(live.copy());
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.active || !this.visible) {
            return false;
        }
        if (!this.isValidClickButton(button)) {
            return false;
        }
        if (!this.clicked(mouseX, mouseY)) {
            return false;
        }
        // Clicks inside the bounds that hit no cell, preview or button return false, so no sound
        // plays and other widgets may take the event.
        if (slotAt(mouseX, mouseY) == Integer.MIN_VALUE
                && !isOverPreview(mouseX, mouseY)
                && !isOverChange(mouseX, mouseY)) {
            return false;
        }
        // The click sound plays before the click is handled.
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onClick(mouseX, mouseY, button);
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the label, then the selected item's name as a hint when one is set.
        output.add(NarratedElementType.TITLE, this.getMessage());
        if (!selected.isEmpty()) {
            output.add(NarratedElementType.HINT, selected.getHoverName());
        }
    }
}
