/*
 * Vote request body whose vote string is read from voteType.niceName at construction only.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model.feedback

import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback

class VoteRequestBody(
  var voteType: Feedback,
) {
  val vote: String = voteType.niceName
}
