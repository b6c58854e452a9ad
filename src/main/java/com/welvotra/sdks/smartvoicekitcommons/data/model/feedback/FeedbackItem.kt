/*
 * Holds one feedback vote paired with a name.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.feedback

import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback

class FeedbackItem(
  val vote: Feedback,
  val name: String
)
