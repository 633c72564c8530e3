package com.mintegral.msdk.out;

/**
 * Stand-in for Mintegral's banner size, which no registry serves here: a size type and a size in
 * pixels.
 */
public class BannerSize {
    private final int sizeType;
    private final int width;
    private final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }
}
