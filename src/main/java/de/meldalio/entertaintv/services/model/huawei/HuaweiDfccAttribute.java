/*
 * Holds one attribute entry of four strings and an extra list, which HuaweiDfcc matches by ID or
 * name before reading its value.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;
import java.util.List;

public class HuaweiDfccAttribute implements Serializable {

    private static final long serialVersionUID = 8260723838886826795L;

	/**
	 * HuaweiDfcc calls equals on attributeID and, when that fails, on attributeName, so each
	 * attribute the scan reaches needs a non-null ID, and a non-null name too when the ID does not
	 * match.
	 */
	private String attributeID;
    private String attributeName;
    private String attributeType;
    private String value;
    private List<Object> extensionInfoList;
    
//////////////////////////////////////////////////////////////////////////////////////
//////////// GETTER
//////////////////////////////////////////////////////////////////////////////////////

    public String getAttributeID() {
    	return attributeID;
    }
    
    public String getAttributeName() {
    	return attributeName;
    }
    
    public String getAttributeType() {
    	return attributeType;
    }
    
    public String getValue() {
    	return value;
    }
}
