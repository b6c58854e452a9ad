/*
 * Turns the voice_suggestions string array into conversation entries for the overlay. Each string
 * becomes a send-text entry that is already marked RECEIVED and has no response, in array order.
 */
package de.meldalio.entertaintv.smartphone.utils.voice;

import com.welvotra.sdks.smartvoicekitcommons.data.model.BaseConversationEntry;
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry;
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus;

import java.util.ArrayList;
import java.util.List;

import app.core3.SessionApplication;
import de.meldalio.entertaintv.smartphone.R;

/**
 * The example voice commands that the suggestions overlay lists, one request entry each.
 */
public class SuggestionsProvider {

    public static List<BaseConversationEntry> getSuggestions() {
        List<BaseConversationEntry> entries = new ArrayList<>();
        // A new list is built on each call, and an empty array yields an empty list.
        for (String text : SessionApplication.getAppContext().getResources().getStringArray(R.array.voice_suggestions)) {
            ConversationEntry entry = ConversationEntry.Companion.createNewSendTextEntry(text, null);
            // Status and response are set after creation, so they override whatever the factory
            // gave the entry.
            entry.setDeliveryStatus(DeliveryStatus.RECEIVED);
            entry.setResponse(null);
            entries.add(entry);
        }
        return entries;
    }
}
