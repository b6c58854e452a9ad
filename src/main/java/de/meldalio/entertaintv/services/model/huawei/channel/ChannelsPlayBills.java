/*
 * Serializable map from String keys to lists of HuaweiPlayBill, which adds nothing but a
 * serialVersionUID.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class ChannelsPlayBills extends ChannelsDataStructure<HuaweiPlayBill> implements Serializable {

    private static final long serialVersionUID = 4032249289756609480L;

}
