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

/**
 * A skill's sample phrase, to put in the user's input.
 */
class EventSkillSample(val sample: String) : RxEvent()

class EventRecreate : RxEvent()

/**
 * A deletion waiting to run, which the user can still cancel by its task id.
 */
class EventHistoryDeletion(val message: String, val taskId: Int) : RxEvent()

/**
 * Entries deleted from the history; none means all of them.
 */
class EventHistoryDeleted(val entries: List<ConversationEntry>) : RxEvent()

class EventHistoryDeletionError(val message: String) : RxEvent()

/**
 * An entry updated with the user's feedback, and the message to show for it.
 */
class EventEntryFeedback(val entry: ConversationEntry, val message: String) : RxEvent()
