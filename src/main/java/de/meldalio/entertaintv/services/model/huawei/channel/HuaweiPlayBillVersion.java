/*
 * Identifies one schedule version by channel id, date and version, all kept as raw strings.
 * Equality is field by field and null-safe, so two versions match only when all three strings are
 * equal or both null.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class HuaweiPlayBillVersion implements Serializable {
    private static final long serialVersionUID = 6209389291601017954L;

    private String channelId;
    private String date;
    private String version;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HuaweiPlayBillVersion)) {
            return false;
        }
        HuaweiPlayBillVersion that = (HuaweiPlayBillVersion) o;
        return Objects.equals(this.channelId, that.channelId)
                && Objects.equals(this.date, that.date)
                && Objects.equals(this.version, that.version);
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDate() {
        return date;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Mixes the class name into the hash along with the three fields that equals compares.
        return Objects.hash(channelId, date, version, this.getClass().getName());
    }
}
