package com.cytefen.android.model;

/**
 * Interface representing any type of item that is allowed to be referenced in an hyperlink.
 */
public interface HyperlinkTargetable extends Locatable {
}
