package campaign.model

import org.json.JSONException
import org.json.JSONObject
import utils.JsonUtils

/**
 * Model class representing the Campaign Payload.
 */
class CampaignPayload(
    private val formattedCampaignId: String,
    private val payload: JSONObject,
    private val attributes: Map<String, Any>
) {

    /**
     * Factory to create instances of [CampaignPayload].
     */
    companion object Factory {
        /**
         * getString throws JSONException when "cid" is absent, so a payload without it never
         * yields an instance.
         */
        @Throws(JSONException::class)
        public fun fromPayload(
            payload: JSONObject
        ): CampaignPayload {
            val campaignId = payload.getString("cid")
            // The attributes are built from the whole payload, so they can include "cid" as well.
            val attributes = JsonUtils.jsonToMap(payload)
            return CampaignPayload(campaignId, payload, attributes)
        }
    }

    /**
     * Equality compares only the campaign id and the attributes. The payload JSONObject itself is
     * not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as CampaignPayload
        return if (formattedCampaignId != that.formattedCampaignId) {
            false
        } else {
            attributes == that.attributes
        }
    }

    override fun hashCode(): Int {
        return 31 * formattedCampaignId.hashCode() + attributes.hashCode()
    }

    /**
     * Get the campaign id for the campaign for which will receive the callback.
     *
     * @return Campaign id as String.
     */
    public fun getCampaignId(): String {
        return formattedCampaignId
    }

    /**
     * Get the complete payload for the campaign.
     *
     * @return [JSONObject] payload.
     */
    public fun getPayload(): JSONObject {
        // Returns the held JSONObject itself, so changes made through it also show in toString.
        return payload
    }

    /**
     * Get the custom attributes as [Map] <[String], [Any]> for the campaign.
     *
     * @return [Map] <[String], [Any]> custom attributes.
     */
    public fun getAttributes(): Map<String, Any> {
        return attributes
    }

    /**
     * Get the JSON string representation of the payload.
     *
     * @return JSON string of the payload.
     */
    public override fun toString(): String {
        return payload.toString()
    }
}
