/*
 * Models one row of a voice-assistant conversation: an optional request and response, a delivery
 * status, session and trace identifiers, selection and grouping flags, and bot appearance values.
 * The companion factories build live entries for several starting points: speech capture, a new
 * audio request, a typed text send, a temporary quick-replies row and a localized welcome row. The
 * secondary constructor maps a stored history DTO into a RECEIVED entry of type HISTORY.
 * updateOnResponseReceived moves a pending entry to RECEIVED and replaces its response, session
 * and trace data from a TextInvokeResult.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.HomeEntryStrings
import com.welvotra.sdks.smartvoicekitcommons.data.dto.history.HistoryEntryDTO
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationType
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatCompactTimestamp
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatTimestamp
import com.welvotra.sdks.smartvoicekitcommons.extensions.parseTimestamp
import com.welvotra.sdks.smartvoicekitcommons.managers.BotAppearanceManager
import java.util.Date

/**
 * As a data class, equals and hashCode use every primary-constructor property, so two entries
 * compare equal only when all of them match, including the selection and grouping flags.
 */
data class ConversationEntry constructor(
    override var id: String,
    override var timestamp: Long,
    override var isCollapsed: Boolean,
    var sessionId: String?,
    var sessionFinished: Boolean?,
    var traceId: String?,
    var deliveryStatus: DeliveryStatus = DeliveryStatus.RECEIVED,
    var entryType: ConversationType = ConversationType.HISTORY,
    var visibilityType : EntryResponseVisibilityType = EntryResponseVisibilityType.NORMAL,
    var request: ConversationRequest?,
    var response: ConversationResponse?,
    var vote: Feedback? = Feedback.NONE,
    var isRequestSelected: Boolean = false,
    var isResponseSelected: Boolean = false,
    var isCardSelected: Boolean = false,
    var isXMinutesAfterPreviousEntry: Boolean = false,
    var isFirstMessageOfTheDay: Boolean,
    var isFirstExternalBotEntry: Boolean,
    var backgroundColor: String?,
    var textColor: String?,
    var iconUrl: String?,
    var partnerName: String?,
    var textToVocalise: String? = null,
    var textToRespeak: String? = null,
    var device: SourceDevice? = null
) : BaseConversationEntry(id = Date().time.toString(), timestamp = timestamp) {

    companion object {
        /**
         * Starts in TYPING with a placeholder request and no response. id and timestamp come from
         * separate clock reads, so they can differ by a millisecond. The four appearance values
         * are copied from BotAppearanceManager.current() at creation and do not follow later
         * appearance changes.
         */
        fun createAsrEntry(sessionId: String?): ConversationEntry {
            return ConversationEntry(
                id = Date().time.toString(),
                timestamp = Date().time,
                isCollapsed = false,
                sessionId = sessionId,
                sessionFinished = false,
                traceId = null,
                deliveryStatus = DeliveryStatus.TYPING,
                entryType = ConversationType.CONVERSATION,
                request = ConversationRequest(text = " ", timestamp = formatTimestamp(Date().time)),
                response = null,
                vote = Feedback.NONE,
                isFirstMessageOfTheDay = false,
                isFirstExternalBotEntry = false,
                backgroundColor = BotAppearanceManager.current().backgroundColor,
                textColor = BotAppearanceManager.current().textColor,
                iconUrl = BotAppearanceManager.current().iconUrl,
                partnerName = BotAppearanceManager.current().partnerName
            )
        }

        fun createNewAudioRequestEntry(sessionId: String?): ConversationEntry {
            // Reading the clock once keeps id and timestamp in step; a reading of 1234 gives id
            // "1234" and timestamp 1234.
            val timestamp = Date().time
            // Unlike createAsrEntry, this leaves all appearance fields null and formats the
            // request time with formatCompactTimestamp.
            return ConversationEntry(
                id = timestamp.toString(),
                timestamp = timestamp,
                isCollapsed = false,
                sessionId = sessionId,
                sessionFinished = false,
                traceId = null,
                deliveryStatus = DeliveryStatus.TYPING,
                entryType = ConversationType.CONVERSATION,
                visibilityType = EntryResponseVisibilityType.NORMAL,
                request = ConversationRequest(text = "   ", timestamp = formatCompactTimestamp(timestamp)),
                response = null,
                vote = Feedback.NONE,
                isFirstMessageOfTheDay = false,
                isFirstExternalBotEntry = false,
                backgroundColor = null,
                textColor = null,
                iconUrl = null,
                partnerName = null
            )
        }
        
        /**
         * Starts in SENDING with a response that holds only a timestamp, so the response side
         * already exists before any reply arrives. Each Date() call reads the clock on its own.
         */
        fun createNewSendTextEntry(text: String, sessionId: String?): ConversationEntry {
            return ConversationEntry(
                id = Date().time.toString(),
                timestamp = Date().time,
                isCollapsed = false,
                sessionId = sessionId,
                sessionFinished = false,
                traceId = null,
                deliveryStatus = DeliveryStatus.SENDING,
                entryType = ConversationType.CONVERSATION,
                request = ConversationRequest(text = text, timestamp = formatTimestamp(Date().time)),
                response = ConversationResponse(timestamp = formatTimestamp(Date().time)),
                vote = Feedback.NONE,
                isFirstMessageOfTheDay = false,
                isFirstExternalBotEntry = false,
                backgroundColor = BotAppearanceManager.current().backgroundColor,
                textColor = BotAppearanceManager.current().textColor,
                iconUrl = BotAppearanceManager.current().iconUrl,
                partnerName = BotAppearanceManager.current().partnerName
            )
        }

        /**
         * Carries over the session id and finished flag from previousEntry and keeps only its
         * quick replies. There is no request, and the quick replies are null when previousEntry
         * has no response. The TEMPORARY status sets this row apart from delivered entries.
         */
        fun createQuickRepliesEntry(previousEntry: ConversationEntry): ConversationEntry {
            return ConversationEntry(
                id = Date().time.toString(),
                timestamp = Date().time,
                isCollapsed = false,
                sessionId = previousEntry.sessionId,
                sessionFinished = previousEntry.sessionFinished,
                traceId = null,
                deliveryStatus = DeliveryStatus.TEMPORARY,
                entryType = ConversationType.CONVERSATION,
                visibilityType = EntryResponseVisibilityType.NORMAL,
                request = null,
                response = ConversationResponse(quickReplies = previousEntry.response?.quickReplies),
                vote = Feedback.NONE,
                isFirstMessageOfTheDay = false,
                isFirstExternalBotEntry = false,
                backgroundColor = null,
                textColor = null,
                iconUrl = null,
                partnerName = null
            )
        }

        fun createWelcomeEntry(context: Context): ConversationEntry {
            // Reuses createNewSendTextEntry, so the id, timestamp, CONVERSATION type and
            // appearance colors come from that factory, and the fields are then overridden in the
            // apply block.
            val entry = createNewSendTextEntry(text = "", sessionId = null).apply {
                // Replaces the SENDING status set by createNewSendTextEntry.
                deliveryStatus = DeliveryStatus.RECEIVED
                // Replaces the placeholder response wholesale. The same localized string is stored
                // both as the response text and as a single TEXT row with position SINGLE.
                response = ConversationResponse().apply {
                    this.text = context.getString(HomeEntryStrings.home_djingo_welcome_bubble_message)
                    this.messages.add(
                        ConversationResponseRow(
                            context.getString(HomeEntryStrings.home_djingo_welcome_bubble_message),
                            null,
                            ConversationResponseRowType.TEXT,
                            ConversationResponseRowPosition.SINGLE,
                        )
                    )
                    this.timestamp = formatTimestamp(Date().time)

                }
                // Only this factory sets the flag; every other factory and the history constructor
                // pass false.
                isFirstMessageOfTheDay = true
            }
            return entry
        }
    }

    /**
     * Each history entry is RECEIVED with type HISTORY and null appearance fields. The request and
     * response constructors receive the DTO parts, which may be null.
     */
    constructor(
        historyEntryDTO: HistoryEntryDTO
    ) : this(
        id = historyEntryDTO.id,
        // Entry timestamp, else request timestamp, else response timestamp, else now
        timestamp = historyEntryDTO.timestamp.takeIf { !it.isNullOrBlank() }?.let { parseTimestamp(historyEntryDTO.timestamp) }
            ?: historyEntryDTO.request?.timestamp.takeIf { !it.isNullOrBlank() }?.let { parseTimestamp(historyEntryDTO.request?.timestamp) }
            ?: historyEntryDTO.response?.timestamp.takeIf { !it.isNullOrEmpty() }?.let { parseTimestamp(historyEntryDTO.response?.timestamp) }
            ?: Date().time,
        isCollapsed = false,
        sessionId = historyEntryDTO.sessionId,
        sessionFinished = false,
        traceId = historyEntryDTO.traceId,
        deliveryStatus = DeliveryStatus.RECEIVED,
        entryType = ConversationType.HISTORY,
        request = ConversationRequest(historyEntryDTO.request),
        response = ConversationResponse(historyEntryDTO.response),
        vote = Feedback.values().firstOrNull { it.name.equals(historyEntryDTO.vote, true) } ?: Feedback.NONE,
        isFirstMessageOfTheDay = false,
        isFirstExternalBotEntry = false,
        backgroundColor = null,
        textColor = null,
        iconUrl = null,
        partnerName = null,
        textToVocalise = null,
        textToRespeak = historyEntryDTO.response?.text,
        device = SourceDevice(historyEntryDTO.device)
    )

    override fun copy(): BaseConversationEntry {
        TODO("not implemented")
    }

    /**
     * Call this once the reply for a SENDING or TYPING entry arrives. It overwrites session,
     * trace, response, vote and textToRespeak in place.
     */
    fun updateOnResponseReceived(textInvokeResult: TextInvokeResult) {
        deliveryStatus = DeliveryStatus.RECEIVED

        // A result without a session sets both sessionId and sessionFinished to null, which clears
        // the earlier values rather than keeping them.
        sessionId = textInvokeResult.session?.id

        sessionFinished = textInvokeResult.session?.finished
        traceId = textInvokeResult.smarthubTraceId

        // The skill id is stored only when a request exists. Entries built by
        // createQuickRepliesEntry have none, so the skill id is dropped for them.
        request?.skillId = textInvokeResult.skill?.id

        // The new response is built only from the result, so any earlier response content,
        // including quick replies, is discarded.
        response = ConversationResponse(textInvokeResult)

        // A new reply clears any earlier feedback on this entry.
        vote = Feedback.NONE

        textToRespeak = textInvokeResult.text
    }

}
