/*
 * Reads three settings out of a list of attributes, each found by scanning for the first attribute
 * whose ID or name equals a fixed key, with a public default when none matches. Only the app-name
 * lookup treats "-1" the same as no value. Gson maps the JSON keys DFCCID and DFCCAttributeList
 * onto dfccId and attributeList.
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuaweiDfcc implements Serializable {

    private static final long serialVersionUID = 6149458826925222059L;

	/**
	 * Keys compared with equals against both the ID and the name of each attribute.
	 */
	private static final String KEY_PARTNER_MAP_ID = "partnermapid";
	private static final String KEY_CHANNEL_MAP = "channelmap";
	private static final String KEY_APP_NAME = "appnamegeneric";

	/**
	 * Values returned when no attribute matches the corresponding key.
	 */
	public static final String DEFAULT_CHANNEL_MAP_ID = "REALOTT_DT";
	public static final String DEFAULT_PARTNER_MAP_ID = "";
	public static final String DEFAULT_APP_NAME = "vod";

    private String updateTime;
    @SerializedName(value = "DFCCID")
    private String dfccId;
    @SerializedName(value = "DFCCAttributeList")
    private List<HuaweiDfccAttribute> attributeList;
    
//////////////////////////////////////////////////////////////////////////////////////
//////////// GETTER
//////////////////////////////////////////////////////////////////////////////////////

	private List<HuaweiDfccAttribute> getAttributeList() {
		return attributeList;
	}

	public String getAppName() {
		String value = DEFAULT_APP_NAME;
		// The list is iterated without a null check, so it must be present whenever a setting is
		// read.
		for (HuaweiDfccAttribute attribute : getAttributeList()) {
			if (attribute.getAttributeID().equals(KEY_APP_NAME) || attribute.getAttributeName().equals(KEY_APP_NAME)) {
				value = attribute.getValue();
				// Here "-1" is replaced by the default, so a matching attribute with value "-1"
				// yields "vod".
				if("-1".equals(value)) {
					value = DEFAULT_APP_NAME;
				}
				break;
			}
		}
		return value;
	}

	/**
	 * Unlike getAppName there is no "-1" check: the first match's value is returned as is, even
	 * when that value is null.
	 */
	public String getChannelMapId() {
		String value = DEFAULT_CHANNEL_MAP_ID;
		for (HuaweiDfccAttribute attribute : getAttributeList()) {
			if (attribute.getAttributeID().equals(KEY_CHANNEL_MAP) || attribute.getAttributeName().equals(KEY_CHANNEL_MAP)) {
				value = attribute.getValue();
				break;
			}
		}
		return value;
	}

	public String getDfccId() {
		return dfccId;
	}

	/**
	 * Same scan as getChannelMapId with the partner key; the default is returned only when no
	 * attribute matches at all.
	 */
	public String getPartnerMapId() {
		String value = DEFAULT_PARTNER_MAP_ID;
		for (HuaweiDfccAttribute attribute : getAttributeList()) {
			if (attribute.getAttributeID().equals(KEY_PARTNER_MAP_ID) || attribute.getAttributeName().equals(KEY_PARTNER_MAP_ID)) {
				value = attribute.getValue();
				break;
			}
		}
		return value;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
