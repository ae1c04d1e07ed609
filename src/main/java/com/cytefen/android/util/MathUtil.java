package com.cytefen.android.util;

public final class MathUtil
{
    /**
     * The result takes the sign of m, unlike %. For example mod(-1, 5) is 4 and mod(1, -5) is -4.
     * m of 0 throws ArithmeticException.
     */
    public static int mod(int n, int m)
    {
        // handle negative cases
        if (m < 0)
        {
            return n % m > 0 ? n % m + m : n % m;
        }

        // % keeps the sign of n: -7 % 3 is -1, and adding 3 gives 2.
        int result = n % m;
        return result < 0 ? result + m : result;
    }

    /**
     * Clamp a value between a minimum and maximum bound.
     *
     * @param value The value to clamp.
     * @param minBound The minimum clamping bound.
     * @param maxBound The maximum clamping bound.
     *
     * @return The clamped value.  If {@code value < minBound}, {@code minBound} is returned.  If {@code value >= maxBound},
     *         {@code maxBound} is returned.  Otherwise, {@code value} is returned.
     */
    public static double clamp(double value, double minBound, double maxBound)
    {
        // minBound is checked first, so with reversed bounds a value below minBound yields
        // minBound. NaN fails both tests and is returned unchanged.
        if (value < minBound)
        {
            return minBound;
        }
        else if (value >= maxBound)
        {
            return maxBound;
        }
        return value;
    }

    /**
     * Clamp a value between a minimum and maximum bound.
     *
     * @param value The value to clamp.
     * @param minBound The minimum clamping bound.
     * @param maxBound The maximum clamping bound.
     *
     * @return The clamped value.  If {@code value < minBound}, {@code minBound} is returned.  If {@code value >= maxBound},
     *         {@code maxBound} is returned.  Otherwise, {@code value} is returned.
     */
    public static float clamp(float value, float minBound, float maxBound)
    {
        // minBound wins when the bounds are reversed. NaN passes through unchanged.
        if (value < minBound)
        {
            return minBound;
        }
        else if (value >= maxBound)
        {
            return maxBound;
        }
        return value;
    }

    /**
     * Clamp a value between a minimum and maximum bound.
     *
     * @param value The value to clamp.
     * @param minBound The minimum clamping bound.
     * @param maxBound The maximum clamping bound.
     *
     * @return The clamped value.  If {@code value < minBound}, {@code minBound} is returned.  If {@code value >= maxBound},
     *         {@code maxBound} is returned.  Otherwise, {@code value} is returned.
     */
    public static int clamp(int value, int minBound, int maxBound)
    {
        // minBound wins when the bounds are reversed. Example: clamp(5, 10, 0) returns 10.
        if (value < minBound)
        {
            return minBound;
        }
        else if (value >= maxBound)
        {
            return maxBound;
        }
        return value;
    }

    /**
     * Check if value is in between low and high, including low and high.
     *
     * @param low Low value.
     * @param high High value.
     * @param value Value to check.
     * @return True if {@code value} is in [{@code low}, {@code high}]. False otherwise.
     */
    public static boolean isBetween(float low, float high, float value)
    {
        // Both ends inclusive. NaN in any argument gives false.
        return value >= low && value <= high;
    }
}
