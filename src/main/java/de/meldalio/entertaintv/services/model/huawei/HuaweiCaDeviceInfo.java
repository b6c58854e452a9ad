/*
 * Holds one conditional-access device entry of four strings, exposed through getters and printed
 * on a single line by toString, which getCaDeviceInfoVuId uses when logging each entry.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiCaDeviceInfo implements Serializable {

    private static final long serialVersionUID = 7656089794052884551L;
    private String caDeviceType;
    private String caDeviceId;
    private String VUID;
    private String network;

    public String getCaDeviceId() {
        return caDeviceId;
    }

    public String getCaDeviceType() {
        return caDeviceType;
    }

    public String getNetwork() {
        return network;
    }

    public String getVUID() {
        return VUID;
    }

    @Override
    public String toString() {
        // String.format prints a null field as the text "null", so a partly filled entry still
        // yields a complete line.
        return String.format("caDeviceType: %s, caDeviceId: %s, VUID: %s, network: %s", caDeviceType, caDeviceId, VUID, network);
    }
}
