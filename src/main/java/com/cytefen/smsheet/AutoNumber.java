/*
 * Plain holder for an auto-number format: prefix and suffix text, a fill length and a starting
 * number. Set it through the full constructor or field by field.
 */
package com.cytefen.smsheet;

public final class AutoNumber {
    public String prefix;
    public String suffix;
    public int fillLength;
    public int startNumber;

    public AutoNumber() {
    }

    public AutoNumber(String prefix, String suffix, int fillLength, int startNumber) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.fillLength = fillLength;
        this.startNumber = startNumber;
    }
}
