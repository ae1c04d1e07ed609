/*
 * Anything identified by a long template id; UserTemplate implements it.
 */
package com.cytefen.android.model;

public interface Template {
    long getId();
}
