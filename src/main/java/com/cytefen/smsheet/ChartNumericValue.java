/*
 * Mutable pair of a double chart value and a flag saying whether that value is numeric.
 */
package com.cytefen.smsheet;

public final class ChartNumericValue {
    public double value;
    public boolean isNumeric;
}
