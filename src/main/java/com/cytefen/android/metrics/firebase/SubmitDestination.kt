package com.cytefen.android.metrics.firebase

enum class SubmitDestination(override val value: String) : Attribute {
    /**
     * What a submitted form shows next: its message, the form again, or a web page.
     */
    MESSAGE("Message"),
    RELOAD("Reload"),
    URL("URL");

    override val label: String
        get() = "Submit_Destination"
}
