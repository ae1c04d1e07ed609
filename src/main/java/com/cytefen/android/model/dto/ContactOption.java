/*
 * Holds a contact's name and email, both starting as empty strings, not null.
 */
package com.cytefen.android.model.dto;

public class ContactOption {

    private String name = "";

    private String email = "";

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
