/*
 * Draws the aura editor as its own movable, resizable window on top of a container screen, with a
 * list on the left and an editor on the right. The left list shows either the player's aura
 * library tree or the auras placed in the world. The right side holds the name box and the
 * Triggers, Effects, Limits and Indicator tabs. Each edit changes the selected AuraDefinition held
 * in ClientAuraState in place, then syncToServer sends either the whole library or that one placed
 * aura. Almost every change ends in rebuildUi, which discards the dynamic widgets and rebuilds
 * them from the current state, window geometry and scale. Static fields carry the tab and scroll
 * positions across a close and reopen of the screen.
 */
package com.selnovia.blockauras.client.screen;

import com.selnovia.blockauras.client.ClientAuraState;
import com.selnovia.blockauras.client.IndicatorTextures;
import com.selnovia.blockauras.compat.backpacks.SophisticatedBackpacksCompat;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.AuraImportExport;
import com.selnovia.blockauras.data.BoundPosParams;
import com.selnovia.blockauras.data.EffectEntry;
import com.selnovia.blockauras.data.EffectParamSchema;
import com.selnovia.blockauras.data.EffectType;
import com.selnovia.blockauras.data.FireMode;
import com.selnovia.blockauras.data.Indicator;
import com.selnovia.blockauras.data.ItemStackSnapshot;
import com.selnovia.blockauras.data.Limits;
import com.selnovia.blockauras.data.MatchMode;
import com.selnovia.blockauras.data.PlayerAuraLibrary;
import com.selnovia.blockauras.data.TriggerCategory;
import com.selnovia.blockauras.data.TriggerEntry;
import com.selnovia.blockauras.data.TriggerParamSchema;
import com.selnovia.blockauras.data.TriggerSubcategories;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.data.ZoneShape;
import com.selnovia.blockauras.network.RequestRemoveAuraPayload;
import com.selnovia.blockauras.network.SelectAuraPayload;
import com.selnovia.blockauras.network.UpdateLibraryPayload;
import com.selnovia.blockauras.network.UpdatePlacedAuraPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The container slots and labels are never drawn, because renderBg and renderLabels are empty. The
 * visible window floats freely at winX/winY with size winW by winH, independent of the vanilla
 * leftPos/topPos image area.
 */
public class AuraEditorScreen extends AbstractContainerScreen<AuraEditorMenu> {
    /**
     * Range of the UI scale factor. The options slider maps its 0..1 position linearly onto this
     * range, so a slider position of 0.5 gives a scale of 0.5 + 0.5 * 1.5 = 1.25.
     */
    private static final float SCALE_MIN = 0.5F;
    private static final float SCALE_MAX = 2.0F;
    private static final int INVERT_ACTIVE_BG = 0xFFC8A84A;
    private static final int INVERT_ACTIVE_BG_HOVER = 0xFFD4B85A;
    private static final int INVERT_ACTIVE_OUTLINE = 0xFFE8D080;
    private static final int WIN_BG = 0xF0080808;
    private static final int TITLE_BG = 0xFF1A1A1A;
    private static final int OUTLINE = 0xFF555555;
    private static final int DIVIDER = 0xFF3A3A3A;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_SOFT = 0xFFE8E8E8;
    private static final int TEXT_DIM = 0xFFAAAAAA;
    private static final int ROW_SELECTED_BG = 0xFF2E2E2E;
    private static final int PREVIEW_BG = 0xFF121212;
    private static final int BTN_BG = 0xFF252525;
    private static final int BTN_BG_HOVER = 0xFF3A3A3A;
    private static final int BTN_OUTLINE = 0xFF555555;

    /**
     * Top-left corner of the drawn window in screen coordinates. init centres it, and a title-bar
     * drag moves it. Every layout, hit test and drawing method offsets from these two fields.
     */
    private int winX;
    private int winY;

    /**
     * Expose the window rectangle so callers outside the screen can find where the floating window
     * is drawn.
     */
    public int getWindowX() {
        return winX;
    }

    public int getWindowY() {
        return winY;
    }

    public int getWindowWidth() {
        return winW;
    }

    public int getWindowHeight() {
        return winH;
    }

    /**
     * Window size and the divider offset measured from winX. A corner drag resizes the window, but
     * never below scaled(280) by scaled(160). The divider is kept between scaled(80) and winW -
     * scaled(140) while it is dragged.
     */
    private int winW = 360;
    private int winH = 220;
    private int dividerX = 120;
    /**
     * Drag modes. mouseClicked sets at most one of them, mouseDragged acts on whichever is set,
     * and mouseReleased clears all three.
     */
    private boolean draggingWindow;
    private boolean resizingWindow;
    private boolean draggingDivider;
    /**
     * Where the cursor sat inside the title bar at the moment of the press. This keeps the window
     * from jumping so its corner meets the cursor when a move begins.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Right-pane tabs. A group aura shows only INDICATOR, and rebuildUi forces that tab whenever a
     * group is selected.
     */
    private enum Tab { TRIGGERS, EFFECTS, LIMITS, INDICATOR }

    /**
     * MAIN shows the list and the tabs. Each other PanelMode replaces the whole window body with
     * one panel until it is closed or Escape is pressed. LeftMode chooses whether the left column
     * lists library auras or placed auras.
     */
    private enum PanelMode { MAIN, OPTIONS, EXPORT, IMPORT, CONFIRM_DELETE_PLACED }
    private enum LeftMode { LIBRARY, PLACED }
    private Tab currentTab = Tab.TRIGGERS;
    private PanelMode panelMode = PanelMode.MAIN;
    private LeftMode leftMode = LeftMode.LIBRARY;
    /**
     * Face key of the placed aura being edited in PLACED mode. It is resolved again through
     * ClientAuraState.getPlacedByKey on every use, so a null result simply means nothing is
     * selected.
     */
    private String selectedPlacedKey;
    /**
     * Key of the placed aura waiting for the user to confirm deletion. It is set only by the row's
     * X button and cleared by confirm, cancel or Escape.
     */
    private String pendingDeletePlacedKey;

    /**
     * Multiplier applied to every layout length through scaled(). The constructor reads it from
     * ClientAuraState, and adjustGuiScale and the options slider write it back there.
     */
    private float scale = 1.0F;

    /**
     * Whether each colour section in the options panel shows its A/R/G/B sliders. These flags
     * persist across rebuilds for this screen instance.
     */
    private boolean optionsHighlightExpanded;
    private boolean optionsZoneExpanded;
    /**
     * Position of each colour swatch, recorded while the options panel is laid out.
     * Integer.MIN_VALUE means the swatch was not laid out, and drawOptionsColorSwatches then skips
     * it.
     */
    private int optionsHighlightSwatchX = Integer.MIN_VALUE;
    private int optionsHighlightSwatchY;
    private int optionsZoneSwatchX = Integer.MIN_VALUE;
    private int optionsZoneSwatchY;
    private int optionsColorSwatchSize;

    /**
     * State shared by the export and import panels. importErrorKey is the suffix appended to
     * "blockauras.gui.import.error.". importDraft keeps the typed import text alive across
     * rebuilds.
     */
    private String exportPayload = "";
    private String importErrorKey = "";
    private String importDraft = "";
    /**
     * Text field of the export or import panel. Like nameBox, it is added with addRenderableWidget
     * instead of addDyn, so clearDynamic has to remove it separately.
     */
    private EditBox shareBox;

    private EditBox nameBox;
    /**
     * Every widget created through addDyn during a rebuild, in creation order. The order matters:
     * scrollRegionDynStart is an index into this list.
     */
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();
    /**
     * Edit boxes that accept dropped registry ids or tags from a recipe viewer. They are
     * registered in creation order and cleared on every rebuild.
     */
    private final List<DropField> dropFields = new ArrayList<>();
    /**
     * The tag-choice dropdown opened by applyTagChoice, if there is one. It is tracked so a second
     * drop, or choosing an option, removes it again.
     */
    private DropdownWidget pendingTagDropdown;
    /**
     * Category and effect type picked in the "add" dropdowns. The + buttons read these, and they
     * survive rebuilds so the choice stays shown.
     */
    private TriggerCategory pendingTriggerCategory = TriggerCategory.PLAYER;
    private EffectType pendingEffectType = EffectType.MESSAGE;
    /**
     * Scroll offset of the left list, counted in rows rather than pixels. Drawing and click
     * handling both skip this many rows.
     */
    private int listScroll;

    /**
     * Pixel scroll offsets of the trigger list and the effect list. Each tab builder clamps its
     * offset before laying out rows.
     */
    private int triggerScrollPx;

    private int effectScrollPx;

    /**
     * Index in dynamicWidgets of the first widget in the scrolling trigger or effect list, or -1
     * when the current view has no such list. Every widget from this index to the end is hidden,
     * clipped and click-guarded as part of the scroll region.
     */
    private int scrollRegionDynStart = -1;

    /**
     * These are static so they outlive this screen instance. scheduleResume fills them before the
     * screen is reopened, and applyPendingResume consumes them once in init.
     */
    private static String pendingResumeTab;
    private static int pendingResumeListScroll;
    private static int pendingResumeTriggerScroll;
    private static int pendingResumeEffectScroll;
    private static boolean hasPendingResume;
    private static String pendingResumePlacedKey;
    private static boolean pendingResumePlacedMode;

    /**
     * Library-list drag state. listDragId is armed on a row press, and listDragActive turns on
     * only after the cursor has moved LIST_DRAG_THRESHOLD pixels vertically. The mouse coordinates
     * position the ghost label and the drop target.
     */
    private UUID listDragId;
    private boolean listDragActive;
    private int listDragStartMouseY;
    private int listDragMouseX;
    private int listDragMouseY;
    /**
     * Vertical movement, in unscaled pixels, needed before a pressed library row becomes a drag. A
     * short click therefore only selects the row.
     */
    private static final int LIST_DRAG_THRESHOLD = 4;

    /**
     * Where the block-indicator hint text is drawn. buildIndicatorBlockControls sets it, and it is
     * reset to the sentinel on every rebuild.
     */
    private int blockHintX = Integer.MIN_VALUE;
    private int blockHintY = Integer.MIN_VALUE;

    /**
     * Labels for effect parameter rows. They are collected while the rows are laid out and drawn
     * only in render, inside the scissor, while the Effects tab is active.
     */
    private final List<ParamLabel> paramLabels = new ArrayList<>();

    private record ParamLabel(int x, int y, Component text) {}

    /**
     * Keys of the form "index:fieldKey" for inventory pickers whose grid stays open even though an
     * item is stored. Both the widget builder and effectEntryHeight read this set, so the measured
     * height and the real height agree.
     */
    private final Set<String> invPickOpenKeys = new HashSet<>();

    /**
     * The image size is used by the base class to compute leftPos/topPos. render translates the
     * foreground event by those values. The scale is loaded here so the first layout already uses
     * it.
     */
    public AuraEditorScreen(AuraEditorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 222;
        this.scale = ClientAuraState.getGuiScale();
    }

    /**
     * Stores tab and scroll positions to apply the next time an editor screen runs init. Only the
     * hasPendingResume flag makes applyPendingResume act.
     */
    public static void scheduleResume(String tab, int listScroll, int triggerScrollPx, int effectScrollPx) {
        pendingResumeTab = tab;
        pendingResumeListScroll = listScroll;
        pendingResumeTriggerScroll = triggerScrollPx;
        pendingResumeEffectScroll = effectScrollPx;
        hasPendingResume = true;
    }

    /**
     * Requests that the next screen open in PLACED mode on this face key. applyPendingResume
     * returns early without hasPendingResume, so this is applied only when scheduleResume was also
     * called.
     */
    public static void schedulePlacedResume(String placedFaceKey) {
        pendingResumePlacedKey = placedFaceKey;
        pendingResumePlacedMode = true;
    }

    /**
     * Consumes the scheduled state exactly once. An unknown tab name leaves currentTab unchanged,
     * and negative scrolls become 0. Upper bounds are clamped later by the tab builders and the
     * list drawing.
     */
    private void applyPendingResume() {
        if (!hasPendingResume) return;
        hasPendingResume = false;
        if (pendingResumeTab != null && !pendingResumeTab.isEmpty()) {
            try {
                this.currentTab = Tab.valueOf(pendingResumeTab);
            } catch (IllegalArgumentException ignored) {
            }
        }
        this.listScroll = Math.max(0, pendingResumeListScroll);
        this.triggerScrollPx = Math.max(0, pendingResumeTriggerScroll);
        this.effectScrollPx = Math.max(0, pendingResumeEffectScroll);
        if (pendingResumePlacedMode) {
            this.leftMode = LeftMode.PLACED;
            this.selectedPlacedKey = pendingResumePlacedKey;
            pendingResumePlacedMode = false;
            pendingResumePlacedKey = null;
        }
        pendingResumeTab = null;
    }

    /**
     * Called after a library sync so the list and the editors show the new data. Any open dropdown
     * or focus is lost because every widget is recreated.
     */
    public void onLibrarySynced() {
        rebuildUi();
    }

    /**
     * init also runs on every window resize, so the editor window is re-centred each time, 20
     * pixels above the true centre. The pending resume must be applied before rebuildUi so the
     * widgets are built for the restored tab and scroll.
     */
    @Override
    protected void init() {
        super.init();
        winX = (width - winW) / 2;
        winY = (height - winH) / 2 - 20;
        applyPendingResume();
        rebuildUi();
    }

    private PlayerAuraLibrary library() {
        return ClientAuraState.getLibrary();
    }

    /**
     * In PLACED mode the edited aura is the definition embedded in the selected placed aura.
     * Otherwise it is the library's selected aura. Either way the result may be null, and every
     * caller checks for that.
     */
    private AuraDefinition selected() {
        if (leftMode == LeftMode.PLACED) {
            WorldPlacedAura placed = selectedPlaced();
            return placed != null ? placed.getEmbedded() : null;
        }
        return library().getSelectedAura().orElse(null);
    }

    private WorldPlacedAura selectedPlaced() {
        return ClientAuraState.getPlacedByKey(selectedPlacedKey);
    }

    /**
     * Edits are applied to the objects in place before this is called, so it only serialises and
     * sends. In PLACED mode it sends just that aura with its position and face, and nothing is
     * sent if the placed aura or its embedded definition has gone. In library mode it sends the
     * whole library.
     */
    private void syncToServer() {
        if (leftMode == LeftMode.PLACED) {
            WorldPlacedAura placed = selectedPlaced();
            if (placed != null && placed.getEmbedded() != null) {
                PacketDistributor.sendToServer(
                        new UpdatePlacedAuraPayload(placed.getPos(), placed.getFace(), placed.getEmbedded().save()));
            }
            return;
        }
        PacketDistributor.sendToServer(
                new UpdateLibraryPayload(library().save()));
    }

    /**
     * Selects a placed aura by face key. A group jumps to the Indicator tab, because that is the
     * only tab a group has.
     */
    private void selectPlaced(String faceKey) {
        selectedPlacedKey = faceKey;
        WorldPlacedAura placed = selectedPlaced();
        if (placed != null && placed.getEmbedded() != null && placed.getEmbedded().isGroup()) {
            currentTab = Tab.INDICATOR;
        }
        rebuildUi();
    }

    /**
     * Keeps the placed auras owned by the local player. Entries with no owner, and all entries
     * when the player is unknown, are kept as well. The sort is by name ignoring case, then by x,
     * y and z, then by face name. Drawing and click handling both call this, so row N means the
     * same aura in both.
     */
    private List<WorldPlacedAura> placedListForUi() {
        List<WorldPlacedAura> list = new ArrayList<>();
        UUID self = minecraft != null && minecraft.player != null ? minecraft.player.getUUID() : null;
        for (WorldPlacedAura aura : ClientAuraState.getPlacedAuras()) {
            if (aura == null) continue;
            if (aura.getOwnerUuid() != null && self != null && !aura.getOwnerUuid().equals(self)) continue;
            list.add(aura);
        }
        list.sort(Comparator
                .comparing((WorldPlacedAura a) -> {
                    AuraDefinition e = a.getEmbedded();
                    return e != null && e.getName() != null ? e.getName() : "";
                }, String.CASE_INSENSITIVE_ORDER)
                .thenComparingInt(a -> a.getPos().getX())
                .thenComparingInt(a -> a.getPos().getY())
                .thenComparingInt(a -> a.getPos().getZ())
                .thenComparing(a -> a.getFace().getSerializedName()));
        return list;
    }

    /**
     * Example: a block at 10, 64, -3 on the north face gives "10, 64, -3 · north".
     */
    private static String formatPlacedCoords(WorldPlacedAura aura) {
        BlockPos p = aura.getPos();
        return p.getX() + ", " + p.getY() + ", " + p.getZ() + " · " + aura.getFace().getSerializedName();
    }

    /**
     * Updates the selection locally, tells the server, and rebuilds. A group selection switches to
     * the Indicator tab.
     */
    private void selectAura(UUID id) {
        library().setSelectedAuraId(id);
        PacketDistributor.sendToServer(new SelectAuraPayload(id));
        library().findById(id).ifPresent(a -> {
            if (a.isGroup()) currentTab = Tab.INDICATOR;
        });
        rebuildUi();
    }

    /**
     * Removes every dynamic widget plus the two boxes added outside addDyn. It resets the
     * per-layout sentinels so stale hint positions, labels, drop targets and the scroll-region
     * index cannot leak into the next layout.
     */
    private void clearDynamic() {
        for (AbstractWidget w : dynamicWidgets) {
            removeWidget(w);
        }
        dynamicWidgets.clear();
        if (nameBox != null) {
            removeWidget(nameBox);
            nameBox = null;
        }
        if (shareBox != null) {
            removeWidget(shareBox);
            shareBox = null;
        }
        blockHintX = Integer.MIN_VALUE;
        blockHintY = Integer.MIN_VALUE;
        paramLabels.clear();
        dropFields.clear();
        pendingTagDropdown = null;
        scrollRegionDynStart = -1;
    }

    /**
     * Pushes the current scale into the custom widget types that accept it, then tracks and
     * registers the widget. Vanilla widgets such as sliders and edit boxes pass through unchanged.
     */
    private <T extends AbstractWidget> T addDyn(T widget) {
        if (widget instanceof DropdownWidget dd) {
            dd.setUiScale(scale);
        } else if (widget instanceof DarkSquareButton dsb) {
            dsb.setUiScale(scale);
        } else if (widget instanceof ScaledButton sb) {
            sb.setUiScale(scale);
        } else if (widget instanceof InvertToggleButton itb) {
            itb.setUiScale(scale);
        } else if (widget instanceof InventoryPickWidget ipw) {
            ipw.setUiScale(scale);
        }
        dynamicWidgets.add(widget);
        addRenderableWidget(widget);
        return widget;
    }

