/*
 * Exercises the client indicator, highlight and zone-preview renderers by placing auras through
 * the aura tool and then posting a render-stage event. Each test starts a fresh ModLoader and
 * stops it afterwards. `useTool` places an aura and then runs one tick so the client cache holds
 * it before `render` is called. `render` clears the shared record of drawn render types, posts an
 * AFTER_PARTICLES stage with a camera at the given point, and returns what was recorded. Vertex
 * positions come back relative to that camera.
 */
package com.selnovia.blockauras.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.data.AuraDefinition;
import com.selnovia.blockauras.data.Indicator;
import com.selnovia.blockauras.data.WorldPlacedAura;
import com.selnovia.blockauras.example.ModLoader;
import com.selnovia.blockauras.item.AuraToolItem;
import com.selnovia.blockauras.item.AuraToolMode;
import com.selnovia.blockauras.registry.ModAttachments;
import com.selnovia.blockauras.registry.ModItems;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuraRenderersTest {
    /**
     * Every placed aura in these tests sits on a face of this block, so its top face is the plane
     * y = 65 and its north face is the plane z = 10.
     */
    static final BlockPos POS = new BlockPos(10, 64, 10);
    ModLoader loader;

    @BeforeEach
    void start() {
        loader = ModLoader.start();
    }

    @AfterEach
    void stop() {
        loader.stop();
    }

    /** Sneak-uses the aura tool on POS's face in the given mode, with a fresh selected aura set up first. */
    ItemStack useTool(AuraToolMode mode, Direction face, Consumer<AuraDefinition> setup) {
        var lib = loader.player.getData(ModAttachments.PLAYER_AURA_LIBRARY.get());
        AuraDefinition def = lib.addAura("Ring");
        setup.accept(def);
        lib.setSelectedAuraId(def.getId());
        ItemStack tool = new ItemStack(ModItems.AURA_TOOL.get());
        AuraToolItem.setMode(tool, mode);
        loader.player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        loader.player.setShiftKeyDown(true);
        tool.useOn(new UseOnContext(loader.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(POS), face, POS, false)));
        // This one tick lets the placement reach the client state that the renderers read.
        loader.tick(1);
        return tool;
    }

    static List<RenderType.Drawn> render(Vec3 cam) {
        // The drawn list is shared static state, so it is cleared first; otherwise draws from
        // earlier calls would add to the result.
        RenderType.clearDrawn();
        Camera camera = new Camera();
        camera.setPosition(cam);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), camera));
        return RenderType.drawn();
    }

    /**
     * Finds the first widget whose label equals the translated text of `key`, and clicks its
     * centre with the left button. It throws if no widget has that label.
     */
    static void click(Screen screen, String key) {
        String text = Component.translatable(key).getString();
        AbstractWidget w = screen.children().stream()
                .filter(c -> c instanceof AbstractWidget a && a.getMessage().getString().equals(text))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow();
        screen.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }

    @Test
    void textureAndBlockIndicatorsAreDrawnWithTheirSettings() {
        useTool(AuraToolMode.APPLY_DELETE, Direction.UP, d -> {
            Indicator ind = d.getIndicator();
            ind.setSize(2F);
            ind.setDistortX(1.5F);
            ind.setDistance(1F);
            ind.setColor(255, 0, 0, 128);
        });
        // The camera is straight above the face centre (x and z 10.5), so the x and z offsets of
        // the vertices are the half extents of the quad.
        List<RenderType.Drawn> drawn = render(new Vec3(10.5, 70, 10.5));
        assertEquals(1, drawn.size());
        assertEquals(RenderType.entityTranslucentCull(IndicatorTextures.resolveLocation("aura_ring")), drawn.get(0).type());
        List<Vertex> v = drawn.get(0).vertices();
        // One copy reaches the screen from either side, so the half-transparent colour is blended once.
        assertEquals(4, v.size());
        // Centre 1 block above the top face's block centre (65.5), camera at y 70; 3 wide along x, 2 along z.
        for (Vertex p : v) {
            // 65.5 - 70 = -4.5 relative to the camera; the half extents are 2 × 1.5 / 2 = 1.5
            // along x and 2 / 2 = 1 along z.
            assertEquals(-4.5F, p.y(), 1e-4);
            assertEquals(1.5F, Math.abs(p.x()), 1e-4);
            assertEquals(1F, Math.abs(p.z()), 1e-4);
            // Alpha 128 is 0x80 in the top byte, and red 255 is 0xFF in the red byte.
            assertEquals(0x80FF0000, p.color());
            assertEquals(1F, p.ny());
        }
        // With the camera now below the quad (y 60), the single copy drawn still has 4 vertices,
        // but its normal flips to face down.
        v = render(new Vec3(10.5, 60, 10.5)).get(0).vertices();
        assertEquals(4, v.size());
        assertEquals(-1F, v.get(0).ny());

        WorldPlacedAura placed = ClientAuraState.getPlaced(POS, Direction.UP);
        placed.getEmbedded().getIndicator().setKind("block");
        placed.getEmbedded().getIndicator().setBlockId("minecraft:dirt");
        // The camera sits at the origin here, so the vertex y is the world coordinate: 0.005 above
        // the top-face plane at 65.
        drawn = render(Vec3.ZERO);
        assertEquals(1, drawn.size());
        assertTrue(drawn.get(0).type().toString().contains("textures/atlas/blocks.png"));
        assertEquals(4, drawn.get(0).vertices().size());
        assertEquals(65.005F, drawn.get(0).vertices().get(0).y(), 1e-3);
    }

    @Test
    void particleIndicatorSpawnsEveryFiveGameTicks() {
        useTool(AuraToolMode.APPLY_DELETE, Direction.NORTH, d -> d.getIndicator().setKind("particle"));
        // After the tick inside `useTool`, four more ticks run before the particle list is
        // cleared, so leftover particles don't count in what follows.
        loader.tick(4);
        loader.clientLevel.particles.clear();
        loader.tick(4);
        // No burst falls within these four ticks.
        assertEquals(0, loader.clientLevel.particles.size());
        // Size 1 gives 5 particles per burst, at game times 10 and 15.
        loader.tick(6);
        assertEquals(10, loader.clientLevel.particles.size());
        // Every particle lies within 0.07 of z 9.999, which is just outside the north-face plane z
        // = 10.
        assertTrue(loader.clientLevel.particles.stream().allMatch(p -> Math.abs(p.z() - 9.999) < 0.07));
        // A particle indicator spawns particles only and draws no quads.
        assertEquals(List.of(), render(Vec3.ZERO));
    }

    @Test
    void toolToggleAndEditorSwitchBothTurnTheIndicatorOff() {
        useTool(AuraToolMode.APPLY_DELETE, Direction.UP, d -> { });
        assertEquals(1, render(Vec3.ZERO).size());
        // Using the tool again on the same face in INDICATOR mode turns the placed aura's
        // indicator off; a second use below turns it back on.
        useTool(AuraToolMode.INDICATOR, Direction.UP, d -> { });
        assertEquals(List.of(), render(Vec3.ZERO));
        useTool(AuraToolMode.INDICATOR, Direction.UP, d -> { });
        assertEquals(1, render(Vec3.ZERO).size());

        // The editor's switch on the placed aura (placed list, first row, indicator tab).
        loader.player.setShiftKeyDown(false);
        loader.player.getMainHandItem().use(loader.level, loader.player, InteractionHand.MAIN_HAND);
        loader.tick(1);
        AuraEditorScreen editor = (AuraEditorScreen) loader.minecraft.screen;
        click(editor, "blockauras.gui.left.placed");
        // Rows in the placed list are 42 units high, scaled by the GUI scale, so at scale 1 the
        // click at y + 46 lands in the first row.
        int step = Math.round(42 * ClientAuraState.getGuiScale());
        editor.mouseClicked(editor.getWindowX() + 8, editor.getWindowY() + step + 4, 0);
        click(editor, "blockauras.gui.tab.indicator");
        click(editor, "blockauras.gui.indicator.on");
        loader.tick(1);
        assertEquals(List.of(), render(Vec3.ZERO));
        // The switch changes the placed aura's own embedded indicator as the client sees it, and
        // not only the rendering.
        assertFalse(ClientAuraState.getPlaced(POS, Direction.UP).getEmbedded().getIndicator().isEnabled());
    }

    @Test
    void highlightModeDrawsPlacedFacesInRangeInTheHighlightColour() {
        // The indicator is turned off so that the highlight quads are the only draw.
        useTool(AuraToolMode.APPLY_DELETE, Direction.SOUTH, d -> d.getIndicator().setEnabled(false));
        ItemStack tool = new ItemStack(ModItems.AURA_TOOL.get());
        AuraToolItem.setMode(tool, AuraToolMode.HIGHLIGHT);
        // The highlight tool is held in the offhand while the main hand stays empty.
        loader.localPlayer.setItemInHand(InteractionHand.OFF_HAND, tool);
        ClientAuraState.setHighlightColorArgb(0x4000FF00);
        List<RenderType.Drawn> drawn = render(new Vec3(10.5, 64.5, 20.5));
        assertEquals(1, drawn.size());
        assertEquals(RenderType.debugQuads(), drawn.get(0).type());
        assertEquals(8, drawn.get(0).vertices().size());
        // The south face is the plane z = 11; 11.005 - 20.5 = -9.495, so the highlight is drawn
        // 0.005 outside the face.
        assertTrue(drawn.get(0).vertices().stream().allMatch(p -> p.color() == 0x4000FF00
                && Math.abs(p.z() + 9.495F) < 1e-3));
        // Out of range (over 64 blocks), then a main-hand tool in another mode wins over the offhand.
        assertEquals(List.of(), render(new Vec3(10.5, 64.5, 80)));
        loader.localPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.AURA_TOOL.get()));
        // A plain aura tool in the main hand has no highlight mode, and it stops the offhand
        // highlight.
        assertEquals(List.of(), render(new Vec3(10.5, 64.5, 20.5)));
        // The highlight colour is static client state, so it is reset here for the tests that
        // follow.
        ClientAuraState.setHighlightColorArgb(ClientAuraState.DEFAULT_HIGHLIGHT_ARGB);
    }

    @Test
    void zonePreviewDrawsThePlacedAurasZoneWhileTheLimitsTabIsOpen() {
        useTool(AuraToolMode.APPLY_DELETE, Direction.UP, d -> {
            d.getIndicator().setEnabled(false);
            d.getLimits().setScale(2, 0, 3);
            d.getLimits().setOffset(0, 1, 0);
        });
        loader.player.setShiftKeyDown(false);
        loader.player.getMainHandItem().use(loader.level, loader.player, InteractionHand.MAIN_HAND);
        loader.tick(1);
        AuraEditorScreen editor = (AuraEditorScreen) loader.minecraft.screen;
        click(editor, "blockauras.gui.left.placed");
        int step = Math.round(42 * ClientAuraState.getGuiScale());
        editor.mouseClicked(editor.getWindowX() + 8, editor.getWindowY() + step + 4, 0);
        // With the placed aura selected but the limits tab closed, no zone is drawn.
        assertEquals(List.of(), render(Vec3.ZERO));
        click(editor, "blockauras.gui.tab.limits");
        List<RenderType.Drawn> drawn = render(new Vec3(0, 60, 0));
        assertEquals(1, drawn.size());
        List<Vertex> v = drawn.get(0).vertices();
        assertEquals(48, v.size());
        assertTrue(v.stream().allMatch(p -> p.color() == ClientAuraState.getZoneColorArgb()));
        // Face centre (10.5, 65.01, 10.5) + offset y 1; half extents 2, 0.02 (unset, the face normal), 3.
        assertEquals(8.5F, (float) v.stream().mapToDouble(Vertex::x).min().orElseThrow(), 1e-4);
        // 10.5 + 3 = 13.5.
        assertEquals(13.5F, (float) v.stream().mapToDouble(Vertex::z).max().orElseThrow(), 1e-4);
        // 65.01 + 1 + 0.02 = 66.03, minus the camera's 60 gives 6.03.
        assertEquals(6.03F, (float) v.stream().mapToDouble(Vertex::y).max().orElseThrow(), 1e-4);
    }
}
