/*
 * Forwards a seek position to the media service as a set-progress command with no song attached,
 * passing the caller's progress value through unchanged.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.mediaservice.sendCommand

internal class ConversationEntrySeekHandler(
    private val holder: ConversationEntriesAdapter.ConversationEntryViewHolder,
    private val entry: ConversationEntry
) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        holder.adapter.context.sendCommand(
            "com.simplemobiletools.musicplayer.action.SET_PROGRESS",
            null,
            progress
        )
    }
}