    /**
     * An edit box that accepts drops, with its classified kind and the key and hint used to
     * classify it. Null key or hint are stored as empty strings.
     */
    public record DropField(EditBox box, RecipeViewerDropSupport.DropKind kind, String key, String hint) {
    }

    /**
     * Fields classified as NONE, and null boxes, are not registered, so the hit test never returns
     * them.
     */
    private void registerDropField(EditBox box, RecipeViewerDropSupport.DropKind kind, String key, String hint) {
        if (box == null || kind == null || kind == RecipeViewerDropSupport.DropKind.NONE) {
            return;
        }
        dropFields.add(new DropField(box, kind, key == null ? "" : key, hint == null ? "" : hint));
    }

    /**
     * Classifies the field from its key and hint before registering it. The four-argument overload
     * also passes the effect's filter mode, so a filter value box can be classified by the chosen
     * filter.
     */
    private void registerDropField(EditBox box, String key, String hint) {
        registerDropField(box, RecipeViewerDropSupport.classify(key, hint), key, hint);
    }

    private void registerDropField(EditBox box, String key, String hint, String filterMode) {
        registerDropField(box, RecipeViewerDropSupport.classify(key, hint, filterMode), key, hint);
    }

    /**
     * Searches from the last registered field, so a later field wins where boxes overlap. Hidden
     * or inactive boxes are skipped, which excludes scroll-region boxes that
     * applyScrollRegionVisibility hid.
     */
    public DropField hitTestDropField(double mouseX, double mouseY) {
        for (int i = dropFields.size() - 1; i >= 0; i--) {
            DropField f = dropFields.get(i);
            EditBox box = f.box();
            if (box == null || !box.visible || !box.active) {
                continue;
            }
            if (mouseX >= box.getX() && mouseX < box.getX() + box.getWidth()
                    && mouseY >= box.getY() && mouseY < box.getY() + box.getHeight()) {
                return f;
            }
        }
        return null;
    }

    /**
     * setValue fires the box's responder, so the dropped id is saved through the same path as
     * typing. Focusing the box then lets the user keep editing the dropped value.
     */
    public void applyRegistryId(EditBox box, String registryId) {
        if (box == null || registryId == null || registryId.isEmpty()) {
            return;
        }
        box.setValue(registryId);
        box.setFocused(true);
        this.setFocused(box);
    }

    /**
     * Returns false when there is no registry-id field under the cursor, so the caller can treat
     * the drop as unhandled.
     */
    public boolean applyRegistryIdAt(double mouseX, double mouseY, String registryId) {
        DropField hit = hitTestDropField(mouseX, mouseY);
        if (hit == null || hit.kind() != RecipeViewerDropSupport.DropKind.REGISTRY_ID) {
            return false;
        }
        applyRegistryId(hit.box(), registryId);
        return true;
    }

    /**
     * A single tag is applied directly. With several tags, a dropdown opens just below the box, at
     * least scaled(140) wide, and replaces any earlier tag dropdown. Picking an option writes the
     * tag and removes the dropdown. The one-element holder lets the callbacks refer to the
     * dropdown while it is still being constructed.
     */
    public void applyTagChoice(EditBox box, List<String> tags) {
        if (box == null || tags == null || tags.isEmpty()) {
            return;
        }
        if (tags.size() == 1) {
            applyRegistryId(box, tags.get(0));
            return;
        }
        closeAllDropdowns();
        if (pendingTagDropdown != null) {
            removeWidget(pendingTagDropdown);
            dynamicWidgets.remove(pendingTagDropdown);
            pendingTagDropdown = null;
        }
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (String tag : tags) {
            opts.add(new DropdownWidget.Option(tag, Component.literal(tag)));
        }
        int ddW = Math.max(box.getWidth(), scaled(140));
        int ddH = Math.max(box.getHeight(), scaled(14));
        DropdownWidget[] holder = new DropdownWidget[1];
        holder[0] = new DropdownWidget(box.getX(), box.getY() + box.getHeight() + 1, ddW, ddH,
                Component.literal("Select tag"),
                opts,
                opt -> {
                    applyRegistryId(box, opt.id());
                    if (pendingTagDropdown != null) {
                        pendingTagDropdown.close();
                        removeWidget(pendingTagDropdown);
                        dynamicWidgets.remove(pendingTagDropdown);
                        pendingTagDropdown = null;
                    }
                },
                () -> closeAllDropdownsExcept(holder[0]));
        holder[0].fitToScreen(this);
        holder[0].setOpen(true);
        pendingTagDropdown = holder[0];
        addDyn(holder[0]);
    }

    /**
     * Like applyRegistryIdAt, but only TAG fields accept the drop.
     */
    public boolean applyTagChoiceAt(double mouseX, double mouseY, List<String> tags) {
        DropField hit = hitTestDropField(mouseX, mouseY);
        if (hit == null || hit.kind() != RecipeViewerDropSupport.DropKind.TAG) {
            return false;
        }
        applyTagChoice(hit.box(), tags);
        return true;
    }

    /**
     * Returns an immutable snapshot, so callers cannot change the registered list.
     */
    public List<DropField> getDropFields() {
        return List.copyOf(dropFields);
    }

    /**
     * Each dropdown's open callback calls this with itself, so at most one dropdown stays open at
     * a time.
     */
    private void closeAllDropdownsExcept(DropdownWidget keep) {
        for (AbstractWidget w : dynamicWidgets) {
            if (w instanceof DropdownWidget dd && dd != keep) {
                dd.close();
            }
        }
    }

    private void closeAllDropdowns() {
        closeAllDropdownsExcept(null);
    }

