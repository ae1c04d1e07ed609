/*
 * Implements the member-less interface and holds a DirectIdToApiIdDecoder passed in through its
 * constructor.
 */
package com.cytefen.mobileshared.conversations

import com.cytefen.mobileshared.DirectIdToApiIdDecoder

class ConversationsURLParsingImpl(private val directIdToApiIdDecoder: DirectIdToApiIdDecoder): ConversationsURLParsing {
}
