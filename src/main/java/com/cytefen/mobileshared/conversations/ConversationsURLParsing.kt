/*
 * Declares a member-less interface, which ConversationsURLParsingImpl implements in the
 * conversations package.
 */
package com.cytefen.mobileshared.conversations

interface ConversationsURLParsing {
}
