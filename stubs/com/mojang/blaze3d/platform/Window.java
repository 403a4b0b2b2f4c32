// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: a framebuffer size and GUI scale, no real window.
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * Fixed at 1, unlike Minecraft's Window, which holds the GLFW window handle.
     */
    private final long window = 1L;
    private final int width;
    private final int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return window;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
