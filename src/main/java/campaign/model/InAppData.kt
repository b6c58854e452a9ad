/*
 * Wraps an existing BaseData with an Activity; toString shows only that activity's class name.
 */
package campaign.model

import android.app.Activity

class InAppData(private val activity: Activity, baseData: BaseData) : BaseData(baseData) {

    override fun toString(): String {
        return "InAppData(activity='${activity.javaClass.name}', campaignData=${getCampaignData()},accountMeta=${getAccountMeta()})"
    }
}
