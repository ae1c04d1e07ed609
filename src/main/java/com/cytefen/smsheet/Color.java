/*
 * Unpacks a packed int into a flag and red, green and blue bytes.
 */
package com.cytefen.smsheet;

public final class Color {
    public enum Flag {
        Unspecified,
        Transparent,
        Regular;

        public static final Flag[] values = values();
    }

    public Flag flag;
    public byte red;
    public byte green;
    public byte blue;

    public Color() {
    }

    public Color(int value) {
        this.encode(value);
    }

    public void encode(int color) {
        // The top byte picks the flag and the lower three bytes are the channels. For example,
        // 0x02FF8000 gives Regular, red (byte)0xFF = -1, green -128 and blue 0, because Java bytes
        // are signed. A top byte above 2 throws.
        this.flag = Flag.values[color >>> 24];
        this.red = ((byte)(color >> 16 & 0xFF));
        this.green = ((byte)(color >> 8 & 0xFF));
        this.blue = ((byte)(color & 0xFF));
    }
}
