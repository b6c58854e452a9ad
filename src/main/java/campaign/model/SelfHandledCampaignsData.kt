/*
 * Groups the self-handled campaigns for one account meta, with equality and hashing over both
 * fields.
 */
package campaign.model

import account.AccountMeta

class SelfHandledCampaignsData(private val accountMeta: AccountMeta, private val campaigns: List<SelfHandledCampaignData>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelfHandledCampaignsData) return false

        if (accountMeta != other.accountMeta) return false
        // List equality is order-sensitive: the same campaigns in another order make the two
        // objects unequal.
        if (campaigns != other.campaigns) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accountMeta.hashCode()
        result = 31 * result + campaigns.hashCode()
        return result
    }

    override fun toString(): String {
        return "SelfHandledCampaignsData(accountMeta=$accountMeta, campaigns=$campaigns)"
    }
}
