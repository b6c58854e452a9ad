/*
 * Groups a push payload with its notification builder and click intent; the fields are private and
 * not exposed.
 */
package app.push

import android.content.Intent
import androidx.core.app.NotificationCompat
import payload.PushPayload

class RichPushRequest(
    private val payload: PushPayload,
    private val notificationBuilder: NotificationCompat.Builder,
    private val clickIntent: Intent,
) {
}
