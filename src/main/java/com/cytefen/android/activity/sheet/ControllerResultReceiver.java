package com.cytefen.android.activity.sheet;

import com.google.android.gms.vision.barcode.Barcode;
import com.cytefen.android.framework.model.LocationData;

/**
 * Functional to manage interaction from various controller used in Grid related activities
 */
public interface ControllerResultReceiver {
    /**
     * Every method defaults to a no-op, so implementers override only the results they handle.
     */
    default void cancel() {}

    default void receive(LocationData locationData) {}

    default void receive(Barcode barcode) {}
}
