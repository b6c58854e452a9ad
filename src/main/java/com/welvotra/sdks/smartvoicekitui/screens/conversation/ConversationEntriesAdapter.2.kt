package com.welvotra.sdks.smartvoicekitui.screens.conversation

/**
 * Holds the entries that feedback looks up and performs deletions.
 */
@Suppress("KDocMissingDocumentation")
class ConversationEntriesAdapter {
}
