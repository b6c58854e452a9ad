/*
 * Holds one string key and one string value, read-only. Because equals is not overridden, two
 * pairs with equal contents are not equal.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

/**
 * Key 与 value 对象
 */
public class KeyValue implements Serializable
{
    private static final long serialVersionUID = 946954691387718046L;
    private String            key;
    private String            value;

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
}
