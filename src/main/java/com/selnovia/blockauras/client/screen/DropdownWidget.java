/*
 * A single-select dropdown: closed, it shows the chosen option's label or a placeholder with an
 * arrow; open, its option list is drawn by renderOverlay, which the host screen calls after other
 * widgets. Selection is held as an id string, and refreshMessage keeps the widget message in step
 * whenever the id or the list changes. Hit testing, clicks, scrolling and drawing all go through
 * menuTop and menuBottom, which depend on the dropUp flag picked on opening and on maxMenuHeight,
 * which fitToScreen can shrink. Choosing an option stores its id, closes the menu and then calls
 * onSelect.
 */
package com.selnovia.blockauras.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Dark themed single-select dropdown. Closed state shows the selected option
 * label; opening renders a scrollable list of options below or above the field.
 */
public class DropdownWidget extends AbstractWidget {
    /**
     * Both fields are required, so the id comparisons in this class never meet a null id.
     */
    public record Option(String id, Component label) {
        public Option {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(label, "label");
        }
    }

    private final List<Option> options = new ArrayList<>();
    private final Consumer<Option> onSelect;
    private final Runnable onOpen;
    private final Component placeholder;
    /**
     * Row height matches the field height but is at least 12 px.
     */
    private final int optionHeight;
    /**
     * Empty string means nothing is selected; setSelectedId maps null to empty so this is never
     * null.
     */
    private String selectedId = "";
    private boolean open = false;
    private boolean dropUp = false;
    private int maxMenuHeight;
    /**
     * Index of the first visible option, counted in rows, not pixels.
     */
    private int menuScroll = 0;
    private float uiScale = 1.0F;

    public DropdownWidget(int x,
                          int y,
                          int width,
                          int height,
                          Component placeholder,
                          List<Option> options,
                          Consumer<Option> onSelect,
                          Runnable onOpen) {
        super(x, y, width, height, placeholder == null ? Component.literal("Select") : placeholder);
        this.placeholder = placeholder == null ? Component.literal("Select") : placeholder;
        this.onSelect = onSelect;
        this.onOpen = onOpen;
        this.optionHeight = Math.max(12, height);
        // Default menu cap is eight rows.
        this.maxMenuHeight = optionHeight * 8;
        if (options != null) this.options.addAll(options);
        refreshMessage();
    }

    /**
     * Replacing the list drops a selection whose id no longer exists and resets scrolling;
     * onSelect is not called.
     */
    public void setOptions(List<Option> next) {
        options.clear();
        if (next != null) options.addAll(next);
        if (!selectedId.isEmpty() && findOption(selectedId) == null) {
            selectedId = "";
        }
        menuScroll = 0;
        refreshMessage();
    }

    /**
     * The id is not checked against the list; an unknown id keeps the placeholder shown while
     * getSelectedId still returns it.
     */
    public void setSelectedId(String id) {
        this.selectedId = id == null ? "" : id;
        refreshMessage();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        // Repeated calls with the current state do nothing, so onOpen fires once per opening;
        // closing only clears the flag.
        if (open == this.open) return;
        this.open = open;
        if (open) {
            menuScroll = 0;
            recomputeDropDirection();
            ensureSelectedVisible();
            if (onOpen != null) onOpen.run();
        }
    }

    public void close() {
        open = false;
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale <= 0.0F ? 1.0F : uiScale;
    }

    public float uiScale() {
        return uiScale;
    }

    public void setMaxMenuHeight(int maxMenuHeight) {
        // Never less than one row, which keeps visibleOptionCount from reaching zero for a
        // non-empty list.
        this.maxMenuHeight = Math.max(optionHeight, maxMenuHeight);
    }

    private void refreshMessage() {
        Option sel = findOption(selectedId);
        setMessage(sel != null ? sel.label() : placeholder);
    }

