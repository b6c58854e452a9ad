/*
 * Copies an existing BaseData and attaches an Action; toString prints it alongside the account and
 * campaign data.
 */
package campaign.model

import action.Action

class ClickData(baseData: BaseData, private val action: Action) : BaseData(baseData) {

    fun getAction(): Action {
        return action
    }

    override fun toString(): String {
        return "ClickData(accountMeta=${getAccountMeta()}, campaignData=${getCampaignData()}, action=$action)"
    }
}
