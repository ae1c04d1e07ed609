package com.cytefen.android.model;

import com.cytefen.android.util.Copyable;
import com.cytefen.android.util.Recyclable;

/**
 * A type of class that is used to hold an entity read from or used to populate a request to from a
 * remote entity.
 */
interface RemoteBean extends Recyclable, Copyable {
}
