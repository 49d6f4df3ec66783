// Stand-in for Blaze3D's NativeImage: an RGBA image in memory (all blank: the stand-in draws no pixels).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // The clear argument is ignored and the pixels always start at zero, whereas the real
        // class leaves the memory uninitialised when clear is false.
        this.pixels = new int[width * height];
    }

    /** getWidth. */
    public int m_84982_() {
        return width;
    }

    /** getHeight. */
    public int m_85084_() {
        return height;
    }

    /** writeToFile: a PNG of the image. */
    public void m_85056_(File file) throws IOException {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", file);
    }

    @Override
    public void close() {
        pixels = null;
    }
}
