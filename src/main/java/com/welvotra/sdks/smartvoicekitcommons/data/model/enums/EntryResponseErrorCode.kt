/*
 * Defines the error codes for a conversation entry and splits all thirteen across two top-level
 * lists: seven speech, wake-up and reprompt codes in one, six intent and skill codes in the other.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.enums

/**
 * No code appears in both lists, so a membership check matches at most one of them.
 */
val doNotShowEntryStatuses = listOf(
    EntryResponseErrorCode.WAKE_UP_PHRASE_VALIDATION_FAILED,
    EntryResponseErrorCode.SPEECH_TOTEXT_FAILED,
    EntryResponseErrorCode.SPEECH_TO_TEXT_FAILED,
    EntryResponseErrorCode.CLIENT_ABORTED_STREAMING,
    EntryResponseErrorCode.DIDNT_UNDERSTOOD_SPEECH,
    EntryResponseErrorCode.DIDNT_UNDERSTOOD_SPEECH_SESSION,
    EntryResponseErrorCode.TOO_MANY_REPROMPTS
)

/**
 * Together with doNotShowEntryStatuses, this list covers every constant of the enum exactly once.
 */
val collapseEntryStatuses = listOf(
    EntryResponseErrorCode.RESOLVE_INTENT_FAILED,
    EntryResponseErrorCode.SKILL_INVOCATION_FAILED,
    EntryResponseErrorCode.SKILL_TIMED_OUT,
    EntryResponseErrorCode.COULDNT_RESOLVE_INTENT,
    EntryResponseErrorCode.COULDNT_RESOLVE_INTENT_SESSION,
    EntryResponseErrorCode.COULDNT_RESOLVE_SKILL
)

/**
 * Error codes that the server gives a conversation entry.
 */
enum class EntryResponseErrorCode {
    // Declaration order sets each constant's ordinal, so reordering changes ordinal() and
    // compareTo results.
    WAKE_UP_PHRASE_VALIDATION_FAILED,
    SPEECH_TOTEXT_FAILED,
    SPEECH_TO_TEXT_FAILED,
    CLIENT_ABORTED_STREAMING,
    DIDNT_UNDERSTOOD_SPEECH,
    DIDNT_UNDERSTOOD_SPEECH_SESSION,
    TOO_MANY_REPROMPTS,
    RESOLVE_INTENT_FAILED,
    SKILL_INVOCATION_FAILED,
    SKILL_TIMED_OUT,
    COULDNT_RESOLVE_INTENT,
    COULDNT_RESOLVE_INTENT_SESSION,
    COULDNT_RESOLVE_SKILL
}
