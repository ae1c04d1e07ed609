/*
 * Declares a factory whose single method returns a CellDrawMeasure.
 */
package com.cytefen.android.activity.sheet.view.grid;

public interface CellDrawMeasureFactory
{
    CellDrawMeasure newInstance();
}
