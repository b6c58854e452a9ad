/*
 * Value holder for a campaign's payload string, dismiss interval and display rules, compared field
 * by field.
 */
package campaign.model

import rules.DisplayRules

class SelfHandledCampaign(val payload: String, val dismissInterval: Long, val displayRules: DisplayRules) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelfHandledCampaign) return false

        if (payload != other.payload) return false
        if (dismissInterval != other.dismissInterval) return false
        if (displayRules != other.displayRules) return false

        return true
    }

    /**
     * Uses the same three fields that equals compares; each step multiplies the running result by
     * 31 and adds the next field's hash.
     */
    override fun hashCode(): Int {
        var result = payload.hashCode()
        result = 31 * result + dismissInterval.hashCode()
        result = 31 * result + displayRules.hashCode()
        return result
    }

    override fun toString(): String {
        return "SelfHandledCampaign(payload=$payload, dismissInterval=$dismissInterval, displayRules=$displayRules)"
    }
}
