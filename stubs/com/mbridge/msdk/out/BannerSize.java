// Stand-in for the Mintegral SDK's banner size (com.mbridge.msdk.oversea, not on Maven Central; see README): a type and
// the width and height.
package com.mbridge.msdk.out;

public class BannerSize {
    private final int type;
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
