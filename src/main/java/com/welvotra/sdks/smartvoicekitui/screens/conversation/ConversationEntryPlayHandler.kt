/*
 * Starts playback of a conversation entry's smartcard media and makes its holder the adapter's
 * active one. A Song is built from the smartcard data, taking the first non-null of several
 * fallback fields and using empty strings when none is set. It is then sent as a play-track
 * command through the adapter's context. Entries without smartcard data do nothing.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.mediaservice.Song
import com.welvotra.sdks.smartvoicekitcommons.mediaservice.sendCommand

internal class ConversationEntryPlayHandler(
    private val holder: ConversationEntriesAdapter.ConversationEntryViewHolder,
    private val entry: ConversationEntry
) : () -> Unit {

    override fun invoke() {
        entry.response?.smartcard?.data?.let { smartcardData ->
            val song = Song(
                title = smartcardData.titleText ?: smartcardData.text ?: "",
                subtitle = smartcardData.typeDescription ?: smartcardData.subTitle ?: "",
                url = smartcardData.mediaUrl ?: "",
                imageUrl = smartcardData.imageUrl ?: smartcardData.iconUrl ?: smartcardData.logoUrl ?: ""
            )
            // Only a switch to a different entry releases the previously active holder's card;
            // replaying the same entry keeps it.
            if (holder.adapter.getActiveSmartcardId() != entry.id) {
                holder.adapter.activeHolder?.let {
                    holder.adapter.releaseHolderCard(it)
                }
            }
            holder.adapter.activeHolder = holder
            holder.adapter.storeActiveSmartcardId(entry.id)

            holder.adapter.context.sendCommand(
                "com.simplemobiletools.musicplayer.action.PLAY_TRACK",
                song
            )
        }
    }
}
