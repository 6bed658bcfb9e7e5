package com.amazon.kindlestore.utils;

/**
 * Default screen sizes for known devices. The width is always reported as the smaller side and the height as the
 * larger side, regardless of the order the dimensions were given in.
 */
@Deprecated
public enum DeviceDefaultScreenSizeHack {

    A3KA0DAJ03I0T2(1280, 800),
    A32RZIVF8NL15F(1024, 800),
    A1FSKCHTHZGH1I(1920, 1200),
    A2IHJM3GFXISDR(1920, 1200);

    private final int width;

    private final int height;

    private DeviceDefaultScreenSizeHack(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        // For A32RZIVF8NL15F(1024, 800) this gives width 800 and height 1024. Equal sides give the
        // same value for both.
        return (width > height ? height : width);
    }

    public int getHeight() {
        return (width > height ? width : height);
    }
}
