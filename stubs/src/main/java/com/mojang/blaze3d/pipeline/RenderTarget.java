// Stand-in for Blaze3D's RenderTarget: a frame buffer of a size (the window's main one for screenshots).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    /** width. */
    public int f_83915_;
    /** height. */
    public int f_83916_;

    public RenderTarget(int width, int height) {
        this.f_83915_ = width;
        this.f_83916_ = height;
    }
}
