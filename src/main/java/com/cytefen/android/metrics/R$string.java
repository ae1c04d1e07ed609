/*
 * Resource identifier that setCurrentEnvironment reads for the Amplitude key.
 */
package com.cytefen.android.metrics;

public final class R$string {
    public static final int amplitude_key = 2132017242;
}
