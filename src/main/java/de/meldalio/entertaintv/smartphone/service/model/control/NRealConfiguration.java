/*
 * Checks a product and vendor id pair against a configured device list, and checks a vendor id
 * alone against one proprietary vendor id that starts at DEFAULT_VENDOR_ID.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class NRealConfiguration implements Serializable
{
    private static final int DEFAULT_VENDOR_ID = 13080;
    private static final long serialVersionUID = -7639018596526630627L;

    private int nrealVendorId = DEFAULT_VENDOR_ID;

    private List<NRealDevice> devices;

    public boolean isNrealProprietary(int vendorId)
    {
        return nrealVendorId == vendorId;
    }

    /**
     * A single entry must match both ids at once. A null or empty device list supports nothing.
     */
    public boolean isSupported(int productId, int vendorId)
    {
        return !AppUtils.isEmptyCollection(devices)
          && devices.stream().anyMatch(entry -> entry.productId == productId && entry.vendorId == vendorId);
    }

    /**
     * isSupported reads these package-private fields directly; productName plays no part in
     * matching.
     */
    public static class NRealDevice implements Serializable
    {
        private static final long serialVersionUID = -7639017596526630627L;
        int productId;
        int vendorId;
        String productName;
    }
}
