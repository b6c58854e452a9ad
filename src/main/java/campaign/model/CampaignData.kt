/*
 * Immutable holder of a campaign's id, name and payload; with no equals override, two instances
 * compare by reference, and toString prints all three fields.
 */
package campaign.model

class CampaignData(private val campaignId: String, private val campaignName: String, private val campaignContext: CampaignPayload) {

    fun getCampaignContext(): CampaignPayload {
        return campaignContext
    }

    fun getCampaignId(): String {
        return campaignId
    }

    fun getCampaignName(): String {
        return campaignName
    }

    override fun toString(): String {
        return "CampaignData(campaignId=$campaignId, campaignName=$campaignName, campaignContext=$campaignContext)"
    }
}
