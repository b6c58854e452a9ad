package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry

/**
 * Where the user's request stands: typed or spoken, sent, answered (received, still arriving, or
 * the temporary quick-replies entry), failed, and whether the answer is being spoken.
 */
abstract class ViewState

object TextIdleState : ViewState()

object RecordingEndedState : ViewState()

class UserTextState(val entry: ConversationEntry) : ViewState()

class AudioRequestStartedState(val entry: ConversationEntry) : ViewState()

class TextUpdatedState(val entry: ConversationEntry) : ViewState()

class ResponseReadyState(val entry: ConversationEntry) : ViewState()

class ReceivingState(val entry: ConversationEntry) : ViewState()

class ReceivedState(val entry: ConversationEntry) : ViewState()

class TemporaryEntryState(val entry: ConversationEntry) : ViewState()

class EntryFailedState(val entry: ConversationEntry) : ViewState()

class SendErrorState(val entry: ConversationEntry?, val error: Throwable) : ViewState()

class VocalisingTextState(val isVocalising: Boolean) : ViewState()

object ConversationReset : ViewState()

object MicAvailable : ViewState()

class ListeningCancelled(val entry: ConversationEntry?) : ViewState()