    private Option findOption(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Option o : options) {
            if (o.id().equals(id)) return o;
        }
        return null;
    }

    private void recomputeDropDirection() {
        Minecraft mc = Minecraft.getInstance();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int below = menuPixelHeight();
        int spaceBelow = screenH - (getY() + height);
        int spaceAbove = getY();
        // Drops up only when the menu does not fit below and there is more room above. Screen 240
        // high, field at y 200 with height 20 and a 100 px menu: 20 px below, 200 above, so it
        // opens upward.
        dropUp = spaceBelow < below && spaceAbove > spaceBelow;
    }

    private int menuPixelHeight() {
        int full = options.size() * optionHeight;
        return Math.min(full, maxMenuHeight);
    }

    private int visibleOptionCount() {
        if (options.isEmpty()) {
            return 0;
        }
        // Partial rows are not counted: a 110 px cap with 20 px rows shows 5 rows and leaves a 10
        // px strip empty.
        return Math.max(1, menuPixelHeight() / optionHeight);
    }

    private int maxMenuScroll() {
        // Twelve options with 5 visible allow first-row indices 0 to 7.
        return Math.max(0, options.size() - visibleOptionCount());
    }

    private void clampMenuScroll() {
        menuScroll = Mth.clamp(menuScroll, 0, maxMenuScroll());
    }

    private void ensureSelectedVisible() {
        if (selectedId.isEmpty() || options.isEmpty()) {
            return;
        }

        int idx = -1;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).id().equals(selectedId)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            return;
        }

        // Scrolls the minimum needed: with the selection at index 9, scroll 0 and 5 visible rows,
        // scroll becomes 5 so the selection sits on the last visible row.
        int visible = visibleOptionCount();
        if (idx < menuScroll) {
            menuScroll = idx;
        } else if (idx >= menuScroll + visible) {
            menuScroll = idx - visible + 1;
        }
        clampMenuScroll();
    }

    private int menuTop() {
        int h = menuPixelHeight();
        // Dropping up places the menu's bottom edge on the field's top edge.
        return dropUp ? getY() - h : getY() + height;
    }

    private int menuBottom() {
        return menuTop() + menuPixelHeight();
    }

    /**
     * The closed field always counts; the menu area counts only while open with options, and a
     * hidden or inactive widget counts nowhere.
     */
    public boolean isOverExpanded(double mouseX, double mouseY) {
        if (!visible || !active) return false;
        if (isOverClosed(mouseX, mouseY)) return true;
        if (!open || options.isEmpty()) return false;
        return mouseX >= getX() && mouseX < getX() + width
                && mouseY >= menuTop() && mouseY < menuBottom();
    }

    /** True if the given rect overlaps this widget's open menu (not the closed field). */
    public boolean overlapsOpenMenu(int wx, int wy, int ww, int wh) {
        if (!open || options.isEmpty()) return false;
        int mx0 = getX();
        int my0 = menuTop();
        int mx1 = getX() + width;
        int my1 = menuBottom();
        int wx1 = wx + ww;
        int wy1 = wy + wh;
        // Strict comparisons, so rectangles that only touch at an edge do not overlap.
        return wx < mx1 && wx1 > mx0 && wy < my1 && wy1 > my0;
    }

    private boolean isOverClosed(double mouseX, double mouseY) {
        return mouseX >= getX() && mouseX < getX() + width
                && mouseY >= getY() && mouseY < getY() + height;
    }

    private int optionIndexAt(double mouseX, double mouseY) {
        if (!open || options.isEmpty()) return -1;
        if (mouseX < getX() || mouseX >= getX() + width) return -1;
        int top = menuTop();
        int bottom = menuBottom();
        if (mouseY < top || mouseY >= bottom) return -1;
        // Maps a point to a row: menu top 100, rows 20 px, mouseY 147 gives local row 2, and with
        // scroll 3 the option index 5. Points in the empty strip below the last whole row return
        // -1.
        int local = (int) ((mouseY - top) / optionHeight);
        int visible = visibleOptionCount();
        if (local < 0 || local >= visible) return -1;
        int idx = menuScroll + local;
        if (idx < 0 || idx >= options.size()) return -1;
        return idx;
    }

    /**
     * Both overrides widen the hit area to the open menu, which lies outside the widget's own
     * bounds.
     */
    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        return isOverExpanded(mouseX, mouseY);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return isOverExpanded(mouseX, mouseY);
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // A click while closed opens the menu; while open it selects a row or, anywhere else,
        // closes it.
        if (!open) {
            setOpen(true);
            return;
        }
        int idx = optionIndexAt(mouseX, mouseY);
        if (idx >= 0) {
            Option chosen = options.get(idx);
            // Selection, message and closing are done before onSelect, so the callback sees the
            // final state.
            selectedId = chosen.id();
            refreshMessage();
            open = false;
            if (onSelect != null) onSelect.accept(chosen);
            return;
        }
        if (isOverClosed(mouseX, mouseY)) {
            open = false;
            return;
        }
        open = false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || !isValidClickButton(button)) return false;
        if (isOverExpanded(mouseX, mouseY)) {
            playDownSound(Minecraft.getInstance().getSoundManager());
            onClick(mouseX, mouseY, button);
            return true;
        }
        // A click elsewhere closes the menu but returns false so the screen can still hand the
        // click to other widgets.
        if (open) {
            open = false;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!open || !isOverExpanded(mouseX, mouseY) || maxMenuScroll() <= 0) {
            return false;
        }
        // Moves one row per event whatever the scroll amount; positive scrollY moves toward the
        // top of the list.
        menuScroll = Mth.clamp(menuScroll - (int) Math.signum(scrollY), 0, maxMenuScroll());
        return true;
    }

    @Override
    public void playDownSound(SoundManager handler) {
        super.playDownSound(handler);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The hover highlight is suppressed while open.
        int bg = isHoveredOrFocused() && !open ? 0xFF3A3A3A : 0xFF252525;
        int border = open ? 0xFF707070 : 0xFF555555;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
        graphics.renderOutline(getX(), getY(), width, height, border);

        Font font = Minecraft.getInstance().font;
        int textColor = active ? 0xFFFFFFFF : 0xFF808080;
        int textPad = Math.max(2, Math.round(4.0F * uiScale));
        int arrowW = Math.max(6, Math.round(10f * uiScale));
        // Text is clipped to leave both paddings and the arrow column free, never below 8 px.
        int maxTextW = Math.max(8, width - textPad * 2 - arrowW);
        String raw = getMessage().getString();
        String clipped = UiText.clip(font, raw, maxTextW, uiScale);
        int textY = UiText.centerY(getY(), height, uiScale);
        UiText.draw(graphics, font, clipped, getX() + textPad, textY, textColor, uiScale);
        UiText.draw(graphics, font, open ? "^" : "v",
                getX() + width - arrowW, textY, 0xFFB0B0B0, uiScale);
    }

    /** Called by the host screen so the expanded menu renders on top of other widgets. */
    public void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!open || !visible) return;
        graphics.pose().pushPose();
        // Drawing at depth 400 puts the menu in front of widgets drawn at lower depths;
        // renderWidget itself never draws the menu.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        renderMenu(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    private void renderMenu(GuiGraphics graphics, int mouseX, int mouseY) {
        if (options.isEmpty()) return;
        // Clamped before drawing because the options or cap may have changed while open;
        // setMaxMenuHeight itself does not clamp.
        clampMenuScroll();
        int top = menuTop();
        int h = menuPixelHeight();
        graphics.fill(getX(), top, getX() + width, top + h, 0xFF141414);
        graphics.renderOutline(getX(), top, width, h, 0xFF555555);

        Font font = Minecraft.getInstance().font;
        int visible = visibleOptionCount();
        for (int local = 0; local < visible; local++) {
            int i = menuScroll + local;
            if (i < 0 || i >= options.size()) break;
            int oy = top + local * optionHeight;
            boolean hovered = mouseX >= getX() && mouseX < getX() + width
                    && mouseY >= oy && mouseY < oy + optionHeight;
            boolean selected = options.get(i).id().equals(selectedId);
            // Hover takes precedence over the selected-row shade.
            int rowBg = hovered ? 0xFF3A3A3A
                    : (selected ? 0xFF2A2A2A : 0xFF1A1A1A);
            // Rows are inset 1 px on each side so the menu outline stays visible.
            graphics.fill(getX() + 1, oy, getX() + width - 1, oy + optionHeight, rowBg);
            String label = options.get(i).label().getString();
            int pad = Math.max(2, Math.round(4.0F * uiScale));
            String clipped = UiText.clip(font, label, width - pad * 2, uiScale);
            UiText.draw(graphics, font, clipped,
                    getX() + pad, UiText.centerY(oy, optionHeight, uiScale), 0xFFFFFFFF, uiScale);
        }
        int maxScroll = maxMenuScroll();
        if (maxScroll > 0) {
            int trackX = getX() + width - 3;
            int trackTop = top + 1;
            int trackH = h - 2;
            graphics.fill(trackX, trackTop, trackX + 2, trackTop + trackH, 0xFF1A1A1A);
            // Thumb size follows the visible share: a 98 px track, 5 visible of 12 options gives a
            // 40 px thumb; at scroll 7, the maximum, it moves the full 58 px travel to the track
            // bottom.
            int thumbH = Math.max(4, trackH * visible / options.size());
            int thumbTravel = trackH - thumbH;
            int thumbY = trackTop + (maxScroll == 0 ? 0 : thumbTravel * menuScroll / maxScroll);
            graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, 0xFF666666);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    /**
     * Pairs ids and labels by index; extra entries in the longer list are dropped, and a null
     * element fails the Option check.
     */
    public static List<Option> optionsOf(List<String> ids, List<Component> labels) {
        List<Option> list = new ArrayList<>();
        int n = Math.min(ids.size(), labels.size());
        for (int i = 0; i < n; i++) {
            list.add(new Option(ids.get(i), labels.get(i)));
        }
        return list;
    }

    /** Limits the menu height to the free space above or below the field, at most eight options. */
    public void fitToScreen(Screen screen) {
        if (screen == null) return;
        int below = Math.max(optionHeight, screen.height - (getY() + height) - 4);
        int above = Math.max(optionHeight, getY() - 4);
        // Example: screen 240 high, field at y 200, height 20, rows 20 px: below is max(20, 16) =
        // 20, above 196, so the cap is 196 clamped to 160. If open, the direction and scroll are
        // recomputed for the new cap.
        setMaxMenuHeight(Mth.clamp(Math.max(below, above), optionHeight, optionHeight * 8));
        if (open) {
            recomputeDropDirection();
            clampMenuScroll();
        }
    }
}
