/*
 * Serializable map from String keys to lists of HuaweiPlayBillVersion, which adds only a fixed
 * serialVersionUID.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class ChannelPlayBillVersions extends ChannelsDataStructure<HuaweiPlayBillVersion> implements Serializable {

    private static final long serialVersionUID = 8326414279715785040L;

}
