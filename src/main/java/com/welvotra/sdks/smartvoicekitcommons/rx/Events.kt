package com.welvotra.sdks.smartvoicekitcommons.rx

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry

/**
 * A message to show, with what to run when it is confirmed.
 */
class ShowMessageEvent(val message: String, callback: (() -> Unit)? = null) : RxEvent(callback)

/**
 * Asks to confirm the deletion of entries; the action deletes them.
 */
class ConfirmDeletionEvent(val message: String, val entries: List<ConversationEntry>, action: () -> Unit) : RxEvent(action)

/**
 * The user's answer to the consent question.
 */
class ConsentResultEvent(val accepted: Boolean) : RxEvent()

class EventTncAgreed : RxEvent()

class EventSkillSample(val text: String? = null) : RxEvent()

class EventRecreate : RxEvent()

class EventHistoryDeletion : RxEvent()

class EventHistoryDeleted : RxEvent()

class EventHistoryDeletionError(val throwable: Throwable? = null) : RxEvent()

class EventEntryFeedback : RxEvent()
