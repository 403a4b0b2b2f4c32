// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: there is no GPU, so each state call does nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }
}
