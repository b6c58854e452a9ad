/*
 * Builds one sorted list of remote-controllable devices from the DCP device cache and the cached
 * set-top boxes. Instances come only from collectDevices, which reads both caches once, so later
 * cache changes are not reflected. Both source lists stay available separately; the box list no
 * longer contains the boxes dropped as duplicates.
 */
package de.meldalio.entertaintv.smartphone.model;

import app.core.ServiceLocator;

import de.meldalio.entertaintv.services.model.RemoteDevice;
import de.meldalio.entertaintv.services.model.dcp.DcpDevice;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDevice;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.RemoteDeviceComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RemoteDeviceList
{
    private List<RemoteDevice> remoteDevices;

    private List<DcpDevice> dcpDevices;

    private List<HuaweiDevice> huaweiDevices;

    private RemoteDeviceList()
    {
    }

    /**
     * DCP devices are added first. A box that shares a physical device id with any DCP device is
     * left out, so the device appears once, as its DCP entry. For example, DCP device A plus boxes
     * A and B give DCP A and box B, which RemoteDeviceComparator then orders.
     */
    private void collect()
    {
        List<DcpDevice> dcpDevices = ServiceLocator.dcpService.getDeviceCache();
        List<HuaweiDevice> huaweiDevices = ServiceLocator.huaweiService.device().getCachedSetTopBoxDevices();

        List<RemoteDevice> remoteDevices = new ArrayList<RemoteDevice>();
        if (!AppUtils.isEmptyCollection(dcpDevices)) {
            remoteDevices.addAll(dcpDevices);
        }
        if (!AppUtils.isEmptyCollection(huaweiDevices)) {
            if (!AppUtils.isEmptyCollection(dcpDevices)) {
                // a Huawei device is dropped if a DCP device with the
                // same physical device id exists
                for (Iterator<HuaweiDevice> it = huaweiDevices.iterator(); it.hasNext(); ) {
                    HuaweiDevice huaweiDevice = it.next();
                    for (DcpDevice dcpDevice : dcpDevices) {
                        if (Objects.equals(huaweiDevice.getPhysicalDeviceId(), dcpDevice.getPhysicalDeviceId())) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException. The removal applies to the returned
                            // list object, which getHuaweiDevices later hands out.
                            it.remove();
                            break;
                        }
                    }
                }
            }
            remoteDevices.addAll(huaweiDevices);
        }

        Collections.sort(remoteDevices, new RemoteDeviceComparator());

        this.remoteDevices = remoteDevices;
        this.dcpDevices = dcpDevices;
        this.huaweiDevices = huaweiDevices;
    }

    public static RemoteDeviceList collectDevices()
    {
        RemoteDeviceList result = new RemoteDeviceList();
        result.collect();
        return result;
    }

    public List<DcpDevice> getDcpDevices()
    {
        return dcpDevices;
    }

    public List<HuaweiDevice> getHuaweiDevices()
    {
        return huaweiDevices;
    }

    public List<RemoteDevice> getRemoteDevices()
    {
        return remoteDevices;
    }
}