    /**
     * Option ids are the serialised category names, which categoryFromId maps back to categories.
     */
    private List<DropdownWidget.Option> categoryOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (TriggerCategory cat : TriggerCategory.values()) {
            opts.add(new DropdownWidget.Option(cat.getSerializedName(), cat.displayName()));
        }
        return opts;
    }

    /**
     * Sections and subcategories come from TriggerSubcategories for the given category, and from
     * the given section in the second method. The dropdown ids are section and subcategory ids.
     */
    private List<DropdownWidget.Option> sectionOptions(TriggerCategory category) {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (String section : TriggerSubcategories.sectionsForCategory(category)) {
            opts.add(new DropdownWidget.Option(section, TriggerSubcategories.sectionDisplayName(section)));
        }
        return opts;
    }

    private List<DropdownWidget.Option> subcategoryOptions(TriggerCategory category, String section) {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (TriggerSubcategories.Subcategory sub : TriggerSubcategories.forCategoryAndSection(category, section)) {
            opts.add(new DropdownWidget.Option(sub.id(), sub.displayName()));
        }
        return opts;
    }

    /**
     * Reverse lookup by serialised name. An unknown id falls back to PLAYER rather than null.
     */
    private static TriggerCategory categoryFromId(String id) {
        for (TriggerCategory cat : TriggerCategory.values()) {
            if (cat.getSerializedName().equals(id)) {
                return cat;
            }
        }
        return TriggerCategory.PLAYER;
    }

    private List<DropdownWidget.Option> effectTypeOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (EffectType type : EffectType.values()) {
            opts.add(new DropdownWidget.Option(type.getSerializedName(), type.displayName()));
        }
        return opts;
    }

    /**
     * An unknown id falls back to MESSAGE.
     */
    private static EffectType effectTypeFromId(String id) {
        for (EffectType type : EffectType.values()) {
            if (type.getSerializedName().equals(id)) {
                return type;
            }
        }
        return EffectType.MESSAGE;
    }

    /**
     * Rebuilds every dynamic widget from the current state. The order is: header buttons, an early
     * return for non-MAIN panels, left-column buttons, the name box, tabs, and then the active
     * tab's controls. Callers must finish mutating state before they call this, because the
     * widgets read it once at build time.
     */
    private void rebuildUi() {
        clearDynamic();
        int btn = scaled(16);
        int pad = scaled(4);
        // Close sits at the far right of the title bar, and Options sits scaled(2) to its left. At
        // scale 1 and winW 360 they start at winX+340 and winX+322.
        int closeX = winX + winW - pad - btn;
        int optionsX = closeX - scaled(2) - btn;
        Button optionsBtn = ScaledButton.create(optionsX, winY + pad, btn, btn,
                Component.literal("O"), b -> {
                    panelMode = panelMode == PanelMode.OPTIONS ? PanelMode.MAIN : PanelMode.OPTIONS;
                    rebuildUi();
                }, scale);
        optionsBtn.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.options")));
        addDyn(optionsBtn);
        Button closeBtn = ScaledButton.create(closeX, winY + pad, btn, btn, Component.literal("X"), b -> onClose(), scale);
        closeBtn.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.close")));
        addDyn(closeBtn);

        if (panelMode == PanelMode.OPTIONS) {
            buildOptionsPanel();
            return;
        }
        if (panelMode == PanelMode.EXPORT) {
            buildExportPanel();
            return;
        }
        if (panelMode == PanelMode.IMPORT) {
            buildImportPanel();
            return;
        }
        if (panelMode == PanelMode.CONFIRM_DELETE_PLACED) {
            buildConfirmDeletePlacedPanel();
            return;
        }

        // The library/placed toggle sits just left of the divider on the same row as the add
        // buttons, so it follows the divider when that is dragged.
        int toggleW = btn;
        int toggleH = btn;
        int modeToggleX = winX + dividerX - scaled(4) - toggleW;
        if (leftMode == LeftMode.LIBRARY) {
            Button toPlaced = ScaledButton.create(modeToggleX, winY + scaled(22), toggleW, toggleH,
                    Component.translatable("blockauras.gui.left.placed"), b -> {
                        // Switching to placed mode resets the row scroll and cancels any armed
                        // drag, since the rows now mean different auras.
                        leftMode = LeftMode.PLACED;
                        listScroll = 0;
                        listDragId = null;
                        listDragActive = false;
                        rebuildUi();
                    }, scale);
            toPlaced.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.left.placed_tip")));
            addDyn(toPlaced);
        } else {
            Button toLibrary = ScaledButton.create(modeToggleX, winY + scaled(22), toggleW, toggleH,
                    Component.translatable("blockauras.gui.left.library"), b -> {
                        leftMode = LeftMode.LIBRARY;
                        selectedPlacedKey = null;
                        listScroll = 0;
                        rebuildUi();
                    }, scale);
            toLibrary.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.left.library_tip")));
            addDyn(toLibrary);
        }

        // Add aura, add group and import exist only in library mode. Each add changes the library,
        // syncs it, and rebuilds so the new row shows.
        if (leftMode == LeftMode.LIBRARY) {
            Button addAuraBtn = ScaledButton.create(winX + scaled(6), winY + scaled(22), btn, btn, Component.literal("+"), b -> {
                library().addAura("New Aura");
                syncToServer();
                rebuildUi();
            }, scale);
            addAuraBtn.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.add")));
            addDyn(addAuraBtn);
            Button addGroupBtn = ScaledButton.create(winX + scaled(6) + btn + scaled(2), winY + scaled(22), btn, btn,
                    Component.literal("G"), b -> {
                        library().addGroup("New Group");
                        syncToServer();
                        rebuildUi();
                    }, scale);
            addGroupBtn.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.add_group")));
            addDyn(addGroupBtn);
            Button importBtn = ScaledButton.create(winX + scaled(6) + 2 * (btn + scaled(2)), winY + scaled(22), btn, btn,
                    Component.literal("I"), b -> {
                        importErrorKey = "";
                        importDraft = "";
                        panelMode = PanelMode.IMPORT;
                        rebuildUi();
                    }, scale);
            importBtn.setTooltip(Tooltip.create(Component.translatable("blockauras.gui.import")));
            addDyn(importBtn);
        }

        // A selected group forces the Indicator tab before the tabs and content are built, so
        // currentTab and the built widgets agree.
        AuraDefinition sel = selected();
        UUID selectedId = sel != null ? sel.getId() : null;
        boolean groupSelected = sel != null && sel.isGroup();
        if (groupSelected) {
            currentTab = Tab.INDICATOR;
        }

        // Right pane geometry. At scale 1, winW 360 and divider 120, the pane starts at winX+126
        // and is 228 wide.
        int rightX = winX + dividerX + scaled(6);
        int rightW = winW - dividerX - scaled(12);
        int buttonsY = winY + scaled(22);
        int nameX = rightX;

        // Delete and clone apply only to library auras. The name box is pushed right by
        // scaled(108) to make room for them.
        if (leftMode == LeftMode.LIBRARY) {
            addDyn(ScaledButton.create(rightX, buttonsY, scaled(50), scaled(16), Component.translatable("blockauras.gui.delete"), b -> {
                AuraDefinition current = selected();
                if (current != null) {
                    library().removeById(current.getId());
                    syncToServer();
                    rebuildUi();
                }
            }, scale));
            addDyn(ScaledButton.create(rightX + scaled(54), buttonsY, scaled(50), scaled(16), Component.translatable("blockauras.gui.clone"), b -> {
                AuraDefinition current = selected();
                if (current != null) {
                    library().cloneById(current.getId());
                    syncToServer();
                    rebuildUi();
                }
            }, scale));
            nameX = rightX + scaled(108);
        }

        // The name box is at least scaled(60) wide. The value is set before the responder is
        // attached, so filling in the current name does not trigger a sync. Each keystroke renames
        // the aura and syncs.
        nameBox = new ScaledEditBox(font, nameX, buttonsY, Math.max(scaled(60), rightW - (nameX - rightX) - scaled(2)), scaled(16),
                Component.translatable("blockauras.gui.name"), scale);
        nameBox.setMaxLength(64);
        if (sel != null) {
            nameBox.setValue(sel.getName());
        }
        nameBox.setResponder(text -> {
            AuraDefinition current = selected();
            if (current != null) {
                current.setName(text);
                syncToServer();
            }
        });
        // Added outside addDyn, so clearDynamic removes it explicitly.
        addRenderableWidget(nameBox);

        // A group gets one half-width Indicator tab. Other auras get four tabs of about a quarter
        // of the pane each, and each at least scaled(40) wide.
        int tabY = winY + scaled(42);
        if (groupSelected) {
            int tw = Math.max(scaled(60), rightW / 2);
            addDyn(ScaledButton.create(rightX, tabY, tw, scaled(16),
                    Component.translatable("blockauras.gui.tab.indicator"), b -> {
                        currentTab = Tab.INDICATOR;
                        rebuildUi();
                    }, scale));
        } else {
            int tw = Math.max(scaled(40), (rightW / 4) - scaled(2));
            addDyn(ScaledButton.create(rightX, tabY, tw, scaled(16), Component.translatable("blockauras.gui.tab.triggers"), b -> {
                currentTab = Tab.TRIGGERS;
                rebuildUi();
            }, scale));
            addDyn(ScaledButton.create(rightX + tw + scaled(2), tabY, tw, scaled(16), Component.translatable("blockauras.gui.tab.effects"), b -> {
                currentTab = Tab.EFFECTS;
                rebuildUi();
            }, scale));
            addDyn(ScaledButton.create(rightX + 2 * (tw + scaled(2)), tabY, tw, scaled(16), Component.translatable("blockauras.gui.tab.limits"), b -> {
                currentTab = Tab.LIMITS;
                rebuildUi();
            }, scale));
            addDyn(ScaledButton.create(rightX + 3 * (tw + scaled(2)), tabY, tw, scaled(16), Component.translatable("blockauras.gui.tab.indicator"), b -> {
                currentTab = Tab.INDICATOR;
                rebuildUi();
            }, scale));
        }

        // With nothing selected, only the header, the list buttons, the name box and the tabs
        // exist.
        if (sel == null) {
            return;
        }

        // Tab content starts at winY + scaled(62). The scroll lists then begin scaled(20) lower,
        // which is exactly contentListTop().
        int cy = winY + scaled(62);
        if (groupSelected) {
            buildIndicatorTab(selectedId, rightX, cy, rightW);
            return;
        }
        switch (currentTab) {
            case TRIGGERS -> buildTriggersTab(selectedId, rightX, cy, rightW);
            case EFFECTS -> buildEffectsTab(selectedId, rightX, cy, rightW);
            case LIMITS -> buildLimitsTab(selectedId, rightX, cy, rightW);
            case INDICATOR -> buildIndicatorTab(selectedId, rightX, cy, rightW);
            default -> {
            }
        }
    }

    /**
     * Serialises the aura into a share string and opens the export panel. If serialising throws,
     * the player is shown the unknown-error message and the panel stays as it was.
     */
    private void openExportDialog(AuraDefinition aura) {
        if (aura == null) {
            return;
        }
        try {
            exportPayload = AuraImportExport.exportAura(aura);
        } catch (RuntimeException e) {
            exportPayload = "";
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.translatable("blockauras.gui.import.error.unknown"), false);
            }
            return;
        }
        importErrorKey = "";
        panelMode = PanelMode.EXPORT;
        rebuildUi();
    }

    /**
     * The export box is read-only. The cursor is moved to the end and the highlight anchor to 0,
     * so the whole string is selected and ready to copy.
     */
    private void buildExportPanel() {
        int pad = scaled(12);
        int y = winY + scaled(50);
        int x = winX + pad;
        int fieldW = Math.max(scaled(120), winW - pad * 2);
        shareBox = new ScaledEditBox(font, x, y, fieldW, scaled(18),
                Component.translatable("blockauras.gui.export"), scale);
        // The length cap matches the share-string limit. Without it, setValue would cut off a
        // longer export at the box's default maximum length.
        shareBox.setMaxLength(AuraImportExport.SHARE_STRING_MAX_LENGTH);
        shareBox.setValue(exportPayload == null ? "" : exportPayload);
        shareBox.setEditable(false);
        shareBox.moveCursorToEnd(false);
        shareBox.setHighlightPos(0);
        addRenderableWidget(shareBox);
        setFocused(shareBox);
        shareBox.setFocused(true);

        int btnW = scaled(70);
        int btnH = scaled(16);
        int by = y + scaled(28);
        addDyn(ScaledButton.create(x, by, btnW, btnH, Component.translatable("blockauras.gui.close"), b -> {
            panelMode = PanelMode.MAIN;
            rebuildUi();
        }, scale));
    }

    /**
     * The responder mirrors typing into importDraft, so the text survives any rebuild while the
     * panel is open.
     */
    private void buildImportPanel() {
        int pad = scaled(12);
        int y = winY + scaled(50);
        int x = winX + pad;
        int fieldW = Math.max(scaled(120), winW - pad * 2);
        shareBox = new ScaledEditBox(font, x, y, fieldW, scaled(18),
                Component.translatable("blockauras.gui.import"), scale);
        shareBox.setMaxLength(AuraImportExport.SHARE_STRING_MAX_LENGTH);
        shareBox.setValue(importDraft == null ? "" : importDraft);
        shareBox.setResponder(text -> importDraft = text);
        shareBox.setEditable(true);
        addRenderableWidget(shareBox);
        setFocused(shareBox);
        shareBox.setFocused(true);

        int btnW = scaled(70);
        int btnH = scaled(16);
        int by = y + scaled(28);
        addDyn(ScaledButton.create(x, by, btnW, btnH, Component.translatable("blockauras.gui.import.confirm"), b -> confirmImport(), scale));
        addDyn(ScaledButton.create(x + btnW + scaled(4), by, btnW, btnH, Component.translatable("blockauras.gui.import.cancel"), b -> {
            importErrorKey = "";
            importDraft = "";
            panelMode = PanelMode.MAIN;
            rebuildUi();
        }, scale));
    }

    /**
     * Only the two buttons are widgets. The title and hint are drawn by drawWindow.
     */
    private void buildConfirmDeletePlacedPanel() {
        int pad = scaled(12);
        int y = winY + scaled(50);
        int x = winX + pad;
        int btnW = scaled(70);
        int btnH = scaled(16);
        int by = y + scaled(28);
        addDyn(ScaledButton.create(x, by, btnW, btnH, Component.translatable("blockauras.gui.delete"), b -> confirmDeletePlaced(), scale));
        addDyn(ScaledButton.create(x + btnW + scaled(4), by, btnW, btnH, Component.translatable("blockauras.gui.import.cancel"), b -> {
            pendingDeletePlacedKey = null;
            panelMode = PanelMode.MAIN;
            rebuildUi();
        }, scale));
    }

    /**
     * The pending key is cleared and the panel closed before anything else, so every path leaves
     * MAIN mode. The removal request goes to the server and the entry is also dropped locally at
     * once. The selection is cleared only when it was the deleted aura.
     */
    private void confirmDeletePlaced() {
        String key = pendingDeletePlacedKey;
        pendingDeletePlacedKey = null;
        panelMode = PanelMode.MAIN;
        if (key == null || key.isEmpty()) {
            rebuildUi();
            return;
        }
        WorldPlacedAura target = ClientAuraState.getPlacedByKey(key);
        if (target != null) {
            PacketDistributor.sendToServer(
                    new RequestRemoveAuraPayload(target.getPos(), target.getFace()));
            ClientAuraState.removePlaced(target.getPos(), target.getFace());
            if (key.equals(selectedPlacedKey)) selectedPlacedKey = null;
        }
        rebuildUi();
    }

    /**
     * On success the aura is added to the library, the library is synced, the server is told to
     * select it, and the draft is cleared. An ImportException supplies the error key suffix, with
     * "unknown" for a missing or empty reason. Any other runtime failure also becomes "unknown".
     * The draft is kept on both failure paths so the user can correct it.
     */
    private void confirmImport() {
        String raw = shareBox != null ? shareBox.getValue() : "";
        importDraft = raw == null ? "" : raw;
        try {
            AuraDefinition imported = AuraImportExport.importAura(raw);
            library().addImported(imported);
            syncToServer();
            PacketDistributor.sendToServer(new SelectAuraPayload(imported.getId()));
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable("blockauras.gui.import.success", imported.getName()), true);
            }
            importErrorKey = "";
            importDraft = "";
            panelMode = PanelMode.MAIN;
            if (imported.isGroup()) {
                currentTab = Tab.INDICATOR;
            }
            rebuildUi();
        } catch (AuraImportExport.ImportException e) {
            importErrorKey = e.reasonKey() == null || e.reasonKey().isEmpty() ? "unknown" : e.reasonKey();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable("blockauras.gui.import.error." + importErrorKey), true);
            }
            rebuildUi();
        } catch (RuntimeException e) {
            importErrorKey = "unknown";
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable("blockauras.gui.import.error.unknown"), true);
            }
            rebuildUi();
        }
    }

    /**
     * Swatch positions are reset first, so a collapsed or missing section draws no stale swatch.
     * The top row reads "--", "-", slider, "+", "++".
     */
    private void buildOptionsPanel() {
        optionsHighlightSwatchX = Integer.MIN_VALUE;
        optionsZoneSwatchX = Integer.MIN_VALUE;
        int btnW = scaled(36);
        int btnH = scaled(20);
        int gap = scaled(2);
        int y = winY + scaled(50);
        int x = winX + scaled(20);
        int rightEdge = winX + winW - scaled(20);
        // Width of the four step buttons plus their gaps. At scale 1 and winW 360: x is winX+20,
        // rightEdge is winX+340, fixed is 4*36+4*2 = 152, and the slider gets max(120, 320-152) =
        // 168.
        int fixedButtons = 4 * btnW + 4 * gap;
        int sliderW = Math.max(scaled(120), rightEdge - x - fixedButtons);
        // When the scaled(120) floor would push the buttons past the right edge, the width is
        // recomputed with a smaller scaled(80) floor.
        if (x + fixedButtons + sliderW > rightEdge) {
            sliderW = Math.max(scaled(80), rightEdge - x - fixedButtons);
        }

        int cx = x;
        addDyn(ScaledButton.create(cx, y, btnW, btnH, Component.literal("--"), b -> adjustGuiScale(-0.1F), scale));
        cx += btnW + gap;
        addDyn(ScaledButton.create(cx, y, btnW, btnH, Component.literal("-"), b -> adjustGuiScale(-0.01F), scale));
        cx += btnW + gap;

        int sliderX = cx;
        // Inverse of sliderToScale. Scale 1.0 gives (1.0-0.5)/1.5, about 0.333. The result is
        // clamped in case the stored scale lies outside the range.
        double sliderValue = (scale - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
        // The caption uses the scale captured when the slider was built, so its text size stays
        // constant while a drag changes the live scale.
        final float captionScale = scale;
        AbstractSliderButton scaleSlider = new AbstractSliderButton(sliderX, y, sliderW, btnH,
                scaleSliderMessage(scale), Mth.clamp(sliderValue, 0.0, 1.0)) {
            @Override
            protected void updateMessage() {
                setMessage(scaleSliderMessage(sliderToScale(value)));
            }

            // Rounds to hundredths, clamps, stores and persists the scale, then snaps the slider
            // value to the rounded scale so the handle and the caption agree.
            @Override
            protected void applyValue() {
                float next = sliderToScale(value);
                next = Math.round(next * 100.0F) / 100.0F;
                next = Mth.clamp(next, SCALE_MIN, SCALE_MAX);
                scale = next;
                ClientAuraState.setGuiScale(scale);
                value = (scale - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
            }

            // The layout is rebuilt only when the drag ends. Rebuilding during the drag would
            // replace the slider under the cursor.
            @Override
            public void onRelease(double mouseX, double mouseY) {
                super.onRelease(mouseX, mouseY);
                rebuildUi();
            }

            // Draws a flat dark track with a handle at least 6 pixels wide. The caption is clipped
            // to the slider width and centred with UiText at the captured scale.
            @Override
            public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                int bg = isHoveredOrFocused() ? BTN_BG_HOVER : BTN_BG;
                graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
                graphics.renderOutline(getX(), getY(), width, height, BTN_OUTLINE);
                int handleW = Math.max(6, scaled(8));
                int handleX = getX() + (int) (value * Math.max(0, width - handleW));
                graphics.fill(handleX, getY(), handleX + handleW, getY() + height, 0xFF888888);
                graphics.renderOutline(handleX, getY(), handleW, height, BTN_OUTLINE);
                Font font = Minecraft.getInstance().font;
                String text = getMessage().getString();
                int maxW = Math.max(1, width - 4);
                if (UiText.width(font, text, captionScale) > maxW) {
                    text = UiText.clip(font, text, maxW, captionScale);
                }
                int tw = UiText.width(font, text, captionScale);
                int tx = getX() + (width - tw) / 2;
                int ty = UiText.centerY(getY(), height, captionScale);
                int textColor = active ? TEXT_WHITE : 0xA0A0A0;
                UiText.draw(graphics, font, text, tx, ty, textColor, captionScale);
            }
        };
        addDyn(scaleSlider);
        cx = sliderX + sliderW + gap;
        addDyn(ScaledButton.create(cx, y, btnW, btnH, Component.literal("+"), b -> adjustGuiScale(0.01F), scale));
        cx += btnW + gap;
        addDyn(ScaledButton.create(cx, y, btnW, btnH, Component.literal("++"), b -> adjustGuiScale(0.1F), scale));

        CompactCheckbox indicatorCheckbox = CompactCheckbox.create(
                Component.translatable("blockauras.gui.show_indicator_default"),
                font, winX + scaled(20), winY + scaled(80), scaled(220),
                ClientAuraState.getShowIndicatorByDefault(),
                ClientAuraState::setShowIndicatorByDefault, scale);
        addDyn(indicatorCheckbox);

        CompactCheckbox clearBg = CompactCheckbox.create(
                Component.translatable("blockauras.gui.clear_background"),
                font, winX + scaled(20), winY + scaled(104), scaled(260),
                ClientAuraState.isClearGuiBackground(),
                value -> {
                    ClientAuraState.setClearGuiBackground(value);
                    rebuildUi();
                }, scale);
        addDyn(clearBg);

        // The two colour sections stack vertically. The first returns the y where the second
        // begins, which depends on whether the first is expanded.
        int cy = winY + scaled(130);
        int secW = Math.max(scaled(160), winW - scaled(40));
        cy = addOptionsColorSection(cy, secW, true);
        addOptionsColorSection(cy, secW, false);
    }

    /**
     * Adds an expand/collapse header button and records where the colour swatch goes. When
     * expanded, it adds one slider per channel in A, R, G, B order. Returns the y below the
     * section.
     */
    private int addOptionsColorSection(int y, int width, boolean highlight) {
        String titleKey = highlight ? "blockauras.gui.color_face_highlight" : "blockauras.gui.color_zone_highlight";
        boolean expanded = highlight ? optionsHighlightExpanded : optionsZoneExpanded;
        String prefix = expanded ? "[-] " : "[+] ";
        int btnH = scaled(18);
        int swatch = scaled(16);
        int gap = scaled(4);
        int btnW = Math.max(scaled(80), width - swatch - gap);
        addDyn(ScaledButton.create(winX + scaled(20), y, btnW, btnH,
                Component.literal(prefix).append(Component.translatable(titleKey)), b -> {
                    if (highlight) optionsHighlightExpanded = !optionsHighlightExpanded;
                    else optionsZoneExpanded = !optionsZoneExpanded;
                    rebuildUi();
                }, scale));

        int sx = winX + scaled(20) + btnW + gap;
        int sy = y + Math.max(0, (btnH - swatch) / 2);
        optionsColorSwatchSize = swatch;
        if (highlight) {
            optionsHighlightSwatchX = sx;
            optionsHighlightSwatchY = sy;
        } else {
            optionsZoneSwatchX = sx;
            optionsZoneSwatchY = sy;
        }
        // A collapsed section reserves scaled(4) after the header plus scaled(4) more. An expanded
        // one adds its sliders and then scaled(8).
        y += btnH + scaled(4);
        if (!expanded) {
            return y + scaled(4);
        }

        int channelW = Math.max(scaled(100), width - scaled(24));
        char[] chans = new char[]{'A', 'R', 'G', 'B'};
        for (char ch : chans) {
            int cur = switch (ch) {
                case 'A' -> highlight ? ClientAuraState.getHighlightA() : ClientAuraState.getZoneA();
                case 'R' -> highlight ? ClientAuraState.getHighlightR() : ClientAuraState.getZoneR();
                case 'G' -> highlight ? ClientAuraState.getHighlightG() : ClientAuraState.getZoneG();
                default -> highlight ? ClientAuraState.getHighlightB() : ClientAuraState.getZoneB();
            };
            y = addClientColorSlider(y, channelW, ch, cur, highlight);
        }
        return y + scaled(8);
    }

    /**
     * Maps a 0..255 channel onto the slider. For example 128 becomes 128/255, about 0.502, and a
     * slider value of 0.5 saves round(127.5) = 128. The value is stored on every change, and the
     * layout is rebuilt only on release.
     */
    private int addClientColorSlider(int y, int w, char channel, int current, boolean highlight) {
        int rowH = scaled(12);
        double frac = current / 255.0;
        AbstractSliderButton slider = new AbstractSliderButton(winX + scaled(20), y, w, rowH,
                Component.literal(channel + ": " + current), Mth.clamp(frac, 0.0, 1.0)) {
            @Override
            protected void updateMessage() {
                int v = (int) Math.round(value * 255.0);
                setMessage(Component.literal(channel + ": " + v));
            }

            @Override
            protected void applyValue() {
                int v = Mth.clamp((int) Math.round(value * 255.0), 0, 255);
                if (highlight) {
                    ClientAuraState.setHighlightChannel(channel, v);
                } else {
                    ClientAuraState.setZoneChannel(channel, v);
                }
            }

            @Override
            public void onRelease(double mouseX, double mouseY) {
                super.onRelease(mouseX, mouseY);
                rebuildUi();
            }
        };
        addDyn(slider);
        return y + rowH + scaled(1);
    }

    /**
     * Nothing is drawn until a layout has recorded a positive swatch size.
     */
    private void drawOptionsColorSwatches(GuiGraphics graphics) {
        int size = optionsColorSwatchSize;
        if (size <= 0) {
            return;
        }
        if (optionsHighlightSwatchX != Integer.MIN_VALUE) {
            drawColorSwatch(graphics, optionsHighlightSwatchX, optionsHighlightSwatchY, size,
                    ClientAuraState.getHighlightColorArgb());
        }
        if (optionsZoneSwatchX != Integer.MIN_VALUE) {
            drawColorSwatch(graphics, optionsZoneSwatchX, optionsZoneSwatchY, size,
                    ClientAuraState.getZoneColorArgb());
        }
    }

    /**
     * A two-by-two light/dark checkerboard is drawn under the colour, so its alpha can be seen.
     * With size 16 each checker square is 8.
     */
    private void drawColorSwatch(GuiGraphics graphics, int x, int y, int size, int argb) {
        int light = 0xFFC0C0C0;
        int dark = 0xFF808080;
        int half = Math.max(1, size / 2);
        graphics.fill(x, y, x + half, y + half, light);
        graphics.fill(x + half, y, x + size, y + half, dark);
        graphics.fill(x, y + half, x + half, y + size, dark);
        graphics.fill(x + half, y + half, x + size, y + size, light);
        graphics.fill(x, y, x + size, y + size, argb);
        graphics.renderOutline(x, y, size, size, OUTLINE);
    }

    /**
     * Clamps, rounds to hundredths, then clamps again. For example 1.95 + 0.1 = 2.05 clamps to
     * 2.0, and 1.234 + 0.01 rounds to 1.24.
     */
    private void adjustGuiScale(float delta) {
        float next = Mth.clamp(scale + delta, SCALE_MIN, SCALE_MAX);
        next = Math.round(next * 100.0F) / 100.0F;
        next = Mth.clamp(next, SCALE_MIN, SCALE_MAX);
        scale = next;
        ClientAuraState.setGuiScale(scale);
        rebuildUi();
    }

    /**
     * Out-of-range slider values are clamped first, so the result always lies within
     * SCALE_MIN..SCALE_MAX.
     */
    private static float sliderToScale(double value) {
        return (float) (SCALE_MIN + Mth.clamp(value, 0.0, 1.0) * (SCALE_MAX - SCALE_MIN));
    }

    /**
     * Two decimals, for example "Scale: 1.25".
     */
    private static Component scaleSliderMessage(float scale) {
        return Component.literal(String.format("Scale: %.2f", scale));
    }

    /**
     * Widget callbacks capture the aura id from build time. In PLACED mode the id is ignored and
     * the currently selected embedded aura is used. In library mode the id is looked up, falling
     * back to the current selection when the id is null or no longer found.
     */
    private AuraDefinition resolveAura(UUID auraId) {
        if (leftMode == LeftMode.PLACED) {
            return selected();
        }
        if (auraId == null) {
            return selected();
        }
        return library().findById(auraId).orElseGet(this::selected);
    }

    /**
     * Builds the header row (category picker, +, ALL/ANY match toggle) and then one block of
     * widgets per trigger entry, offset by the pixel scroll. Blocks far outside the viewport are
     * not created. The rest are hidden or clipped later.
     */
    private void buildTriggersTab(UUID auraId, int x, int y, int w) {
        AuraDefinition sel = resolveAura(auraId);
        if (sel == null) {
            return;
        }
        DropdownWidget[] catHolder = new DropdownWidget[1];
        catHolder[0] = new DropdownWidget(x, y, scaled(90), scaled(16), Component.translatable("blockauras.trigger.sub.select"),
                categoryOptions(), opt -> pendingTriggerCategory = categoryFromId(opt.id()), () -> closeAllDropdownsExcept(catHolder[0]));
        catHolder[0].setSelectedId(pendingTriggerCategory.getSerializedName());
        catHolder[0].fitToScreen(this);
        addDyn(catHolder[0]);
        addDyn(ScaledButton.create(x + scaled(94), y, scaled(18), scaled(16), Component.literal("+"), b -> {
            closeAllDropdowns();
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            // A new entry is created from the pending category alone. Its subcategory and
            // parameters come from the TriggerEntry constructor.
            current.getTriggers().getEntries().add(new TriggerEntry(pendingTriggerCategory));
            syncToServer();
            rebuildUi();
        }, scale));
        MatchMode matchMode = sel.getTriggers().getMatchMode();
        addDyn(ScaledButton.create(x + scaled(116), y, scaled(94), scaled(16), matchMode.displayName(), b -> {
            closeAllDropdowns();
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            MatchMode mode = current.getTriggers().getMatchMode();
            // The match mode flips between ALL and ANY.
            current.getTriggers().setMatchMode(mode == MatchMode.ALL ? MatchMode.ANY : MatchMode.ALL);
            syncToServer();
            rebuildUi();
        }, scale));

        int listTop = y + scaled(20);
        int listBottom = contentListBottom();
        int entryCount = sel.getTriggers().getEntries().size();
        int removeSize = scaled(16);
        int invertW = scaled(54);
        int gap = scaled(2);
        int rowH = scaled(14);
        // Each row reserves room at the right for the invert toggle and the X button. At scale 1
        // with w 228: fixedRight is 16+2+54+2 = 74, available is 154, section width is min(88,
        // max(70, 51)) = 70, and subcategory width is 154-70-2 = 82.
        int fixedRight = removeSize + gap + invertW + gap;
        int available = Math.max(scaled(100), w - fixedRight);
        int sectionW = Math.min(scaled(88), Math.max(scaled(70), available / 3));
        int subW = Math.max(scaled(50), available - sectionW - gap);
        // The scroll is clamped against the current content height, so removing entries cannot
        // leave the list scrolled past its end.
        triggerScrollPx = Mth.clamp(triggerScrollPx, 0, maxTriggerScrollPx(sel));
        int rowY = listTop - triggerScrollPx;
        // Every widget added after this point belongs to the scrolling region, which is what
        // render and mouseClicked use to clip and guard it.
        scrollRegionDynStart = dynamicWidgets.size();
        for (int i = 0; i < entryCount; i++) {
            final int index = i;
            TriggerEntry entry = sel.getTriggers().getEntries().get(i);
            int entryH = triggerEntryHeight(entry);
            TriggerCategory entryCat = entry.getCategory();
            TriggerParamSchema schema = TriggerParamSchema.forTrigger(entryCat, entry.getSubcategory());

            // A block is skipped only when it lies more than its own height beyond the top or
            // bottom of the viewport. rowY still advances, so later blocks keep their correct
            // position.
            boolean skipCreate = rowY + entryH < listTop - entryH || rowY > listBottom + entryH;
            if (!skipCreate) {
                // A subcategory with no known section shows the category's first section instead.
                String resolvedSection = TriggerSubcategories.sectionFor(entryCat, entry.getSubcategory());
                if (resolvedSection.isEmpty()) {
                    resolvedSection = TriggerSubcategories.firstSection(entryCat);
                }
                final String rowSection = resolvedSection;
                DropdownWidget[] sectionHolder = new DropdownWidget[1];
                sectionHolder[0] = new DropdownWidget(x, rowY, sectionW, rowH, Component.translatable("blockauras.trigger.section.select"),
                        sectionOptions(entryCat), opt -> {
                            // Callbacks fetch the live entry by index and bounds-check it, because
                            // the entry list may have changed since these widgets were built.
                            AuraDefinition current = resolveAura(auraId);
                            if (current == null) {
                                return;
                            }
                            List<TriggerEntry> live = current.getTriggers().getEntries();
                            if (index < 0 || index >= live.size()) {
                                return;
                            }
                            TriggerEntry liveEntry = live.get(index);
                            // Changing the section moves the entry to that section's first
                            // subcategory and resets its parameters to that subcategory's
                            // defaults.
                            String newSub = TriggerSubcategories.firstSubcategoryId(liveEntry.getCategory(), opt.id());
                            liveEntry.setSubcategory(newSub);
                            resetTriggerParams(liveEntry);
                            syncToServer();
                            rebuildUi();
                        }, () -> closeAllDropdownsExcept(sectionHolder[0]));
                sectionHolder[0].setSelectedId(rowSection);
                sectionHolder[0].fitToScreen(this);
                addDyn(sectionHolder[0]);

                DropdownWidget[] subHolder = new DropdownWidget[1];
                subHolder[0] = new DropdownWidget(x + sectionW + gap, rowY, subW, rowH, Component.translatable("blockauras.trigger.sub.select"),
                        subcategoryOptions(entryCat, rowSection), opt -> {
                            AuraDefinition current = resolveAura(auraId);
                            if (current == null) {
                                return;
                            }
                            List<TriggerEntry> live = current.getTriggers().getEntries();
                            if (index < 0 || index >= live.size()) {
                                return;
                            }
                            TriggerEntry liveEntry = live.get(index);
                            // A new subcategory also resets the parameters, since the parameter
                            // schema depends on the subcategory.
                            liveEntry.setSubcategory(opt.id());
                            resetTriggerParams(liveEntry);
                            syncToServer();
                            rebuildUi();
                        }, () -> closeAllDropdownsExcept(subHolder[0]));
                subHolder[0].setSelectedId(entry.getSubcategory());
                subHolder[0].fitToScreen(this);
                addDyn(subHolder[0]);
                boolean inverted = entry.isInverted();
                // The invert toggle sits left of the X button, flush with the right edge of the
                // pane.
                int invertX = x + w - removeSize - gap - invertW;
                addDyn(new InvertToggleButton(invertX, rowY, invertW, rowH, inverted, b -> {
                    closeAllDropdowns();
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    List<TriggerEntry> live = current.getTriggers().getEntries();
                    if (index >= 0 && index < live.size()) {
                        TriggerEntry liveEntry = live.get(index);
                        liveEntry.setInverted(!liveEntry.isInverted());
                        syncToServer();
                        rebuildUi();
                    }
                }, scale));

                int removeX = x + w - removeSize;
                addDyn(ScaledButton.create(removeX, rowY, removeSize, removeSize, Component.literal("X"), b -> {
                    closeAllDropdowns();
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    List<TriggerEntry> live = current.getTriggers().getEntries();
                    if (index >= 0 && index < live.size()) {
                        // Removal shifts later entries down. The rebuild gives every row new
                        // index-bound callbacks.
                        live.remove(index);
                        syncToServer();
                        rebuildUi();
                    }
                }, scale));

                // The parameter row appears exactly when triggerEntryHeight reserves space for it.
                // Both test the schema shape against NONE.
                if (schema.shape() != TriggerParamSchema.Shape.NONE) {
                    int paramY = rowY + rowH + gap;
                    addTriggerParamWidgets(auraId, index, entry, schema, x, paramY, w - fixedRight);
                }
            }
            rowY += entryH;
        }
        applyScrollRegionVisibility(listTop, listBottom);
    }

    /**
     * Clears all parameters and refills them from the schema defaults for the entry's current
     * category and subcategory.
     */
    private void resetTriggerParams(TriggerEntry entry) {
        TriggerParamSchema schema = TriggerParamSchema.forTrigger(entry.getCategory(), entry.getSubcategory());
        entry.getParams().clear();
        entry.getParams().putAll(schema.defaultParams());
    }

    /**
     * Stores a parameter and syncs without rebuilding, so the focused box keeps focus while the
     * user types. Null is stored as an empty string.
     */
    private void putTriggerParam(UUID auraId, int index, String key, String value) {
        AuraDefinition current = resolveAura(auraId);
        if (current == null) {
            return;
        }
        List<TriggerEntry> live = current.getTriggers().getEntries();
        if (index >= 0 && index < live.size()) {
            live.get(index).getParams().put(key, value == null ? "" : value);
            syncToServer();
        }
    }

    /**
     * Missing defaults are first copied into the entry's parameter map. The optional enum
     * dropdown, compare dropdown and one or two value boxes are then laid out left to right, each
     * taking width from what remains.
     */
    private void addTriggerParamWidgets(UUID auraId, int index, TriggerEntry entry, TriggerParamSchema schema,
                                        int x, int y, int maxW) {
        Map<String, String> params = entry.getParams();
        for (Map.Entry<String, String> d : schema.defaultParams().entrySet()) {
            params.putIfAbsent(d.getKey(), d.getValue());
        }
        int gap = scaled(2);
        int h = scaled(14);
        int cursor = x;
        int remain = Math.max(scaled(40), maxW);

        if (schema.hasEnum()) {
            // The enum dropdown takes a third of the remaining width, between scaled(56) and
            // scaled(90). With remain 154 at scale 1 it is 56 wide, leaving 96.
            int enumW = Math.min(scaled(90), Math.max(scaled(56), remain / 3));
            List<DropdownWidget.Option> opts = new ArrayList<>();
            for (TriggerParamSchema.EnumOption eo : schema.enumOptions()) {
                opts.add(new DropdownWidget.Option(eo.id(), eo.displayName()));
            }
            DropdownWidget[] holder = new DropdownWidget[1];
            holder[0] = new DropdownWidget(cursor, y, enumW, h,
                    Component.literal("enum"), opts,
                    opt -> putTriggerParam(auraId, index, "enum", opt.id()),
                    () -> closeAllDropdownsExcept(holder[0]));
            holder[0].setSelectedId(params.getOrDefault("enum", schema.defaultEnum()));
            holder[0].fitToScreen(this);
            addDyn(holder[0]);
            cursor += enumW + gap;
            remain -= enumW + gap;
        }

        if (schema.hasCompare()) {
            // The compare dropdown takes a quarter of what remains, between scaled(48) and
            // scaled(72).
            int cmpW = Math.min(scaled(72), Math.max(scaled(48), remain / 4));
            List<DropdownWidget.Option> opts = new ArrayList<>();
            for (TriggerParamSchema.EnumOption eo : schema.compareOptions()) {
                opts.add(new DropdownWidget.Option(eo.id(), eo.displayName()));
            }
            DropdownWidget[] holder = new DropdownWidget[1];
            holder[0] = new DropdownWidget(cursor, y, cmpW, h,
                    Component.literal("compare"), opts,
                    opt -> putTriggerParam(auraId, index, "compare", opt.id()),
                    () -> closeAllDropdownsExcept(holder[0]));
            holder[0].setSelectedId(params.getOrDefault("compare", schema.defaultCompare()));
            holder[0].fitToScreen(this);
            addDyn(holder[0]);
            cursor += cmpW + gap;
            remain -= cmpW + gap;
        }

        if (schema.hasValueField()) {
            boolean two = schema.hasSecondaryValue();
            // With a second value, the remaining width is split in half with each half at least
            // scaled(36). Otherwise one box takes all of it, at least scaled(40).
            int boxW = two ? Math.max(scaled(36), (remain - gap) / 2) : Math.max(scaled(40), remain);
            EditBox valueBox = new ScaledEditBox(font, cursor, y, boxW, h,
                    Component.literal(schema.valueHint().isEmpty() ? "value" : schema.valueHint()), scale);
            valueBox.setMaxLength(128);
            valueBox.setValue(params.getOrDefault("value", schema.defaultValue()));
            if (!schema.valueHint().isEmpty()) {
                valueBox.setHint(Component.literal(schema.valueHint()));
            }
            if (schema.numericValue()) {
                // The pattern accepts partial numbers such as "-", "." or "3.", so the user can
                // type a number one character at a time.
                valueBox.setFilter(s -> s.isEmpty() || s.matches("-?\\d*\\.?\\d*"));
            }
            valueBox.setResponder(text -> putTriggerParam(auraId, index, "value", text));
            addDyn(valueBox);
            registerDropField(valueBox, "value", schema.valueHint());
            cursor += boxW + gap;
            remain -= boxW + gap;

            if (two) {
                int box2W = Math.max(scaled(36), remain);
                EditBox value2Box = new ScaledEditBox(font, cursor, y, box2W, h,
                        Component.literal(schema.value2Hint().isEmpty() ? "value2" : schema.value2Hint()), scale);
                value2Box.setMaxLength(128);
                value2Box.setValue(params.getOrDefault("value2", schema.defaultValue2()));
                if (!schema.value2Hint().isEmpty()) {
                    value2Box.setHint(Component.literal(schema.value2Hint()));
                }
                if (schema.secondaryNumeric()) {
                    value2Box.setFilter(s -> s.isEmpty() || s.matches("-?\\d*\\.?\\d*"));
                }
                value2Box.setResponder(text -> putTriggerParam(auraId, index, "value2", text));
                addDyn(value2Box);
                registerDropField(value2Box, "value2", schema.value2Hint());
            }
        }
    }

    /**
     * Height of one trigger block. At scale 1 this is 14+2+2 = 18, plus 14+2 = 16 more when the
     * schema has a parameter row, giving 34.
     */
    private int triggerEntryHeight(TriggerEntry entry) {
        TriggerParamSchema schema = TriggerParamSchema.forTrigger(entry.getCategory(), entry.getSubcategory());
        int rowH = scaled(14);
        int gap = scaled(2);
        int base = rowH + gap + scaled(2);
        if (schema.shape() != TriggerParamSchema.Shape.NONE) {
            base += scaled(14) + gap;
        }
        return base;
    }

    private int totalTriggerContentHeight(AuraDefinition sel) {
        if (sel == null) {
            return 0;
        }
        int total = 0;
        for (TriggerEntry entry : sel.getTriggers().getEntries()) {
            total += triggerEntryHeight(entry);
        }
        return total;
    }

    /**
     * Scrolling stops when the last block's bottom reaches the viewport bottom. Content shorter
     * than the viewport gives 0.
     */
    private int maxTriggerScrollPx(AuraDefinition sel) {
        return Math.max(0, totalTriggerContentHeight(sel) - contentViewportH());
    }

    /**
     * Mirrors the triggers tab. It has a header row (type picker, +, random-one toggle) and
     * expandable effect blocks under pixel scroll.
     */
    private void buildEffectsTab(UUID auraId, int x, int y, int w) {
        AuraDefinition sel = resolveAura(auraId);
        if (sel == null) {
            return;
        }

        DropdownWidget[] typeHolder = new DropdownWidget[1];
        typeHolder[0] = new DropdownWidget(x, y, scaled(110), scaled(16), Component.translatable("blockauras.gui.effect.select"),
                effectTypeOptions(), opt -> pendingEffectType = effectTypeFromId(opt.id()), () -> closeAllDropdownsExcept(typeHolder[0]));
        typeHolder[0].setSelectedId(pendingEffectType.getSerializedName());
        typeHolder[0].fitToScreen(this);
        addDyn(typeHolder[0]);
        addDyn(ScaledButton.create(x + scaled(114), y, scaled(18), scaled(16), Component.literal("+"), b -> {
            closeAllDropdowns();
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            // A new effect starts from its schema defaults. A MESSAGE effect also gets a greeting
            // that uses the aura's current name.
            EffectEntry e = new EffectEntry(pendingEffectType);
            EffectParamSchema.resetToDefaults(e);
            if (pendingEffectType == EffectType.MESSAGE) {
                e.getParams().put("text", "Hello from " + current.getName());
            }
            current.getEffects().getEntries().add(e);
            syncToServer();
            rebuildUi();
        }, scale));
        addDyn(ScaledButton.create(x + scaled(136), y, scaled(99), scaled(16), Component.translatable(
                sel.getEffects().isRandomOne() ? "blockauras.gui.random.on" : "blockauras.gui.random.off"), b -> {
            closeAllDropdowns();
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            // The random-one setting flips, and the button label reflects it after the rebuild.
            current.getEffects().setRandomOne(!current.getEffects().isRandomOne());
            syncToServer();
            rebuildUi();
        }, scale));

        int listTop = y + scaled(20);
        int listBottom = contentListBottom();
        int entryCount = sel.getEffects().getEntries().size();
        int removeSize = scaled(16);
        int gap = scaled(2);
        // The type dropdown fills the row between the expand toggle on the left and the X button
        // on the right.
        int typeW = Math.max(scaled(48), w - removeSize * 2 - gap * 2);
        effectScrollPx = Mth.clamp(effectScrollPx, 0, maxEffectScrollPx(sel));
        int rowY = listTop - effectScrollPx;
        scrollRegionDynStart = dynamicWidgets.size();
        for (int i = 0; i < entryCount; i++) {
            final int index = i;
            EffectEntry entry = sel.getEffects().getEntries().get(i);
            // Defaults are applied before measuring, so effectEntryHeight sees the same parameters
            // that addEffectParamWidgets will lay out.
            EffectParamSchema.applyDefaults(entry);
            int entryH = effectEntryHeight(entry, index);

            boolean skipCreate = rowY + entryH < listTop - entryH || rowY > listBottom + entryH;
            if (!skipCreate) {
                int removeX = x + w - removeSize;
                int toggleX = x;
                // The expand state is stored on the entry itself and synced, so it persists with
                // the aura.
                addDyn(new DarkSquareButton(toggleX, rowY, removeSize,
                        Component.literal(entry.isDetailsExpanded() ? "-" : "+"), () -> {
                            closeAllDropdowns();
                            AuraDefinition current = resolveAura(auraId);
                            if (current == null) {
                                return;
                            }
                            List<EffectEntry> live = current.getEffects().getEntries();
                            if (index >= 0 && index < live.size()) {
                                EffectEntry liveEntry = live.get(index);
                                liveEntry.setDetailsExpanded(!liveEntry.isDetailsExpanded());
                                syncToServer();
                                rebuildUi();
                            }
                        }));

                DropdownWidget[] rowTypeHolder = new DropdownWidget[1];
                rowTypeHolder[0] = new DropdownWidget(x + removeSize + gap, rowY, typeW, scaled(14), Component.translatable("blockauras.gui.effect.select"),
                        effectTypeOptions(), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    List<EffectEntry> live = current.getEffects().getEntries();
                    if (index >= 0 && index < live.size()) {
                        EffectEntry liveEntry = live.get(index);
                        // Changing the type resets all parameters to the new type's defaults,
                        // since the fields differ between types.
                        liveEntry.setType(effectTypeFromId(opt.id()));
                        EffectParamSchema.resetToDefaults(liveEntry);
                        syncToServer();
                        rebuildUi();
                    }
                }, () -> closeAllDropdownsExcept(rowTypeHolder[0]));
                rowTypeHolder[0].setSelectedId(entry.getType().getSerializedName());
                rowTypeHolder[0].fitToScreen(this);
                addDyn(rowTypeHolder[0]);
                addDyn(ScaledButton.create(removeX, rowY, removeSize, removeSize, Component.literal("X"), b -> {
                    closeAllDropdowns();
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    List<EffectEntry> live = current.getEffects().getEntries();
                    if (index >= 0 && index < live.size()) {
                        live.remove(index);
                        syncToServer();
                        rebuildUi();
                    }
                }, scale));

                if (entry.isDetailsExpanded()) {
                    int paramY = rowY + scaled(14) + gap;
                    addEffectParamWidgets(auraId, index, entry, x, paramY, w);
                }
            }
            rowY += entryH;
        }
        applyScrollRegionVisibility(listTop, listBottom);
    }

    private void putEffectParam(UUID auraId, int index, String key, String value) {
        AuraDefinition current = resolveAura(auraId);
        if (current == null) {
            return;
        }
        List<EffectEntry> live = current.getEffects().getEntries();
        if (index >= 0 && index < live.size()) {
            live.get(index).getParams().put(key, value == null ? "" : value);
            syncToServer();
        }
    }

    /**
     * Lays out one row per visible schema field: a label in the first scaled(72) and the control
     * to its right. Returns the total height it used. The row kinds and extra rows here must stay
     * in step with effectEntryHeight.
     */
    private int addEffectParamWidgets(UUID auraId, int index, EffectEntry entry, int x, int y, int maxW) {
        Map<String, String> params = entry.getParams();
        List<EffectParamSchema.Field> fields = EffectParamSchema.fieldsFor(entry.getType(), params);
        int gap = scaled(2);
        int h = scaled(14);
        int used = 0;
        int cursorY = y;
        int labelW = scaled(72);
        int controlX = x + labelW;
        int controlW = Math.max(scaled(60), maxW - labelW);

        for (EffectParamSchema.Field field : fields) {
            // Hidden fields are skipped here and in effectEntryHeight using the same isVisible
            // test.
            if (!field.isVisible(params)) continue;
            String currentVal = params.getOrDefault(field.key(), field.defaultValue());
            // A stored dropdown value that matches no option is replaced by the first option and
            // written into the params. The replacement is not synced until a later edit.
            if (field.kind() == EffectParamSchema.Kind.DROPDOWN && !field.options().isEmpty()) {
                boolean found = false;
                for (EffectParamSchema.EnumOption eo : field.options()) {
                    if (eo.id().equals(currentVal)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    currentVal = field.options().get(0).id();
                    params.put(field.key(), currentVal);
                }
            }

            int rowH = h;
            switch (field.kind()) {
                case CHECKBOX: {
                    // Any value other than a case-insensitive "true" shows as unchecked. The
                    // layout is rebuilt only when this field controls which other fields are
                    // visible.
                    boolean selected = "true".equalsIgnoreCase(currentVal);
                    String fieldKey = field.key();
                    EffectType effectType = entry.getType();
                    CompactCheckbox box = CompactCheckbox.create(
                            Component.literal(field.label()), font, x, cursorY,
                            Math.max(scaled(80), maxW), selected, value -> {
                                putEffectParam(auraId, index, fieldKey, value ? "true" : "false");
                                if (EffectParamSchema.affectsVisibility(effectType, fieldKey)) {
                                    rebuildUi();
                                }
                            }, scale);
                    addDyn(box);
                    break;
                }
                case DROPDOWN: {
                    paramLabels.add(new ParamLabel(x, UiText.centerY(cursorY, h, scale),
                            Component.literal(field.label())));
                    List<DropdownWidget.Option> opts = new ArrayList<>();
                    for (EffectParamSchema.EnumOption eo : field.options()) {
                        opts.add(new DropdownWidget.Option(eo.id(), eo.displayName()));
                    }
                    String fieldKey = field.key();
                    DropdownWidget[] holder = new DropdownWidget[1];
                    holder[0] = new DropdownWidget(controlX, cursorY, controlW, h,
                            Component.literal(field.label()), opts,
                            opt -> {
                                // A dropdown change always rebuilds, because the new value may
                                // show or hide fields or switch bound-position mode.
                                putEffectParam(auraId, index, fieldKey, opt.id());
                                rebuildUi();
                            },
                            () -> closeAllDropdownsExcept(holder[0]));
                    holder[0].setSelectedId(currentVal);
                    holder[0].fitToScreen(this);
                    addDyn(holder[0]);

                    // Bound mode adds a second row with a read-only box that shows the stored
                    // position and a Select button. effectEntryHeight adds the same extra row.
                    if (BoundPosParams.isBoundMode(currentVal)) {
                        cursorY += rowH + gap;
                        used += rowH + gap;
                        paramLabels.add(new ParamLabel(x, UiText.centerY(cursorY, h, scale),
                                Component.literal(field.label() + " pos")));
                        int btnW = scaled(56);
                        int bindGap = scaled(4);
                        int btnX = controlX + controlW - btnW;
                        int boxW = Math.max(scaled(40), btnX - controlX - bindGap);
                        EditBox boundBox = new ScaledEditBox(font, controlX, cursorY, boxW, h,
                                Component.translatable("blockauras.bound.not_set"), scale);
                        boundBox.setMaxLength(64);
                        boundBox.setEditable(false);
                        boundBox.setHint(Component.translatable("blockauras.bound.not_set"));
                        String boundDisplay = BoundPosParams.formatDisplay(params, fieldKey);
                        if (!boundDisplay.isEmpty()) {
                            boundBox.setValue(boundDisplay);
                        }
                        addDyn(boundBox);
                        // Syncs pending edits first. It then records the aura, entry, field, tab,
                        // scrolls and any placed key in ClientAuraState, and closes the screen so
                        // the player can pick a position in the world.
                        addDyn(ScaledButton.create(btnX, cursorY, btnW, h, Component.literal("Select"), b -> {
                            closeAllDropdowns();
                            syncToServer();
                            String placedKey = leftMode == LeftMode.PLACED ? selectedPlacedKey : null;
                            ClientAuraState.beginBoundPick(auraId, index, fieldKey, currentTab.name(),
                                    listScroll, triggerScrollPx, effectScrollPx, placedKey);
                            Minecraft mc = Minecraft.getInstance();
                            if (mc.player != null) {
                                mc.player.displayClientMessage(
                                        Component.translatable("blockauras.bound.prompt"), true);
                            }
                            mc.setScreen(null);
                        }, scale));
                    }
                    break;
                }
                case NUMBER:
                case TEXT: {
                    paramLabels.add(new ParamLabel(x, UiText.centerY(cursorY, h, scale),
                            Component.literal(field.label())));
                    EditBox box = new ScaledEditBox(font, controlX, cursorY, controlW, h, Component.literal(field.label()), scale);
                    box.setMaxLength(field.maxLength());
                    box.setValue(currentVal);
                    box.setHint(Component.literal(field.label()));
                    // Whole-number fields reject a decimal point. Both patterns allow a leading
                    // minus and an empty string while typing.
                    if (field.kind() == EffectParamSchema.Kind.NUMBER) {
                        if (field.allowDecimal()) {
                            box.setFilter(s -> s.isEmpty() || s.matches("-?\\d*\\.?\\d*"));
                        } else {
                            box.setFilter(s -> s.isEmpty() || s.matches("-?\\d*"));
                        }
                    }
                    String fieldKey = field.key();
                    box.setResponder(text -> putEffectParam(auraId, index, fieldKey, text));
                    addDyn(box);
                    // Only TEXT fields accept drops. For "filter_value", the current "filter"
                    // parameter is passed on so the drop kind can follow the chosen filter.
                    if (field.kind() == EffectParamSchema.Kind.TEXT) {
                        String filterMode = "filter_value".equals(fieldKey) ? params.get("filter") : null;
                        registerDropField(box, fieldKey, field.label(), filterMode);
                    }
                    break;
                }
                case INVENTORY_PICK: {
                    // Cells are scaled(18) unless the picker cannot fit its minimum width. Then
                    // the cell becomes a tenth of the width, but at least 8, and the width grows
                    // to the minimum for that cell.
                    int cell = scaled(18);
                    int pickW = Math.max(scaled(162), maxW);
                    if (pickW < InventoryPickWidget.minWidth(cell)) {
                        cell = Math.max(8, pickW / 10);
                    }
                    pickW = Math.max(pickW, InventoryPickWidget.minWidth(cell));
                    HolderLookup.Provider regs = null;
                    ClientLevel clientLevel = Minecraft.getInstance().level;
                    if (clientLevel != null) {
                        regs = clientLevel.registryAccess();
                    }
                    ItemStack initialStack = ItemStack.EMPTY;
                    // The stored snapshot string is loaded into a stack only when a client level
                    // supplies registries. Otherwise the picker starts empty.
                    if (regs != null && currentVal != null && !currentVal.isEmpty()) {
                        initialStack = ItemStackSnapshot.load(currentVal, regs);
                    }
                    String fieldKey = field.key();
                    final boolean backpackPick = "backpack".equals(fieldKey);
                    final String pickKey = index + ":" + fieldKey;
                    final HolderLookup.Provider regsFinal = regs;
                    // The grid shows when no item is stored, or when this picker's key was kept
                    // open after a toggle or a failed backpack pick.
                    boolean gridOpen = initialStack.isEmpty() || invPickOpenKeys.contains(pickKey);
                    InventoryPickWidget[] pickerHolder = new InventoryPickWidget[1];
                    pickerHolder[0] = new InventoryPickWidget(x, cursorY, pickW, cell, stack -> {
                        // Backpack fields store the stack snapshot and its contents UUID together.
                        // An empty pick clears both keys. A backpack with no contents UUID also
                        // clears both, shows a message, and keeps the grid open.
                        if (backpackPick) {
                            if (stack == null || stack.isEmpty()) {
                                putEffectParam(auraId, index, fieldKey, "");
                                putEffectParam(auraId, index, "backpack_uuid", "");
                                return;
                            }
                            Optional<UUID> uuidOpt = SophisticatedBackpacksCompat.getContentsUuid(stack);
                            if (uuidOpt.isEmpty()) {
                                putEffectParam(auraId, index, fieldKey, "");
                                putEffectParam(auraId, index, "backpack_uuid", "");
                                LocalPlayer player = Minecraft.getInstance().player;
                                if (player != null) {
                                    player.displayClientMessage(
                                            Component.translatable("blockauras.gui.effect.backpack_uuid_missing"), true);
                                }
                                invPickOpenKeys.add(pickKey);
                                rebuildUi();
                                return;
                            }
                            // Without registries the snapshot is stored as an empty string.
                            String snbt = regsFinal != null ? ItemStackSnapshot.save(stack, regsFinal) : "";
                            putEffectParam(auraId, index, fieldKey, snbt);
                            putEffectParam(auraId, index, "backpack_uuid", uuidOpt.get().toString());
                            return;
                        }
                        String snbt = "";
                        if (regsFinal != null && stack != null && !stack.isEmpty()) {
                            snbt = ItemStackSnapshot.save(stack, regsFinal);
                        }
                        putEffectParam(auraId, index, fieldKey, snbt);
                    }, initialStack, gridOpen, () -> {
                        InventoryPickWidget live = pickerHolder[0];
                        if (live != null && live.isGridOpen()) {
                            invPickOpenKeys.add(pickKey);
                        } else {
                            invPickOpenKeys.remove(pickKey);
                        }
                        rebuildUi();
                    },
                            backpackPick ? SophisticatedBackpacksCompat::isBackpack : null,
                            backpackPick, !backpackPick,
                            backpackPick ? Component.translatable("blockauras.gui.effect.backpack") : null);
                    // Picker rows use the widget's own height instead of the standard row height.
                    rowH = pickerHolder[0].getHeight();
                    addDyn(pickerHolder[0]);
                    break;
                }
            }
            cursorY += rowH + gap;
            used += rowH + gap;
        }
        return used;
    }

    /**
     * Must give the same height as addEffectParamWidgets produces. A collapsed entry is
     * scaled(16). The picker width is computed from the window the same way rebuildUi computes the
     * w it passes down.
     */
    private int effectEntryHeight(EffectEntry entry, int index) {
        int rowH = scaled(14);
        int gap = scaled(2);
        int base = rowH + scaled(2);
        if (!entry.isDetailsExpanded()) {
            return base;
        }
        base += gap;
        Map<String, String> params = entry.getParams();
        List<EffectParamSchema.Field> fields = EffectParamSchema.fieldsFor(entry.getType(), params);
        for (EffectParamSchema.Field field : fields) {
            if (!field.isVisible(params)) continue;
            if (field.kind() == EffectParamSchema.Kind.INVENTORY_PICK) {
                int cell = scaled(18);
                int pickW = Math.max(scaled(162), winW - dividerX - scaled(12));
                if (pickW < InventoryPickWidget.minWidth(cell)) cell = Math.max(8, pickW / 10);
                String val = params.getOrDefault(field.key(), field.defaultValue());
                boolean hasItem = val != null && !val.isEmpty();
                // The same "index:key" the row itself checks for an open grid.
                boolean forceOpen = invPickOpenKeys.contains(index + ":" + field.key());
                boolean gridOpen = !hasItem || forceOpen;
                base += InventoryPickWidget.getHeight(cell, gridOpen) + gap;
            } else {
                base += scaled(14) + gap;
                if (field.kind() == EffectParamSchema.Kind.DROPDOWN) {
                    String val = params.getOrDefault(field.key(), field.defaultValue());
                    if (BoundPosParams.isBoundMode(val)) {
                        base += scaled(14) + gap;
                    }
                }
            }
        }
        return base;
    }

    /**
     * Each entry's height uses its list index, because the open-grid keys are indexed by position.
     */
    private int totalEffectContentHeight(AuraDefinition sel) {
        if (sel == null) {
            return 0;
        }
        int total = 0;
        List<EffectEntry> entries = sel.getEffects().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            total += effectEntryHeight(entries.get(i), i);
        }
        return total;
    }

    private int maxEffectScrollPx(AuraDefinition sel) {
        return Math.max(0, totalEffectContentHeight(sel) - contentViewportH());
    }

    // --- Limits / Zone tab ---

    private void buildLimitsTab(UUID auraId, int x, int y, int w) {
        AuraDefinition sel = resolveAura(auraId);
        if (sel == null) {
            return;
        }
        // Rows step down by scaled(row * 22) with labels in the first scaled(90). drawWindow draws
        // the labels at the same 22-unit steps.
        int labelW = scaled(90);
        int fieldW = Math.max(scaled(60), w - labelW - scaled(4));
        int rowH = scaled(16);
        int row = 0;

        EditBox cooldownBox = new ScaledEditBox(font, x + labelW, y + scaled(row * 22), fieldW, rowH,
                Component.translatable("blockauras.gui.cooldown_label"), scale);
        cooldownBox.setMaxLength(8);
        cooldownBox.setValue(Integer.toString(sel.getLimits().getCooldownTicks()));
        cooldownBox.setHint(Component.translatable("blockauras.gui.cooldown_label"));
        // Digits only. An empty box leaves the stored cooldown unchanged. With at most eight
        // digits the parse always fits an int.
        cooldownBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        cooldownBox.setResponder(text -> {
            if (text == null || text.isEmpty()) {
                return;
            }
            try {
                int ticks = Integer.parseInt(text);
                AuraDefinition current = resolveAura(auraId);
                if (current == null) {
                    return;
                }
                current.getLimits().setCooldownTicks(Math.max(0, ticks));
                syncToServer();
            } catch (NumberFormatException ignored) {
            }
        });
        addDyn(cooldownBox);
        row++;

        // Fire mode and zone shape save on selection without a rebuild, since no other widget
        // depends on them.
        DropdownWidget[] fireHolder = new DropdownWidget[1];
        fireHolder[0] = new DropdownWidget(x + labelW, y + scaled(row * 22), fieldW, rowH,
                Component.translatable("blockauras.gui.firemode_label"),
                fireModeOptions(), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getLimits().setFireMode(fireModeFromId(opt.id()));
                    syncToServer();
                }, () -> closeAllDropdownsExcept(fireHolder[0]));
        fireHolder[0].setSelectedId(sel.getLimits().getFireMode().getSerializedName());
        fireHolder[0].fitToScreen(this);
        addDyn(fireHolder[0]);
        row++;

        DropdownWidget[] shapeHolder = new DropdownWidget[1];
        shapeHolder[0] = new DropdownWidget(x + labelW, y + scaled(row * 22), fieldW, rowH,
                Component.translatable("blockauras.gui.zone_shape"),
                zoneShapeOptions(), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getLimits().setShape(ZoneShape.byName(opt.id()));
                    syncToServer();
                }, () -> closeAllDropdownsExcept(shapeHolder[0]));
        shapeHolder[0].setSelectedId(sel.getLimits().getShape().getSerializedName());
        shapeHolder[0].fitToScreen(this);
        addDyn(shapeHolder[0]);
        row++;

        // Each call adds one numeric row and returns the next row index. Scales accept only
        // non-negative values, while offsets may be negative.
        row = addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_scale_x"),
                sel.getLimits().getScaleX(), true, (lim, v) -> lim.setScaleX(v));
        row = addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_scale_y"),
                sel.getLimits().getScaleY(), true, (lim, v) -> lim.setScaleY(v));
        row = addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_scale_z"),
                sel.getLimits().getScaleZ(), true, (lim, v) -> lim.setScaleZ(v));
        row = addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_offset_x"),
                sel.getLimits().getOffsetX(), false, (lim, v) -> lim.setOffsetX(v));
        row = addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_offset_y"),
                sel.getLimits().getOffsetY(), false, (lim, v) -> lim.setOffsetY(v));
        addLimitsDouble(auraId, x, y, labelW, fieldW, rowH, row,
                Component.translatable("blockauras.gui.zone_offset_z"),
                sel.getLimits().getOffsetZ(), false, (lim, v) -> lim.setOffsetZ(v));
    }

    /**
     * Writes one double into a Limits object, so one row builder can serve every scale and offset
     * field.
     */
    @FunctionalInterface
    private interface LimitsDoubleSetter {
        void apply(Limits limits, double value);
    }

    /**
     * Partial inputs such as "", ".", "-" and "-." are ignored, so the stored value only changes
     * once the text parses. A negative value for a positive-only field is rejected rather than
     * clamped.
     */
    private int addLimitsDouble(UUID auraId, int x, int y, int labelW, int fieldW, int rowH, int row,
                                Component label, double current, boolean positiveOnly, LimitsDoubleSetter setter) {
        EditBox box = new ScaledEditBox(font, x + labelW, y + scaled(row * 22), fieldW, rowH, label, scale);
        box.setMaxLength(16);
        box.setValue(trimDouble(current));
        box.setHint(label);
        box.setFilter(s -> s == null || s.isEmpty() || s.matches("-?\\d*\\.?\\d*"));
        box.setResponder(text -> {
            if (text == null || text.isEmpty() || text.equals(".") || text.equals("-") || text.equals("-.")) {
                return;
            }
            try {
                double v = Double.parseDouble(text);
                if (positiveOnly && v < 0) {
                    return;
                }
                AuraDefinition cur = resolveAura(auraId);
                if (cur == null) {
                    return;
                }
                setter.apply(cur.getLimits(), positiveOnly ? Math.max(0, v) : v);
                syncToServer();
            } catch (NumberFormatException ignored) {
            }
        });
        addDyn(box);
        return row + 1;
    }

    /**
     * Only sphere and cube are offered, whatever other shapes ZoneShape might define.
     */
    private List<DropdownWidget.Option> zoneShapeOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        opts.add(new DropdownWidget.Option(ZoneShape.SPHERE.getSerializedName(), Component.translatable("blockauras.gui.zone_shape.sphere")));
        opts.add(new DropdownWidget.Option(ZoneShape.CUBE.getSerializedName(), Component.translatable("blockauras.gui.zone_shape.cube")));
        return opts;
    }

    private List<DropdownWidget.Option> fireModeOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (FireMode mode : FireMode.values()) {
            opts.add(new DropdownWidget.Option(mode.getSerializedName(), mode.displayName()));
        }
        return opts;
    }

    /**
     * An unknown id falls back to PULSE.
     */
    private static FireMode fireModeFromId(String id) {
        for (FireMode mode : FireMode.values()) {
            if (mode.getSerializedName().equals(id)) {
                return mode;
            }
        }
        return FireMode.PULSE;
    }

    /**
     * Whole values print without decimals. Others round to two places and drop trailing zeros and
     * the dot. For example 2.0 gives "2", 1.5 gives "1.5", and 0.125 gives "0.13".
     */
    private static String trimDouble(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    // --- Indicator tab ---

    private void buildIndicatorTab(UUID auraId, int x, int y, int w) {
        // A top row holds the on/off button and the kind dropdown. The controls below depend on
        // the kind, and changing the kind rebuilds so they switch.
        AuraDefinition sel = resolveAura(auraId);
        if (sel == null) {
            return;
        }
        Indicator ind = sel.getIndicator();
        int rowH = scaled(14);
        int gap = scaled(2);
        int cy = y;

        addDyn(ScaledButton.create(x, cy, scaled(70), rowH, Component.translatable(
                ind.isEnabled() ? "blockauras.gui.indicator.on" : "blockauras.gui.indicator.off"), b -> {
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            current.getIndicator().setEnabled(!current.getIndicator().isEnabled());
            syncToServer();
            rebuildUi();
        }, scale));

        DropdownWidget[] kindHolder = new DropdownWidget[1];
        kindHolder[0] = new DropdownWidget(x + scaled(74), cy, Math.max(scaled(80), w - scaled(76)), rowH,
                Component.translatable("blockauras.gui.indicator.kind"),
                indicatorKindOptions(), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getIndicator().setKind(opt.id());
                    syncToServer();
                    rebuildUi();
                }, () -> closeAllDropdownsExcept(kindHolder[0]));
        kindHolder[0].setSelectedId(ind.getKind());
        kindHolder[0].fitToScreen(this);
        addDyn(kindHolder[0]);
        cy += rowH + gap + scaled(2);

        // Any kind other than "block" or "particle" gets the texture controls.
        String kind = ind.getKind();
        if ("block".equals(kind)) {
            buildIndicatorBlockControls(auraId, x, cy, w, ind);
        } else if ("particle".equals(kind)) {
            buildIndicatorParticleControls(auraId, x, cy, w, ind);
        } else {
            buildIndicatorTextureControls(auraId, x, cy, w, ind);
        }
    }

    private List<DropdownWidget.Option> indicatorKindOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        opts.add(new DropdownWidget.Option("block", Component.translatable("blockauras.gui.indicator.kind.block")));
        opts.add(new DropdownWidget.Option("particle", Component.translatable("blockauras.gui.indicator.kind.particle")));
        opts.add(new DropdownWidget.Option("texture", Component.translatable("blockauras.gui.indicator.kind.texture")));
        return opts;
    }

    /**
     * Option ids are the lowercase face names stored in the indicator.
     */
    private List<DropdownWidget.Option> faceOptions() {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        for (String face : new String[]{"north", "south", "east", "west", "up", "down"}) {
            opts.add(new DropdownWidget.Option(face, Component.translatable("blockauras.gui.indicator.face." + face)));
        }
        return opts;
    }

    /**
     * Lists the available textures. If there are none, the fallback id is listed. A current id
     * that is not in the list is added with a "(missing)" suffix so the dropdown can still show
     * the current selection.
     */
    private List<DropdownWidget.Option> textureOptions(String currentId) {
        List<DropdownWidget.Option> opts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String id : IndicatorTextures.getAvailableIds()) {
            opts.add(new DropdownWidget.Option(id, Component.literal(IndicatorTextures.getDisplayName(id))));
            seen.add(id);
        }
        if (opts.isEmpty()) {
            String fb = IndicatorTextures.fallbackId();
            opts.add(new DropdownWidget.Option(fb, Component.literal(fb)));
            seen.add(fb);
        }
        if (currentId != null && !currentId.isEmpty() && !seen.contains(currentId)) {
            opts.add(new DropdownWidget.Option(currentId, Component.literal(currentId + " (missing)")));
        }
        return opts;
    }

    /**
     * A block id box that accepts registry-id drops, plus a face dropdown to its right. The hint
     * line below is drawn by drawWindow at the position recorded here.
     */
    private void buildIndicatorBlockControls(UUID auraId, int x, int y, int w, Indicator ind) {
        int rowH = scaled(14);
        EditBox blockBox = new ScaledEditBox(font, x, y, Math.max(scaled(100), w - scaled(90)), rowH,
                Component.translatable("blockauras.gui.indicator.block_id"), scale);
        blockBox.setMaxLength(128);
        blockBox.setValue(ind.getBlockId());
        blockBox.setHint(Component.literal("minecraft:stone"));
        blockBox.setResponder(text -> {
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            current.getIndicator().setBlockId(text);
            syncToServer();
        });
        addDyn(blockBox);
        registerDropField(blockBox, RecipeViewerDropSupport.DropKind.REGISTRY_ID, "block_id", "block id");

        DropdownWidget[] faceHolder = new DropdownWidget[1];
        faceHolder[0] = new DropdownWidget(x + Math.max(scaled(100), w - scaled(90)) + scaled(2), y, scaled(70), rowH,
                Component.translatable("blockauras.gui.indicator.block_face"),
                faceOptions(), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getIndicator().setBlockFace(opt.id());
                    syncToServer();
                }, () -> closeAllDropdownsExcept(faceHolder[0]));
        faceHolder[0].setSelectedId(ind.getBlockFace());
        faceHolder[0].fitToScreen(this);
        addDyn(faceHolder[0]);

        blockHintX = x;
        blockHintY = y + rowH + scaled(4);
    }

    /**
     * A particle id box followed by sliders for size, rotation on three axes and distance. Each
     * slider returns the y for the next one.
     */
    private void buildIndicatorParticleControls(UUID auraId, int x, int y, int w, Indicator ind) {
        int rowH = scaled(14);
        int gap = scaled(2);
        int cy = y;

        EditBox particleBox = new ScaledEditBox(font, x, cy, Math.max(scaled(120), w - scaled(4)), rowH,
                Component.translatable("blockauras.gui.indicator.particle_id"), scale);
        particleBox.setMaxLength(128);
        particleBox.setValue(ind.getParticleId());
        particleBox.setHint(Component.literal("minecraft:end_rod"));
        particleBox.setResponder(text -> {
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            current.getIndicator().setParticleId(text);
            syncToServer();
        });
        addDyn(particleBox);
        registerDropField(particleBox, RecipeViewerDropSupport.DropKind.REGISTRY_ID, "particle_id", "particle id");
        cy += rowH + gap;

        cy = addFloatSlider(auraId, x, cy, w, "size", ind.getSize(), 0.1F, 3.0F,
                Component.translatable("blockauras.gui.indicator.size"), (cur, v) -> cur.getIndicator().setSize(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotX", ind.getRotX(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_x"), (cur, v) -> cur.getIndicator().setRotX(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotY", ind.getRotY(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_y"), (cur, v) -> cur.getIndicator().setRotY(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotZ", ind.getRotZ(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_z"), (cur, v) -> cur.getIndicator().setRotZ(v));
        addFloatSlider(auraId, x, cy, w, "distance", ind.getDistance(), 0F, 2F,
                Component.translatable("blockauras.gui.indicator.distance"), (cur, v) -> cur.getIndicator().setDistance(v));
    }

    /**
     * Texture picker, RGB sliders, a hex box, transform and distortion sliders, and a face-camera
     * checkbox, stacked in that order.
     */
    private void buildIndicatorTextureControls(UUID auraId, int x, int y, int w, Indicator ind) {
        int rowH = scaled(14);
        int gap = scaled(2);
        int cy = y;

        DropdownWidget[] texHolder = new DropdownWidget[1];
        texHolder[0] = new DropdownWidget(x, cy, Math.max(scaled(120), w - scaled(4)), rowH,
                Component.translatable("blockauras.gui.indicator.texture"),
                textureOptions(ind.getTextureId()), opt -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getIndicator().setTextureId(opt.id());
                    syncToServer();
                    rebuildUi();
                }, () -> closeAllDropdownsExcept(texHolder[0]));
        texHolder[0].setSelectedId(ind.getTextureId());
        texHolder[0].fitToScreen(this);
        addDyn(texHolder[0]);
        cy += rowH + gap;

        cy = addColorSlider(auraId, x, cy, w, 'R', ind.getColorR(), (cur, v) -> cur.getIndicator().setColorR(v));
        cy = addColorSlider(auraId, x, cy, w, 'G', ind.getColorG(), (cur, v) -> cur.getIndicator().setColorG(v));
        cy = addColorSlider(auraId, x, cy, w, 'B', ind.getColorB(), (cur, v) -> cur.getIndicator().setColorB(v));

        // The filter allows an optional leading "#" and hex digits, up to nine characters. The
        // aura syncs only when setColorHex accepts the text, so partial input is not sent.
        EditBox hexBox = new ScaledEditBox(font, x, cy, scaled(70), rowH,
                Component.translatable("blockauras.gui.indicator.color_hex"), scale);
        hexBox.setMaxLength(9);
        hexBox.setValue(ind.getColorHex());
        hexBox.setHint(Component.literal("RRGGBB"));
        hexBox.setFilter(s -> s.isEmpty() || s.matches("#?[0-9a-fA-F]*"));
        hexBox.setResponder(text -> {
            AuraDefinition current = resolveAura(auraId);
            if (current == null) {
                return;
            }
            if (current.getIndicator().setColorHex(text)) {
                syncToServer();
            }
        });
        addDyn(hexBox);
        cy += rowH + gap;

        cy = addFloatSlider(auraId, x, cy, w, "size", ind.getSize(), 0.1F, 3.0F,
                Component.translatable("blockauras.gui.indicator.size"), (cur, v) -> cur.getIndicator().setSize(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotX", ind.getRotX(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_x"), (cur, v) -> cur.getIndicator().setRotX(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotY", ind.getRotY(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_y"), (cur, v) -> cur.getIndicator().setRotY(v));
        cy = addFloatSlider(auraId, x, cy, w, "rotZ", ind.getRotZ(), -180F, 180F,
                Component.translatable("blockauras.gui.indicator.rot_z"), (cur, v) -> cur.getIndicator().setRotZ(v));
        cy = addFloatSlider(auraId, x, cy, w, "distortX", ind.getDistortX(), 0.1F, 3.0F,
                Component.translatable("blockauras.gui.indicator.distort_x"), (cur, v) -> cur.getIndicator().setDistortX(v));
        cy = addFloatSlider(auraId, x, cy, w, "distortZ", ind.getDistortZ(), 0.1F, 3.0F,
                Component.translatable("blockauras.gui.indicator.distort_z"), (cur, v) -> cur.getIndicator().setDistortZ(v));
        cy = addFloatSlider(auraId, x, cy, w, "distance", ind.getDistance(), 0F, 2F,
                Component.translatable("blockauras.gui.indicator.distance"), (cur, v) -> cur.getIndicator().setDistance(v));
        CompactCheckbox faceCam = CompactCheckbox.create(
                Component.translatable("blockauras.gui.indicator.face_camera"), font,
                x, cy, Math.max(scaled(100), w - scaled(4)), ind.isFaceCamera(), value -> {
                    AuraDefinition current = resolveAura(auraId);
                    if (current == null) {
                        return;
                    }
                    current.getIndicator().setFaceCamera(value);
                    syncToServer();
                }, scale);
        addDyn(faceCam);
    }

    /**
     * Callback types that let one slider builder write any float or int indicator property.
     */
    @FunctionalInterface
    private interface FloatIndSetter {
        void apply(AuraDefinition aura, float value);
    }

    /**
     * Maps the value linearly onto min..max. For example size 1.0 in 0.1..3.0 starts the slider at
     * 0.9/2.9, about 0.31. Values are rounded to hundredths and saved on every change, without a
     * rebuild on release.
     */
    private int addFloatSlider(UUID auraId, int x, int y, int w, String key, float current, float min, float max,
                                Component label, FloatIndSetter setter) {
        int rowH = scaled(12);
        double frac = (current - min) / (max - min);
        AbstractSliderButton slider = new AbstractSliderButton(x, y, Math.max(scaled(100), w - scaled(4)), rowH,
                Component.literal(label.getString() + ": " + trimFloat(current)), Mth.clamp(frac, 0.0, 1.0)) {
            @Override
            protected void updateMessage() {
                float v = (float) (min + value * (max - min));
                setMessage(Component.literal(label.getString() + ": " + trimFloat(v)));
            }

            @Override
            protected void applyValue() {
                float v = (float) (min + value * (max - min));
                v = Math.round(v * 100.0F) / 100.0F;
                AuraDefinition cur = resolveAura(auraId);
                if (cur == null) {
                    return;
                }
                setter.apply(cur, v);
                syncToServer();
            }
        };
        addDyn(slider);
        return y + rowH + scaled(1);
    }

    @FunctionalInterface
    private interface IntIndSetter {
        void apply(AuraDefinition aura, int value);
    }

    /**
     * A 0..255 channel slider that saves on every change, like addClientColorSlider, and rebuilds
     * on release.
     */
    private int addColorSlider(UUID auraId, int x, int y, int w, char channel, int current, IntIndSetter setter) {
        int rowH = scaled(12);
        double frac = current / 255.0;
        AbstractSliderButton slider = new AbstractSliderButton(x, y, Math.max(scaled(100), w - scaled(4)), rowH,
                Component.literal(channel + ": " + current), Mth.clamp(frac, 0.0, 1.0)) {
            @Override
            protected void updateMessage() {
                int v = (int) Math.round(value * 255.0);
                setMessage(Component.literal(channel + ": " + v));
            }

            @Override
            protected void applyValue() {
                int v = Mth.clamp((int) Math.round(value * 255.0), 0, 255);
                AuraDefinition cur = resolveAura(auraId);
                if (cur == null) {
                    return;
                }
                setter.apply(cur, v);
                syncToServer();
            }

            @Override
            public void onRelease(double mouseX, double mouseY) {
                super.onRelease(mouseX, mouseY);
                rebuildUi();
            }
        };
        addDyn(slider);
        return y + rowH + scaled(1);
    }

    /**
     * Values within 0.001 of a whole number print as integers, and others with two decimals. For
     * example 2.0004 gives "2" and 1.5 gives "1.50".
     */
    private static String trimFloat(float value) {
        if (Math.abs(value - Math.rint(value)) < 0.001F) {
            return Integer.toString(Math.round(value));
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Viewport of the trigger and effect lists. It must match listTop (y + scaled(20)) and
     * listBottom used by the tab builders.
     */
    private int contentListTop() {
        return winY + scaled(62) + scaled(20);
    }

    private int contentListBottom() {
        return winY + winH - scaled(30);
    }

    /**
     * At least 1, so the max-scroll calculations never work against a zero or negative viewport.
     */
    private int contentViewportH() {
        return Math.max(1, contentListBottom() - contentListTop());
    }

    /**
     * Horizontal bounds of the scissor, just inside the divider and the right border.
     */
    private int rightContentLeft() {
        return winX + dividerX + 1;
    }

    private int rightContentRight() {
        return winX + winW - 1;
    }

    /**
     * Hides region widgets that lie entirely outside the viewport. Widgets that are partly inside
     * stay visible and are cut by the scissor in render.
     */
    private void applyScrollRegionVisibility(int listTop, int listBottom) {
        if (scrollRegionDynStart < 0) {
            return;
        }
        for (int i = scrollRegionDynStart; i < dynamicWidgets.size(); i++) {
            AbstractWidget w = dynamicWidgets.get(i);
            int top = w.getY();
            int bot = top + w.getHeight();
            if (bot <= listTop || top >= listBottom) {
                w.visible = false;
            }
        }
    }

    /**
     * Compares by identity against the scroll-region part of dynamicWidgets. This is a linear
     * scan, done per child per frame.
     */
    private boolean isScrollRegionWidget(Object child) {
        if (scrollRegionDynStart < 0 || !(child instanceof AbstractWidget)) {
            return false;
        }
        for (int i = scrollRegionDynStart; i < dynamicWidgets.size(); i++) {
            if (dynamicWidgets.get(i) == child) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on the main panel, with a scroll region built and a non-group aura on the Triggers
     * or Effects tab. This is when render clips and mouseClicked guards.
     */
    private boolean usesContentPixelScroll() {
        return panelMode == PanelMode.MAIN
                && scrollRegionDynStart >= 0
                && (currentTab == Tab.TRIGGERS || currentTab == Tab.EFFECTS)
                && selected() != null
                && !selected().isGroup();
    }

    /**
     * Rows of height rowStep that fit in the content viewport, and from that the largest row
     * offset that still fills it. Ten entries with room for six rows give 4.
     */
    private int maxRowScroll(int entryCount, int rowStep) {
        int listTop = contentListTop();
        int listBottom = contentListBottom();
        int available = listBottom - listTop;
        int visible = Math.max(1, available / Math.max(1, rowStep));
        return Math.max(0, entryCount - visible);
    }

    /**
     * At scale 1 with winH 220, the list spans 174 pixels. Library rows step 14, so 12 rows fit
     * and 20 entries allow a scroll of 8. Placed rows step 24, so 7 rows fit.
     */
    private int maxListScroll() {
        int entryCount = leftMode == LeftMode.PLACED
                ? placedListForUi().size()
                : library().flattenVisible().size();
        int listTop = winY + scaled(42);
        int listBottom = winY + winH - scaled(4);
        int rowStep = leftMode == LeftMode.PLACED ? scaled(22) + scaled(2) : scaled(12) + scaled(2);
        int available = Math.max(1, listBottom - listTop);
        int visible = Math.max(1, available / Math.max(1, rowStep));
        return Math.max(0, entryCount - visible);
    }

    /**
     * The row-based overload treats each scroll step as scaled(16) pixels of content when sizing
     * the thumb.
     */
    private void drawContentScrollbar(GuiGraphics graphics, int scroll, int maxScroll, int trackTop, int trackBottom, int trackX) {
        drawContentScrollbar(graphics, scroll, maxScroll, trackTop, trackBottom, trackX, scaled(16));
    }

    private void drawContentScrollbar(GuiGraphics graphics, int scroll, int maxScroll, int trackTop, int trackBottom,
                                      int trackX, int unitHeight) {
        if (maxScroll <= 0) {
            return;
        }
        int trackW = Math.max(2, scaled(3));
        int trackH = Math.max(1, trackBottom - trackTop);
        graphics.fill(trackX, trackTop, trackX + trackW, trackBottom, TITLE_BG);
        int unit = Math.max(1, unitHeight);
        // The thumb is sized to the visible share of the content, with a minimum of scaled(10).
        // For example trackH 100, maxScroll 50 and unit 1 give 100*100/150 = 66. It then travels
        // in proportion to scroll/maxScroll.
        int thumbH = Math.max(scaled(10), trackH * trackH / (trackH + maxScroll * unit));
        thumbH = Math.min(thumbH, trackH);
        int thumbTravel = trackH - thumbH;
        int thumbY = trackTop + (maxScroll == 0 ? 0 : (thumbTravel * scroll / maxScroll));
        graphics.fill(trackX, thumbY, trackX + trackW, thumbY + thumbH, 0xFF666666);
    }

    /**
     * Never returns less than 1, so no gap or size collapses to zero. For example 16 at 0.5 is 8,
     * and 1 at 0.5 rounds to 1.
     */
    private int scaled(int v) {
        return Math.max(1, Math.round(v * scale));
    }

    /**
     * The clear-background option skips the vanilla dimmed backdrop, leaving the world visible
     * behind the window.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (ClientAuraState.isClearGuiBackground()) {
            return;
        }
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * A static check on the current screen, so other client code can ask about it without holding
     * a reference to the editor.
     */
    public static boolean isLimitsTabOpen() {
        return Minecraft.getInstance().screen instanceof AuraEditorScreen s
                && s.panelMode == PanelMode.MAIN
                && s.currentTab == Tab.LIMITS;
    }

    public WorldPlacedAura previewPlacedAura() {
        return selectedPlaced();
    }

    public AuraDefinition previewLimitsAura() {
        return selected();
    }

    /**
     * Draws the window chrome and lists first, then the widgets. Scroll-region widgets are drawn
     * in a separate clipped pass, and the open dropdown's menu is drawn last so it sits above
     * everything.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        drawWindow(graphics, mouseX, mouseY);

        // Only the first open dropdown is found. Normally that is the only one, since opening a
        // dropdown closes the others.
        DropdownWidget openDropdown = null;
        for (GuiEventListener child : this.children()) {
            if (child instanceof DropdownWidget dd && dd.isOpen()) {
                openDropdown = dd;
                break;
            }
        }

        boolean clipScroll = usesContentPixelScroll();
        int listTop = contentListTop();
        int listBottom = contentListBottom();

        for (GuiEventListener child : this.children()) {
            if (clipScroll && isScrollRegionWidget(child)) {
                continue;
            }
            // Widgets under an open dropdown's expanded menu are not drawn, so they cannot show
            // through it.
            if (openDropdown != null && child != openDropdown && child instanceof AbstractWidget aw
                    && openDropdown.overlapsOpenMenu(aw.getX(), aw.getY(), aw.getWidth(), aw.getHeight())) {
                continue;
            }
            if (child instanceof Renderable renderable) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        }

        // Scroll-region widgets and effect parameter labels are drawn only inside the viewport
        // rectangle, which cuts off partly visible rows.
        if (clipScroll) {
            graphics.enableScissor(rightContentLeft(), listTop, rightContentRight(), listBottom);
            for (GuiEventListener child : this.children()) {
                if (!isScrollRegionWidget(child)) {
                    continue;
                }
                if (openDropdown != null && child != openDropdown && child instanceof AbstractWidget aw
                        && openDropdown.overlapsOpenMenu(aw.getX(), aw.getY(), aw.getWidth(), aw.getHeight())) {
                    continue;
                }
                if (child instanceof Renderable renderable) {
                    renderable.render(graphics, mouseX, mouseY, partialTick);
                }
            }
            if (currentTab == Tab.EFFECTS) {
                for (ParamLabel pl : paramLabels) {
                    if (pl.y() + scaled(8) > listTop && pl.y() < listBottom) {
                        UiText.draw(graphics, font, pl.text(),
                                pl.x(), pl.y(), TEXT_SOFT, scale);
                    }
                }
            }
            graphics.disableScissor();
        }

        if (openDropdown != null) {
            openDropdown.renderOverlay(graphics, mouseX, mouseY);
        }
        // The foreground event is posted with the pose translated to leftPos/topPos, as container
        // screens do, so listeners draw in container-relative coordinates.
        RenderSystem.disableDepthTest();
        graphics.pose().pushPose();
        graphics.pose().translate(this.leftPos, this.topPos, 0.0F);
        NeoForge.EVENT_BUS.post(
                new ContainerScreenEvent.Render.Foreground(
                        this, graphics, mouseX, mouseY));
        graphics.pose().popPose();
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * One placed aura per row: its name and its coordinates, with E (export) and X (delete)
     * squares drawn at the right. These squares are painted, not widgets, and mouseClicked tests
     * the same rectangles.
     */
    private void drawPlacedList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<WorldPlacedAura> placedRows = placedListForUi();
        int listY = winY + scaled(42);
        int i = 0;
        int rowH = scaled(22);
        // Evaluates to scaled(12). mouseClicked uses the same expression, so the button hit areas
        // match the drawn squares.
        int btnSize = Math.min(scaled(12), scaled(14));
        if (placedRows.isEmpty()) {
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.placed.empty"), winX + scaled(6), listY, TEXT_DIM, scale);
        } else {
            for (WorldPlacedAura placed : placedRows) {
                if (i++ < listScroll) {
                    continue;
                }
                // Rows that would pass the bottom margin are not drawn. mouseClicked applies the
                // same cutoff.
                if (listY + rowH > winY + winH - scaled(4)) {
                    break;
                }
                boolean selected = placed.faceKey().equals(selectedPlacedKey);
                if (selected) {
                    graphics.fill(winX + scaled(2), listY - 1, winX + dividerX - scaled(2), listY + rowH, ROW_SELECTED_BG);
                }
                AuraDefinition emb = placed.getEmbedded();
                // When there is no embedded definition, the row shows the aura definition id
                // instead of a name.
                String name = emb != null ? emb.getName() : placed.getAuraDefinitionId().toString();

                int delX = winX + dividerX - scaled(4) - btnSize;
                int exportX = delX - scaled(2) - btnSize;
                int nameMax = Math.max(scaled(20), exportX - (winX + scaled(6)) - scaled(2));
                String clipped = UiText.clip(font, name, nameMax, scale);
                UiText.draw(graphics, font, clipped, winX + scaled(6),
                        listY, selected ? TEXT_WHITE : TEXT_SOFT, scale);
                UiText.draw(graphics, font, formatPlacedCoords(placed),
                        winX + scaled(6), listY + scaled(10), TEXT_DIM, scale);

                boolean exportHover = mouseX >= exportX && mouseX < exportX + btnSize
                        && mouseY >= listY && mouseY < listY + btnSize;
                graphics.fill(exportX, listY, exportX + btnSize, listY + btnSize, exportHover ? BTN_BG_HOVER : BTN_BG);
                graphics.renderOutline(exportX, listY, btnSize, btnSize, BTN_OUTLINE);
                String exportLabel = "E";
                int etw = UiText.width(font, exportLabel, scale);
                UiText.draw(graphics, font, exportLabel, exportX + (btnSize - etw) / 2,
                        UiText.centerY(listY, btnSize, scale), TEXT_WHITE, scale);

                boolean delHover = mouseX >= delX && mouseX < delX + btnSize
                        && mouseY >= listY && mouseY < listY + btnSize;
                graphics.fill(delX, listY, delX + btnSize, listY + btnSize, delHover ? BTN_BG_HOVER : BTN_BG);
                graphics.renderOutline(delX, listY, btnSize, btnSize, BTN_OUTLINE);
                String delLabel = "X";
                int dtw = UiText.width(font, delLabel, scale);
                UiText.draw(graphics, font, delLabel, delX + (btnSize - dtw) / 2,
                        UiText.centerY(listY, btnSize, scale), TEXT_WHITE, scale);
                listY += rowH + scaled(2);
            }
        }
        // listScroll is clamped after drawing, so a scroll that became too large after entries
        // were removed is corrected for the next frame.
        listScroll = Mth.clamp(listScroll, 0, maxListScroll());
        drawContentScrollbar(graphics, listScroll, maxListScroll(), winY + scaled(42),
                winY + winH - scaled(8), winX + dividerX - scaled(6));
    }

    /**
     * Draws the frame and title. A non-MAIN panel then draws only its own text and returns. In
     * MAIN mode it draws the divider, the left list, and per-tab extras: block hint and preview,
     * limit labels, or the content scrollbar.
     */
    private void drawWindow(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(winX, winY, winX + winW, winY + winH, WIN_BG);
        graphics.fill(winX, winY, winX + winW, winY + scaled(20), TITLE_BG);
        graphics.renderOutline(winX, winY, winW, winH, OUTLINE);
        UiText.draw(graphics, font, this.title, winX + scaled(8), winY + scaled(6),
                TEXT_WHITE, scale);

        if (panelMode == PanelMode.OPTIONS) {
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.options_title"),
                    winX + scaled(20), winY + scaled(30), TEXT_WHITE, scale);
            drawOptionsColorSwatches(graphics);
            return;
        }
        if (panelMode == PanelMode.EXPORT) {
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.export_title"),
                    winX + scaled(12), winY + scaled(28), TEXT_WHITE, scale);
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.export_hint"),
                    winX + scaled(12), winY + scaled(72), TEXT_DIM, scale);
            return;
        }
        if (panelMode == PanelMode.IMPORT) {
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.import_title"),
                    winX + scaled(12), winY + scaled(28), TEXT_WHITE, scale);
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.import_hint"),
                    winX + scaled(12), winY + scaled(72), TEXT_DIM, scale);
            if (importErrorKey != null && !importErrorKey.isEmpty()) {
                UiText.draw(graphics, font,
                        Component.translatable("blockauras.gui.import.error." + importErrorKey),
                        winX + scaled(12), winY + scaled(88), 0xFFFF5555, scale);
            }
            return;
        }
        if (panelMode == PanelMode.CONFIRM_DELETE_PLACED) {
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.placed.delete_title"),
                    winX + scaled(12), winY + scaled(28), TEXT_WHITE, scale);
            UiText.draw(graphics, font,
                    Component.translatable("blockauras.gui.placed.delete_hint"),
                    winX + scaled(12), winY + scaled(72), TEXT_DIM, scale);
            return;
        }

        graphics.fill(winX + dividerX - 1, winY + scaled(20), winX + dividerX + 1, winY + winH, DIVIDER);

        if (leftMode != LeftMode.PLACED) {
            List<PlayerAuraLibrary.FlatEntry> flat = library().flattenVisible();
            int listY = winY + scaled(42);
            int i = 0;
            // While a drag is active, the group that would receive the dragged row is highlighted.
            UUID dropHighlightId = listDragActive ? resolveNestGroupAt(listDragMouseX, listDragMouseY) : null;
            for (PlayerAuraLibrary.FlatEntry entry : flat) {
                if (i++ < listScroll) {
                    continue;
                }
                AuraDefinition aura = entry.aura();
                boolean selected = aura.getId().equals(library().getSelectedAuraId());
                // Nested entries are indented scaled(8) per depth level. mouseClicked computes the
                // same indent to find a group's toggle square.
                int rowX = winX + scaled(6) + entry.depth() * scaled(8);
                int rowH = scaled(12);
                if (listY + rowH > winY + winH - scaled(4)) {
                    break;
                }
                if (selected) {
                    graphics.fill(winX + scaled(2), listY - 1, winX + dividerX - scaled(2), listY + rowH, ROW_SELECTED_BG);
                }
                if (dropHighlightId != null && aura.getId().equals(dropHighlightId)) {
                    graphics.fill(winX + scaled(2), listY - 1, winX + dividerX - scaled(2), listY + rowH, 0xFF3A4A3A);
                    graphics.renderOutline(winX + scaled(2), listY - 1, dividerX - scaled(4), rowH + 1, 0xFF6A9A6A);
                }
                boolean draggingThis = listDragActive && listDragId != null && listDragId.equals(aura.getId());
                int color = draggingThis ? TEXT_DIM : (selected ? TEXT_WHITE : TEXT_SOFT);
                int nameX = rowX;
                if (aura.isGroup()) {
                    int toggleSize = Math.min(scaled(14), rowH);
                    int toggleGap = scaled(2);
                    graphics.fill(rowX, listY, rowX + toggleSize, listY + toggleSize, BTN_BG);
                    graphics.renderOutline(rowX, listY, toggleSize, toggleSize, BTN_OUTLINE);
                    String toggleLabel = aura.isExpanded() ? "-" : "+";
                    int tw = UiText.width(font, toggleLabel, scale);
                    UiText.draw(graphics, font, toggleLabel, rowX + (toggleSize - tw) / 2,
                            UiText.centerY(listY, toggleSize, scale), TEXT_WHITE, scale);
                    nameX = rowX + toggleSize + toggleGap;
                }
                UiText.draw(graphics, font, aura.getName(), nameX, listY, color, scale);

                int exportSize = Math.min(scaled(12), rowH);
                int exportX = winX + dividerX - scaled(4) - exportSize;
                int exportY = listY;
                boolean exportHover = mouseX >= exportX && mouseX < exportX + exportSize
                        && mouseY >= exportY && mouseY < exportY + exportSize;
                graphics.fill(exportX, exportY, exportX + exportSize, exportY + exportSize, exportHover ? BTN_BG_HOVER : BTN_BG);
                graphics.renderOutline(exportX, exportY, exportSize, exportSize, BTN_OUTLINE);
                String exportLabel = "E";
                int etw = UiText.width(font, exportLabel, scale);
                UiText.draw(graphics, font, exportLabel, exportX + (exportSize - etw) / 2,
                        UiText.centerY(exportY, exportSize, scale), TEXT_WHITE, scale);

                listY += rowH + scaled(2);
            }
            listScroll = Mth.clamp(listScroll, 0, maxListScroll());
            drawContentScrollbar(graphics, listScroll, maxListScroll(), winY + scaled(42),
                    winY + winH - scaled(8), winX + dividerX - scaled(6));

            // The dragged aura's name, prefixed "[G] " for groups, follows the cursor on a dark
            // plate.
            if (listDragActive && listDragId != null) {
                library().findById(listDragId).ifPresent(dragged -> {
                    String ghost = (dragged.isGroup() ? "[G] " : "") + dragged.getName();
                    graphics.fill(listDragMouseX + 8, listDragMouseY - 6, listDragMouseX + 8 + UiText.width(font, ghost, scale) + 6,
                            listDragMouseY + 8, 0xE0202020);
                    UiText.draw(graphics, font, ghost, listDragMouseX + 11, listDragMouseY - 4, TEXT_WHITE, scale);
                });
            }
        } else {
            drawPlacedList(graphics, mouseX, mouseY);
        }

        if (selected() == null) {
            UiText.draw(graphics, font, Component.translatable("blockauras.gui.no_selection"),
                    winX + dividerX + scaled(8), winY + scaled(70), TEXT_DIM, scale);
        } else if (currentTab == Tab.INDICATOR && selected() != null) {
            Indicator prev = selected().getIndicator();
            if ("block".equals(prev.getKind()) && blockHintX != Integer.MIN_VALUE) {
                UiText.draw(graphics, font,
                        Component.translatable("blockauras.gui.indicator.block_hint"),
                        blockHintX, blockHintY, TEXT_DIM, scale);
            }
            int px = winX + dividerX + scaled(6);
            int py = winY + winH - scaled(28);
            String kindLabel = prev.getKind();
            String detail = "texture".equals(prev.getKind())
                    ? prev.getTextureId()
                    : ("particle".equals(prev.getKind()) ? prev.getParticleId() : prev.getBlockId());
            UiText.draw(graphics, font, Component.translatable("blockauras.gui.preview"),
                    px, py, TEXT_DIM, scale);
            UiText.draw(graphics, font, kindLabel + " / " + detail,
                    px + scaled(50), py, TEXT_SOFT, scale);
            if ("texture".equals(prev.getKind())) {
                int sw = scaled(14);
                int sx = winX + winW - scaled(20);
                // Builds an opaque colour from the indicator's channels. This assumes each channel
                // is within 0..255, as the sliders produce.
                int argb = 0xFF000000 | (prev.getColorR() << 16) | (prev.getColorG() << 8) | prev.getColorB();
                graphics.fill(sx, py - 2, sx + sw, py - 2 + sw, argb);
                graphics.renderOutline(sx, py - 2, sw, sw, OUTLINE);
            }
        } else if (currentTab == Tab.LIMITS && selected() != null && !selected().isGroup()) {
            int lx = winX + dividerX + scaled(6);
            int ly = winY + scaled(62);
            // Label order must match the row order in buildLimitsTab. The +4 offset vertically
            // centres the text in each scaled(16) row at scale 1.
            String[] limitLabels = {
                    "blockauras.gui.cooldown_label",
                    "blockauras.gui.firemode_label",
                    "blockauras.gui.zone_shape",
                    "blockauras.gui.zone_scale_x",
                    "blockauras.gui.zone_scale_y",
                    "blockauras.gui.zone_scale_z",
                    "blockauras.gui.zone_offset_x",
                    "blockauras.gui.zone_offset_y",
                    "blockauras.gui.zone_offset_z"
            };
            for (int i = 0; i < limitLabels.length; i++) {
                UiText.draw(graphics, font, Component.translatable(limitLabels[i]),
                        lx, ly + scaled(i * 22 + 4), TEXT_SOFT, scale);
            }
        } else if ((currentTab == Tab.TRIGGERS || currentTab == Tab.EFFECTS)
                && selected() != null && !selected().isGroup()) {
            AuraDefinition sel = selected();
            int maxScroll = currentTab == Tab.TRIGGERS
                    ? maxTriggerScrollPx(sel)
                    : maxEffectScrollPx(sel);
            int scroll = currentTab == Tab.TRIGGERS ? triggerScrollPx : effectScrollPx;
            int trackTop = contentListTop();
            int trackBottom = winY + winH - scaled(8);
            int trackX = winX + winW - scaled(6);
            // The scroll values here are pixels, so each unit counts as one pixel when the thumb
            // is sized.
            drawContentScrollbar(graphics, scroll, maxScroll, trackTop, trackBottom, trackX, 1);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Open dropdowns get the first chance at the click. A click inside an expanded menu goes to
     * that dropdown, and any other open dropdown is closed before normal handling continues.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (int i = dynamicWidgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = dynamicWidgets.get(i);
            if (w instanceof DropdownWidget dd && dd.isOpen()) {
                if (dd.isOverExpanded(mouseX, mouseY)) {
                    return dd.mouseClicked(mouseX, mouseY, button);
                }
                dd.close();
            }
        }

        // A click in the right pane outside the list viewport must not reach list widgets that are
        // partly hidden by the scissor. They are deactivated for this one dispatch, and the
        // finally block re-enables them even if a handler throws.
        if (usesContentPixelScroll()) {
            int listTop = contentListTop();
            int listBottom = contentListBottom();
            if (!(mouseY >= listTop && mouseY <= listBottom) && mouseX >= winX + dividerX) {
                ArrayList<AbstractWidget> deactivated = new ArrayList<>();
                for (int i = scrollRegionDynStart; i < dynamicWidgets.size(); i++) {
                    AbstractWidget w = dynamicWidgets.get(i);
                    if (w.active) {
                        w.active = false;
                        deactivated.add(w);
                    }
                }
                boolean handled = false;
                try {
                    if (button == 0) {
                        // The title drag zone stops scaled(40) before the right edge, leaving the
                        // Options and Close buttons clickable.
                        int titleDragLimit = winW - scaled(40);
                        if (mouseX >= winX && mouseX <= winX + titleDragLimit && mouseY >= winY && mouseY <= winY + scaled(20)) {
                            draggingWindow = true;
                            dragOffsetX = (int) mouseX - winX;
                            dragOffsetY = (int) mouseY - winY;
                            handled = true;
                        } else if (mouseX >= winX + winW - scaled(10) && mouseX <= winX + winW && mouseY >= winY + winH - scaled(10) && mouseY <= winY + winH) {
                            resizingWindow = true;
                            handled = true;
                        } else if (panelMode == PanelMode.MAIN && Math.abs(mouseX - (winX + dividerX)) <= 3 && mouseY >= winY + scaled(20) && mouseY <= winY + winH) {
                            draggingDivider = true;
                            handled = true;
                        }
                    }
                    if (!handled) {
                        handled = super.mouseClicked(mouseX, mouseY, button);
                    }
                    return handled;
                } finally {
                    for (AbstractWidget w : deactivated) {
                        w.active = true;
                    }
                }
            }
        }

        if (button == 0) {
            int titleDragLimit = winW - scaled(40);
            if (mouseX >= winX && mouseX <= winX + titleDragLimit && mouseY >= winY && mouseY <= winY + scaled(20)) {
                draggingWindow = true;
                dragOffsetX = (int) mouseX - winX;
                dragOffsetY = (int) mouseY - winY;
                return true;
            }
            if (mouseX >= winX + winW - scaled(10) && mouseX <= winX + winW && mouseY >= winY + winH - scaled(10) && mouseY <= winY + winH) {
                resizingWindow = true;
                return true;
            }
            if (panelMode == PanelMode.MAIN && Math.abs(mouseX - (winX + dividerX)) <= 3 && mouseY >= winY + scaled(20) && mouseY <= winY + winH) {
                draggingDivider = true;
                return true;
            }
            // Left-list clicks on painted rows are resolved here, before the widgets see them, by
            // walking the rows with the same scroll skip and row heights as drawing.
            if (panelMode == PanelMode.MAIN && mouseX >= winX && mouseX < winX + dividerX && mouseY >= winY + scaled(42) && mouseY <= winY + winH) {
                if (leftMode == LeftMode.PLACED) {
                    List<WorldPlacedAura> placedRows = placedListForUi();
                    int listY = winY + scaled(42);
                    int i = 0;
                    int rowH = scaled(22);
                    int btnSize = Math.min(scaled(12), scaled(14));
                    for (WorldPlacedAura placed : placedRows) {
                        if (i++ < listScroll) {
                            continue;
                        }
                        // Each row's hit band includes the scaled(2) gap below it, so a click
                        // between two rows belongs to the upper one.
                        if (mouseY >= listY && mouseY < listY + rowH + scaled(2)) {
                            int delX = winX + dividerX - scaled(4) - btnSize;
                            int exportX = delX - scaled(2) - btnSize;
                            if (mouseX >= delX && mouseX < delX + btnSize && mouseY >= listY && mouseY < listY + btnSize) {
                                pendingDeletePlacedKey = placed.faceKey();
                                panelMode = PanelMode.CONFIRM_DELETE_PLACED;
                                rebuildUi();
                                return true;
                            }
                            if (mouseX >= exportX && mouseX < exportX + btnSize && mouseY >= listY && mouseY < listY + btnSize) {
                                AuraDefinition emb = placed.getEmbedded();
                                if (emb != null) {
                                    openExportDialog(emb);
                                }
                                return true;
                            }
                            selectPlaced(placed.faceKey());
                            return true;
                        }
                        listY += rowH + scaled(2);
                        // The same cutoff as the drawing, so a row that is not drawn is not hit.
                        if (listY + rowH > winY + winH - scaled(4)) {
                            break;
                        }
                    }
                } else {
                    List<PlayerAuraLibrary.FlatEntry> flat = library().flattenVisible();
                    int listY = winY + scaled(42);
                    int i = 0;
                    for (PlayerAuraLibrary.FlatEntry entry : flat) {
                        if (i++ < listScroll) {
                            continue;
                        }
                        int rowH = scaled(12);
                        if (mouseY >= listY && mouseY < listY + rowH + scaled(2)) {
                            AuraDefinition aura = entry.aura();
                            int indent = winX + scaled(6) + entry.depth() * scaled(8);
                            int toggleSize = Math.min(scaled(12), rowH);
                            int exportSize = Math.min(scaled(12), rowH);
                            int exportX = winX + dividerX - scaled(4) - exportSize;
                            if (mouseX >= exportX && mouseX < exportX + exportSize
                                    && mouseY >= listY && mouseY < listY + exportSize) {
                                openExportDialog(aura);
                                return true;
                            }
                            // The expand toggle of a group is a scaled(12) square at the row's
                            // indent. Expanding is stored on the aura and synced.
                            if (aura.isGroup() && mouseX >= indent && mouseX < indent + toggleSize
                                    && mouseY >= listY && mouseY < listY + toggleSize) {
                                aura.setExpanded(!aura.isExpanded());
                                syncToServer();
                                rebuildUi();
                                return true;
                            }
                            // A plain row click selects the aura and arms a possible drag.
                            // mouseDragged makes it a real drag only after the threshold distance.
                            selectAura(aura.getId());
                            listDragId = aura.getId();
                            listDragActive = false;
                            listDragStartMouseY = (int) mouseY;
                            listDragMouseX = (int) mouseX;
                            listDragMouseY = (int) mouseY;
                            return true;
                        }
                        listY += rowH + scaled(2);
                        // The same cutoff as the drawing, so a row that is not drawn is not hit.
                        if (listY + rowH > winY + winH - scaled(4)) {
                            break;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Ends any window drag, resize or divider drag. A pending list drag performs its drop only if
     * it became active, so a simple click never moves entries.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        draggingWindow = false;
        resizingWindow = false;
        draggingDivider = false;
        if (button == 0 && listDragId != null) {
            if (listDragActive) {
                applyListDrop(mouseX, mouseY);
            }
            listDragId = null;
            listDragActive = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Each step of a window move, resize or divider drag rebuilds the layout, because every widget
     * is placed in absolute coordinates computed from these fields.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingWindow) {
            winX = (int) mouseX - dragOffsetX;
            winY = (int) mouseY - dragOffsetY;
            rebuildUi();
            return true;
        }
        if (resizingWindow) {
            winW = Math.max(scaled(280), (int) mouseX - winX);
            winH = Math.max(scaled(160), (int) mouseY - winY);
            // Shrinking the window pulls the divider left so the right pane keeps at least
            // scaled(120).
            dividerX = Math.min(dividerX, winW - scaled(120));
            rebuildUi();
            return true;
        }
        if (draggingDivider) {
            dividerX = Math.max(scaled(80), Math.min(winW - scaled(140), (int) mouseX - winX));
            rebuildUi();
            return true;
        }
        // Library rows can be dragged only in library mode. Before the threshold is reached, the
        // event still falls through to the widgets.
        if (button == 0 && listDragId != null && leftMode == LeftMode.LIBRARY) {
            listDragMouseX = (int) mouseX;
            listDragMouseY = (int) mouseY;
            if (!listDragActive && Math.abs(mouseY - listDragStartMouseY) >= LIST_DRAG_THRESHOLD) {
                listDragActive = true;
            }
            if (listDragActive) {
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * An open dropdown gets the scroll first. Over the left list each notch moves one row. Over
     * the trigger or effect list each notch moves scaled(12) pixels and rebuilds, closing
     * dropdowns since their rows move.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (int i = dynamicWidgets.size() - 1; i >= 0; i--) {
            AbstractWidget w = dynamicWidgets.get(i);
            if (w instanceof DropdownWidget dd && dd.isOpen() && dd.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        if (panelMode == PanelMode.MAIN && mouseX >= winX && mouseX < winX + dividerX
                && mouseY >= winY + scaled(42) && mouseY <= winY + winH) {
            int max = maxListScroll();
            // Only the direction of scrollY is used, so fast wheels and touchpads still step one
            // row at a time.
            int next = Mth.clamp(listScroll - (int) Math.signum(scrollY), 0, max);
            if (next != listScroll) {
                listScroll = next;
            }
            return true;
        }

        if (panelMode == PanelMode.MAIN
                && mouseX >= winX + dividerX && mouseX <= winX + winW
                && mouseY >= winY + scaled(62) && mouseY <= winY + winH
                && (currentTab == Tab.TRIGGERS || currentTab == Tab.EFFECTS)) {
            AuraDefinition sel = selected();
            if (sel == null || sel.isGroup()) {
                return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
            int step = scaled(12);
            int delta = (int) Math.signum(scrollY) * step;
            if (delta == 0) {
                return true;
            }
            if (currentTab == Tab.TRIGGERS) {
                int max = maxTriggerScrollPx(sel);
                int next = Mth.clamp(triggerScrollPx - delta, 0, max);
                if (next != triggerScrollPx) {
                    triggerScrollPx = next;
                    closeAllDropdowns();
                    rebuildUi();
                }
            } else {
                int max = maxEffectScrollPx(sel);
                int next = Mth.clamp(effectScrollPx - delta, 0, max);
                if (next != effectScrollPx) {
                    effectScrollPx = next;
                    closeAllDropdowns();
                    rebuildUi();
                }
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A focused box that accepts input counts, and so does the share box even when read-only, so
     * export keystrokes such as select-all and copy reach it.
     */
    public boolean isTextInputActive() {
        if (getFocused() instanceof EditBox box) {
            return box.canConsumeInput() || box == shareBox;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape in a sub-panel returns to the main panel and clears any
        // pending delete or import error. Only from the main panel does it close the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (panelMode == PanelMode.EXPORT || panelMode == PanelMode.IMPORT || panelMode == PanelMode.OPTIONS || panelMode == PanelMode.CONFIRM_DELETE_PLACED) {
                panelMode = PanelMode.MAIN;
                importErrorKey = "";
                pendingDeletePlacedKey = null;
                rebuildUi();
                return true;
            }
            onClose();
            return true;
        }
        // While typing, every key except Escape goes to the focused box and is consumed. This also
        // keeps the inventory key from closing the screen.
        if (isTextInputActive()) {
            EditBox box = (EditBox) getFocused();
            box.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // The inventory key is swallowed outside text boxes too, so it cannot close the editor the
        // way it closes container screens.
        if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go straight to the focused box while text input is active, bypassing the
     * container screen's own handling.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (isTextInputActive()) {
            return getFocused().charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * The editor does not pause a single-player game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Walks the visible library rows with a step of 14 at scale 1. It returns a group id only for
     * a group row other than the dragged one, and only when the cursor is in the middle half of
     * the row: offsets 3.5 to 10.5 of 14.
     */
    private UUID resolveNestGroupAt(double mouseX, double mouseY) {
        if (listDragId == null) {
            return null;
        }
        if (mouseX < winX || mouseX >= winX + dividerX || mouseY < winY + scaled(42) || mouseY > winY + winH) {
            return null;
        }
        List<PlayerAuraLibrary.FlatEntry> flat = library().flattenVisible();
        int listY = winY + scaled(42);
        int i = 0;
        int rowStep = scaled(12) + scaled(2);
        for (PlayerAuraLibrary.FlatEntry entry : flat) {
            if (i++ < listScroll) {
                continue;
            }
            int rowH = scaled(12);
            if (listY + rowH > winY + winH - scaled(4)) {
                break;
            }
            if (mouseY >= listY && mouseY < listY + rowStep) {
                AuraDefinition aura = entry.aura();
                if (!aura.isGroup() || aura.getId().equals(listDragId)) {
                    return null;
                }
                // refuse nesting that would create a cycle
                if (library().isStrictDescendant(listDragId, aura.getId())) {
                    return null;
                }
                // only the middle half of a group row means "drop into"
                double rel = (mouseY - listY) / rowStep;
                if (rel > 0.25 && rel < 0.75) {
                    return aura.getId();
                }
                return null;
            }
            listY += rowStep;
        }
        return null;
    }

    /**
     * A drop into a group appends to that group's children. A drop on a row inserts before it
     * (upper half) or after it (lower half) among that row's siblings. A drop below the last
     * visible row moves the entry to the end of the root list. The library is synced and rebuilt
     * only when moveEntry reports success.
     */
    private void applyListDrop(double mouseX, double mouseY) {
        if (listDragId == null) {
            return;
        }
        UUID dragId = listDragId;
        UUID nestInto = resolveNestGroupAt(mouseX, mouseY);
        if (nestInto != null) {
            AuraDefinition group = library().findById(nestInto).orElse(null);
            if (group != null && library().moveEntry(dragId, nestInto, group.getChildren().size())) {
                syncToServer();
                rebuildUi();
            }
            return;
        }
        // A drop outside the left column leaves the library unchanged.
        if (mouseX < winX || mouseX >= winX + dividerX) {
            return;
        }
        List<PlayerAuraLibrary.FlatEntry> flat = library().flattenVisible();
        int listY = winY + scaled(42);
        int i = 0;
        int rowStep = scaled(12) + scaled(2);
        PlayerAuraLibrary.FlatEntry beforeEntry = null;
        boolean insertAfter = false;
        boolean hit = false;
        for (PlayerAuraLibrary.FlatEntry entry : flat) {
            if (i++ < listScroll) {
                continue;
            }
            if (listY + scaled(12) > winY + winH - scaled(4)) {
                break;
            }
            // Rows are taken from the top, so the first row whose lower edge lies below the cursor
            // is the target. A cursor above the first row also picks that row.
            if (mouseY < listY + rowStep) {
                hit = true;
                double rel = (mouseY - listY) / rowStep;
                beforeEntry = entry;
                insertAfter = rel >= 0.5;
                break;
            }
            listY += rowStep;
        }
        if (!hit) {
            // dropped below the visible rows: move to the end of the root list
            if (library().moveEntry(dragId, null, library().getRootAuras().size())) {
                syncToServer();
                rebuildUi();
            }
            return;
        }
        AuraDefinition ref = beforeEntry.aura();
        // Dropping an entry onto itself does nothing.
        if (ref.getId().equals(dragId)) {
            return;
        }
        UUID parentId = ref.getParentGroupId();
        List<AuraDefinition> siblings;
        if (parentId == null) {
            siblings = library().getRootAuras();
        } else {
            siblings = library().findById(parentId).map(AuraDefinition::getChildren).orElse(null);
            if (siblings == null) {
                return;
            }
        }
        int refIndex = -1;
        for (int s = 0; s < siblings.size(); s++) {
            if (siblings.get(s).getId().equals(ref.getId())) {
                refIndex = s;
                break;
            }
        }
        if (refIndex < 0) {
            return;
        }
        // Example: with the reference at sibling index 2, a drop in its lower half asks for index
        // 3, and a drop in its upper half asks for index 2.
        int insertIndex = insertAfter ? refIndex + 1 : refIndex;
        if (library().moveEntry(dragId, parentId, insertIndex)) {
            syncToServer();
            rebuildUi();
        }
    }

    /**
     * A toggle button that draws in the active colours when its trigger is inverted. The state is
     * fixed at construction, and the press callback plus a rebuild produce a new button with the
     * new state.
     */
    private static class InvertToggleButton extends Button {
        private final boolean invertedActive;
        private float uiScale = 1.0F;

        InvertToggleButton(int x, int y, int width, int height, boolean inverted, OnPress onPress) {
            super(x, y, width, height,
                    Component.translatable(inverted ? "blockauras.gui.inverted" : "blockauras.gui.invert"),
                    onPress, DEFAULT_NARRATION);
            this.invertedActive = inverted;
        }

        InvertToggleButton(int x, int y, int width, int height, boolean inverted, OnPress onPress, float uiScale) {
            this(x, y, width, height, inverted, onPress);
            setUiScale(uiScale);
        }

        void setUiScale(float uiScale) {
            // A non-positive scale falls back to 1 so the text never collapses.
            this.uiScale = uiScale <= 0 ? 1.0F : uiScale;
        }

        /**
         * Fills and outlines the button, then draws the label centred, clipped to the width minus
         * 4 pixels and at the button's own scale.
         */
        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (invertedActive) {
                int bg = isHoveredOrFocused() ? INVERT_ACTIVE_BG_HOVER : INVERT_ACTIVE_BG;
                graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
                graphics.renderOutline(getX(), getY(), width, height, INVERT_ACTIVE_OUTLINE);
            } else {
                int bg = isHoveredOrFocused() ? BTN_BG_HOVER : BTN_BG;
                graphics.fill(getX(), getY(), getX() + width, getY() + height, bg);
                graphics.renderOutline(getX(), getY(), width, height, BTN_OUTLINE);
            }
            Font font = Minecraft.getInstance().font;
            String text = getMessage().getString();
            int maxW = Math.max(1, width - 4);
            if (UiText.width(font, text, uiScale) > maxW) {
                text = UiText.clip(font, text, maxW, uiScale);
            }
            int tw = UiText.width(font, text, uiScale);
            int textColor = active ? TEXT_WHITE : 0xA0A0A0;
            int tx = getX() + (width - tw) / 2;
            int ty = UiText.centerY(getY(), height, uiScale);
            UiText.draw(graphics, font, text, tx, ty, textColor, uiScale);
        }
    }
}
