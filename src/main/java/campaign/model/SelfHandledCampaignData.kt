/*
 * Adds a SelfHandledCampaign to BaseData built from campaign data and account meta; toString
 * prints all three parts.
 */
package campaign.model

import account.AccountMeta

class SelfHandledCampaignData(campaignData: CampaignData, accountMeta: AccountMeta, private val campaign: SelfHandledCampaign) : BaseData(campaignData, accountMeta) {

    override fun toString(): String {
        return "SelfHandledCampaignData(campaignData=${getCampaignData()},accountMeta=${getAccountMeta()}, selfHandledCampaign=$campaign)"
    }
}
