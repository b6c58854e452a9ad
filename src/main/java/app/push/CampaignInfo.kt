/*
 * Immutable holder for one campaign's id, send and expiry times, and payload text.
 */
package app.push

class CampaignInfo(
    val sendTime: Long,
    val campaignId: String,
    val expiryTime: Long,
    val payload: String,
) {
}
