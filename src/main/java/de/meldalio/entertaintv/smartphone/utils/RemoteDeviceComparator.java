/*
 * Sorts remote devices with active ones first, then supported ones, then by device name with the
 * default-locale Collator, a null name sorting before any other.
 */
package de.meldalio.entertaintv.smartphone.utils;

import de.meldalio.entertaintv.services.model.RemoteDevice;

import java.text.Collator;
import java.util.Comparator;

public class RemoteDeviceComparator implements Comparator<RemoteDevice> {
    @Override
    public int compare(RemoteDevice lhs, RemoteDevice rhs) {
        if (lhs.isActive() != rhs.isActive()) {
            // Arguments are swapped so that true sorts before false.
            return Boolean.compare(rhs.isActive(), lhs.isActive());
        } else if (lhs.isSupported() != rhs.isSupported()) {

            return Boolean.compare(rhs.isSupported(), lhs.isSupported());
        }

        if (lhs.getDeviceName() == null) {
            // Two null names compare as equal.
            return rhs.getDeviceName() == null ? 0 : -1;
        }
        if (rhs.getDeviceName() == null) {
            return 1;
        }


        return Collator.getInstance().compare(lhs.getDeviceName(), rhs.getDeviceName());
    }
}
