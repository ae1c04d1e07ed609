/*
 * Defines a form heading: a titled, described entry with no value.
 */
package com.cytefen.android.activity.form

class Heading(key: String, val name: String?, val description: String?) : FormField(key, true)
