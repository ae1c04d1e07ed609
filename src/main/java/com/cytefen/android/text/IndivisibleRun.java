/*
 * Declares nothing beyond DrawableRun; ContactRun and FreeListRun implement it.
 */
package com.cytefen.android.text;

public interface IndivisibleRun extends DrawableRun {
}
