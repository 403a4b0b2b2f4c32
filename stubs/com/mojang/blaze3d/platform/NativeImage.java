// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: a PNG decoded with javax.imageio, pixels kept in memory.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Keeps pixels in a Java int array rather than native memory and has no pixel format, so
 * getPixelRGBA skips the RGBA-format check Minecraft's NativeImage makes.
 */
public class NativeImage implements AutoCloseable {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private final int width;
    private final int height;
    private int[] pixels;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data.length <= i || data[i] != PNG_SIGNATURE[i]) throw new IOException("Bad PNG Signature");
        }
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (img == null) throw new IOException("Could not load image: unreadable PNG");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                // Stored as ABGR, the layout Minecraft's NativeImage uses.
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
            }
        }
        return out;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelRGBA(int x, int y) {
        checkOpen();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return pixels[y * width + x];
    }

    private void checkOpen() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
