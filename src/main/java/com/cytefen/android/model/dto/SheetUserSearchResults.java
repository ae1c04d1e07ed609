/*
 * Wraps user search results with a message and result code; the list starts as an immutable empty
 * list, not null.
 */
package com.cytefen.android.model.dto;

import java.util.Collections;
import java.util.List;

public class SheetUserSearchResults {
    private List<SheetUserSearchResult> result = Collections.emptyList();
    private String message;
    private int resultCode;

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<SheetUserSearchResult> getResult() {
        return result;
    }
}
