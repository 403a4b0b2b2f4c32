// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: keeps the pose stack and scissor stack and records
// each fill, text and item drawn (in screen coordinates after the pose) instead of rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    public record Fill(int x0, int y0, int x1, int y1, int color) {
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissorStack = new ArrayDeque<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    private Vector3f toScreen(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Vector3f a = toScreen(Math.min(x0, x1), Math.min(y0, y1));
        Vector3f b = toScreen(Math.max(x0, x1), Math.max(y0, y1));
        Fill f = new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color);
        if (insideScissor(f.x0, f.y0, f.x1, f.y1)) fills.add(f);
    }

    /**
     * colorTo is ignored, so the whole area gets colorFrom, while Minecraft shades a vertical
     * gradient from colorFrom at the top to colorTo at the bottom.
     */
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        fill(x0, y0, x1, y1, colorFrom);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        Vector3f p = toScreen(x, y);
        Vector3f end = toScreen(x + font.width(text), y + font.lineHeight);
        if (insideScissor(Math.round(p.x), Math.round(p.y), Math.round(end.x), Math.round(end.y))) {
            texts.add(new Text(text, Math.round(p.x), Math.round(p.y), color));
        }
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder b = new StringBuilder();
        text.accept((i, style, cp) -> b.appendCodePoint(cp) != null);
        return drawString(font, b.toString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector3f a = toScreen(x0, y0);
        Vector3f b = toScreen(x1, y1);
        int[] r = {Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)};
        int[] top = scissorStack.peekLast();
        if (top != null) {
            r = new int[]{Math.max(r[0], top[0]), Math.max(r[1], top[1]), Math.min(r[2], top[2]), Math.min(r[3], top[3])};
        }
        scissorStack.addLast(r);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissorStack.removeLast();
    }

    // Whether any of the area is left visible by the current scissor, so clipped-away draws are not recorded.
    private boolean insideScissor(int x0, int y0, int x1, int y1) {
        int[] r = scissorStack.peekLast();
        return r == null || x0 < r[2] && x1 > r[0] && y0 < r[3] && y1 > r[1];
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissorStack.peekLast();
        return r == null || x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Vector3f p = toScreen(x, y);
        items.add(new Item(stack.copy(), Math.round(p.x), Math.round(p.y)));
    }

    /**
     * Only the count text is recorded here, while Minecraft also draws the durability bar and the
     * cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
    }
}
